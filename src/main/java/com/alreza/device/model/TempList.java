/*
 * Serializable wrapper around a list of TempModel readings, with a plain getter and setter.
 */
package com.alreza.device.model;

import java.io.Serializable;
import java.util.List;

public class TempList implements Serializable {
    private List<TempModel> Data;

    public List<TempModel> getData() {
        return Data;
    }

    public void setData(List<TempModel> data) {
        Data = data;
    }
}
