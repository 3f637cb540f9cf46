/*
 * Serializable record of one session: a long time, an OID, a WID, an integer cost Act, a name, a
 * Vedio mode code, and two further integers, Waste and Min. Every field is read and written only
 * through plain accessors, and nothing here checks ranges, so Act and the other integers take any
 * int value.
 */
package com.alreza.device.model.vedio;

import java.io.Serializable;

public class RecordModel implements Serializable{

    /**
     * 时间
     */
    private long Time;

    /**
     * 设备id
     */
    private String OID;

    /**
     * 会话id
     */
    private String WID;

    /**
     * 花费
     */
    private int Act;

    /**
     * 设备名称中文
     */
    private String Name;

    /**
     * (0:文本,1:视频,2:语音)
     */
    private int Vedio;

    private int Waste;
    private int Min;
    public String getOID() {
        return OID;
    }

    public void setOID(String OID) {
        this.OID = OID;
    }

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

    public int getAct() {
        return Act;
    }

    public void setAct(int act) {
        Act = act;
    }

    /**
     * Returns the raw code without checking it. The field comment maps 0 to text, 1 to video and 2
     * to voice, and callers must map other values themselves.
     */
    public int getVedio() {
        return Vedio;
    }

    public void setVedio(int vedio) {
        Vedio = vedio;
    }

    public long getTime() {
        return Time;
    }

    public void setTime(long time) {
        Time = time;
    }

    public int getWaste() {
        return Waste;
    }

    public void setWaste(int waste) {
        Waste = waste;
    }

    public int getMin() {
        return Min;
    }

    public void setMin(int min) {
        Min = min;
    }
}
