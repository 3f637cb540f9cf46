/*
 * Timestamped heart-rate reading whose getCon returns the integer rate H as text, so 72 gives
 * "72".
 */
package com.alreza.device.model;

import java.io.Serializable;

public class HeartModel2 extends BloodOrOxyModel implements  Serializable{
    /**
     * 实时心率
     */
    private int H;

    public int getH() {
        return H;
    }

    public void setH(int H) {
        this.H = H;
    }

    @Override
    public String getCon() {
        return String.valueOf(H);
    }
}
