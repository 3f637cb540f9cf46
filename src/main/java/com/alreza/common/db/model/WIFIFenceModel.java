/*
 * Holds one record as an ObjectBox entity: a long store key, an int Ding and seven string fields,
 * which WIFIFenceModelCursor reads through the public fields when writing to the store.
 */
package com.alreza.common.db.model;

import io.objectbox.annotation.Entity;

import java.io.Serializable;

@Entity
public class WIFIFenceModel implements Serializable {
    /**
     * Store key, which the cursor overwrites with the key the store returns from each put; unlike
     * the other fields it has no accessor.
     */
    public long id;
    public int Ding;
    /**
     * A string identifier distinct from the long key; get_id and set_id read and write it.
     */
    public String _id;
    public String Name;
    public String GID;
    public String Mac;
    public String Wifi;
    public String Itvl;
    public String user;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public int getDing() {
        return Ding;
    }

    public void setDing(int ding) {
        Ding = ding;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getGID() {
        return GID;
    }

    public void setGID(String GID) {
        this.GID = GID;
    }

    public String getMac() {
        return Mac;
    }

    public void setMac(String mac) {
        Mac = mac;
    }

    public String getWifi() {
        return Wifi;
    }

    public void setWifi(String wifi) {
        Wifi = wifi;
    }

    public String getItvl() {
        return Itvl;
    }

    public void setItvl(String itvl) {
        Itvl = itvl;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
