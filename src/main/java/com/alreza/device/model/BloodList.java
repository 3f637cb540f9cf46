/*
 * Serializable holder that pairs an integer BLD value with a list of BloodModel readings, accessed
 * only through plain getters and setters.
 */
package com.alreza.device.model;

import java.io.Serializable;
import java.util.List;

public class BloodList implements Serializable{
    private int BLD;
    private List<BloodModel> Data;
    public List<BloodModel> getData() {
        return Data;
    }
    public int getBLD() {
        return BLD;
    }

    public void setBLD(int BLD) {
        this.BLD = BLD;
    }

    public void setData(List<BloodModel> data) {
        Data = data;
    }
}
