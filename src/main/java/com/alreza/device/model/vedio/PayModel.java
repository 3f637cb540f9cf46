/*
 * Serializable record of one charge: a name, a WID, the original price OFee and the discounted
 * price Fee as integers, and a long timestamp Time. Only plain getters and setters exist, so
 * nothing is checked or converted here, and the fees and the time hold whatever was last set.
 */
package com.alreza.device.model.vedio;

import java.io.Serializable;

public class PayModel implements Serializable{

    /**
     * 中文名字
     */
    private String Name;

    /**
     * 设备id
     */
    private String WID;

    /**
     * 原价格
     */
    private int OFee;

    /**
     * 折扣后价格
     */
    private int Fee;

    /**
     * 消费时间戳
     */
    private long Time;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getWID() {
        return WID;
    }

    public void setWID(String WID) {
        this.WID = WID;
    }

    public int getFee() {
        return Fee;
    }

    public void setFee(int fee) {
        Fee = fee;
    }

    public int getOFee() {
        return OFee;
    }

    public void setOFee(int OFee) {
        this.OFee = OFee;
    }

    public long getTime() {
        return Time;
    }

    public void setTime(long time) {
        Time = time;
    }
}
