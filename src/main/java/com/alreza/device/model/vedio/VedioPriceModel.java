/*
 * Serializable price entry for time-based paid video. Per its field comments, Type is 0 for video
 * or 1 for voice, SFee and DFee are amounts in yuan kept as strings, and Desc describes the charge
 * type. Callers must parse the fee strings to numbers themselves, since no accessor converts them.
 */
package com.alreza.device.model.vedio;

import java.io.Serializable;

/**
 * 视频分时付费model
 */
public class VedioPriceModel implements Serializable{
    /**
     * 收费Type(0:视频,1:语音)
     */
    private int Type;
    /**
     * 收费 单位元
     */
    private String SFee;
    /**
     * 折扣 单位元
     */
    private String DFee;

    /**
     * 收费类型说明
     */
    private String Desc;

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getSFee() {
        return SFee;
    }

    public void setSFee(String SFee) {
        this.SFee = SFee;
    }

    public String getDFee() {
        return DFee;
    }

    public void setDFee(String DFee) {
        this.DFee = DFee;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }
}
