/*
 * ObjectBox entity holding a mac string, a version string, four byte arrays and several long and
 * int values, each with a getter and setter that does no checking. V3BleBandModelCursor writes it,
 * and V3BleBandModel_ describes its properties.
 */
package com.alreza.common.db.model;

import io.objectbox.annotation.Entity;

import java.io.Serializable;

@Entity
public class V3BleBandModel implements Serializable {
    /**
     * Has no accessor. V3BleBandModelCursor.put reads it and overwrites it with the id the store
     * assigns.
     */
    public long id;
    public String mac;
    public long func;

    /**
     * Setters keep the caller's array and getters return that same array, so editing a returned
     * array changes the entity. A null array is left out when the entity is written.
     */
    public byte[] userInfo;
    public byte[] alarmInfo;
    public byte[] switchInfo;
    public byte[] setting4Info;

    public long sport;
    public long sleep;
    public long heart;
    public long bloodox;

    /**
     * battLvl is an int while the other numbers are longs, so the cursor writes it through an int
     * slot.
     */
    public int battLvl;
    public String version;

    public int getBattLvl() {
        return battLvl;
    }

    public void setBattLvl(int battLvl) {
        this.battLvl = battLvl;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public long getFunc() {
        return func;
    }

    public void setFunc(long func) {
        this.func = func;
    }

    public byte[] getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(byte[] userInfo) {
        this.userInfo = userInfo;
    }

    public byte[] getSwitchInfo() {
        return switchInfo;
    }

    public void setSwitchInfo(byte[] switchInfo) {
        this.switchInfo = switchInfo;
    }

    public byte[] getAlarmInfo() {
        return alarmInfo;
    }

    public void setAlarmInfo(byte[] alarmInfo) {
        this.alarmInfo = alarmInfo;
    }

    public byte[] getSetting4Info() {
        return setting4Info;
    }

    public void setSetting4Info(byte[] setting4Info) {
        this.setting4Info = setting4Info;
    }

    public long getSport() {
        return sport;
    }

    public void setSport(long sport) {
        this.sport = sport;
    }

    public long getSleep() {
        return sleep;
    }

    public void setSleep(long sleep) {
        this.sleep = sleep;
    }

    public long getHeart() {
        return heart;
    }

    public void setHeart(long heart) {
        this.heart = heart;
    }

    public long getBloodox() {
        return bloodox;
    }

    public void setBloodox(long bloodox) {
        this.bloodox = bloodox;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
