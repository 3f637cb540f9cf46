package com.alreza.common.db.model;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;

import java.io.Serializable;

/**
 * An anti-lost BLE tag: its address and name, whose user bound it, whether to alarm when it is lost or found, and
 * its last state (status 2: lost, at lastLostTime). rate is the signal strength of the last scan, in percent.
 */
@Entity
public class BleLostModel implements Serializable {
    @Id
    public long id;
    public String user;
    public String mac;
    public String name;
    public String desc;
    public boolean lost;
    public boolean find;
    public boolean notifyVoice;
    public int status;
    public long lastLostTime;
    @Transient
    public int rate;

    public BleLostModel() {
    }

    public BleLostModel(String mac, String name, int rate) {
        this.mac = mac;
        this.name = name;
        this.rate = rate;
    }

    public boolean isLost() {
        return lost;
    }

    public void setLost(boolean lost) {
        this.lost = lost;
    }

    public boolean isFind() {
        return find;
    }

    public void setFind(boolean find) {
        this.find = find;
    }
}
