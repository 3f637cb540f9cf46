/*
 * Serializable bean for one pay entry: a Name and WID string, two int fees (Fee and OFee) and a
 * long Time, each stored exactly as set with no validation.
 */
package com.alreza.main.model.vedio;

import java.io.Serializable;

public class PayModel implements Serializable{

    private String Name;
    private String WID;
    /**
     * Nothing here relates Fee to OFee, checks their sign or fixes their unit.
     */
    private int Fee;
    private int OFee;
    private long Time;

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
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

    public void setFee(int Fee) {
        this.Fee = Fee;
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

    public void setTime(long Time) {
        this.Time = Time;
    }
}
