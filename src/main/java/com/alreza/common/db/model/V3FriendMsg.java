/*
 * A plain serializable entity whose public fields V3FriendMsgCursor reads directly when writing it
 * to the store. The accessors wrap the same fields, boxing Action and read, and getName cleans the
 * name before returning it.
 */
package com.alreza.common.db.model;

import android.text.TextUtils;

import io.objectbox.annotation.Entity;

import java.io.Serializable;

@Entity
public class V3FriendMsg implements Serializable {
    /**
     * Starts at 0 unless set; V3FriendMsgCursor.put overwrites it with the id the store returns.
     */
    public long id;
    public String myId;
    public String UID;
    public String GID;
    public String Content;
    public int Action;
    /**
     * Time is held as a String here, unlike the long Time of V3ChatMsg, and the cursor stores it
     * as a string.
     */
    public String Time;
    public boolean read;
    public String Name;
    public String GName;
    public String ImgID;
    public String User;
    public String DeviceID;

    public V3FriendMsg() {
        super();
    }

    /**
     * Sets only myId; every other field keeps its Java default (null, 0 or false).
     */
    public V3FriendMsg(String myId) {
        this.myId = myId;
    }

    /**
     * Action and read arrive boxed and are unboxed on assignment, so passing null for either
     * throws NullPointerException.
     */
    public V3FriendMsg(String myId, String UID, String GID, String content, Integer action, String time, Boolean read, String name, String GName, String imgID, String
            user, String deviceID) {
        this.myId = myId;
        this.UID = UID;
        this.GID = GID;
        Content = content;
        Action = action;
        Time = time;
        this.read = read;
        Name = name;
        this.GName = GName;
        ImgID = imgID;
        User = user;
        DeviceID = deviceID;
    }

    public String getMyId() {
        return this.myId;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public String getUID() {
        return this.UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getGID() {
        return this.GID;
    }

    public void setGID(String GID) {
        this.GID = GID;
    }

    public String getContent() {
        return this.Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    /**
     * Boxes the int field, so this never returns null; setAction(null) and setRead(null) throw
     * NullPointerException when unboxing.
     */
    public Integer getAction() {
        return this.Action;
    }

    public void setAction(Integer Action) {
        this.Action = Action;
    }

    public String getTime() {
        return this.Time;
    }

    public void setTime(String Time) {
        this.Time = Time;
    }

    public Boolean getRead() {
        return this.read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    /**
     * Returns "" for a null or empty name, and otherwise the name with every carriage return and
     * line feed removed, so "Ann\r\nLee" becomes "AnnLee"; the stored field itself is left
     * unchanged.
     */
    public String getName() {
        if (TextUtils.isEmpty(Name)) {
            return "";
        }
        return this.Name.replaceAll("\r|\n", "");
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getGName() {
        return this.GName;
    }

    public void setGName(String GName) {
        this.GName = GName;
    }

    public String getImgID() {
        return this.ImgID;
    }

    public void setImgID(String ImgID) {
        this.ImgID = ImgID;
    }

    public String getUser() {
        return this.User;
    }

    public void setUser(String User) {
        this.User = User;
    }

    public String getDeviceID() {
        return this.DeviceID;
    }

    public void setDeviceID(String DeviceID) {
        this.DeviceID = DeviceID;
    }
}
