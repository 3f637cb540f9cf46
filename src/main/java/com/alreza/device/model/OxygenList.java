/*
 * Serializable holder that pairs an integer OX value with a list of OxyModel readings, accessed
 * only through plain getters and setters.
 */
package com.alreza.device.model;

import java.io.Serializable;
import java.util.List;

public class OxygenList implements Serializable{
    private  int OX;
    private List<OxyModel> Data;

    public int getOX() {
        return OX;
    }

    public void setOX(int OX) {
        this.OX = OX;
    }

    public List<OxyModel> getData() {
        return Data;
    }

    public void setData(List<OxyModel> data) {
        Data = data;
    }
}
