/*
 * Serializable record for one price entry held in the data list of VIPPriceList. It carries two
 * int codes, Type and Action, and eight string fields, all exposed through plain accessors.
 */
package com.alreza.common.model.vip;

import java.io.Serializable;

public class VIPPriceModel implements Serializable{
    /**
     * Type and Action default to 0 when never set, and no range is enforced here.
     */
    private int Type;
    private int Action;
    /**
     * Fee, OFee and SFee are stored as strings, so any arithmetic or comparison on them needs
     * parsing by the caller. This class never does that parsing.
     */
    private String Fee;
    private String OFee;
    private String SFee;
    private String Desc;
    private String Mark;
    private String Coupon;
    private String MDesc;
    private String BDesc;

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getFee() {
        return Fee;
    }

    public void setFee(String fee) {
        Fee = fee;
    }

    public String getOFee() {
        return OFee;
    }

    public void setOFee(String OFee) {
        this.OFee = OFee;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public String getMark() {
        return Mark;
    }

    public void setMark(String mark) {
        Mark = mark;
    }

    public String getSFee() {
        return SFee;
    }

    public void setSFee(String SFee) {
        this.SFee = SFee;
    }

    public String getCoupon() {
        return Coupon;
    }

    public void setCoupon(String coupon) {
        Coupon = coupon;
    }

    public String getMDesc() {
        return MDesc;
    }

    public void setMDesc(String MDesc) {
        this.MDesc = MDesc;
    }

    public String getBDesc() {
        return BDesc;
    }

    public void setBDesc(String BDesc) {
        this.BDesc = BDesc;
    }

    public int getAction() {
        return Action;
    }

    public void setAction(int action) {
        Action = action;
    }
}
