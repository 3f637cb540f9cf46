/*
 * Serializable holder that pairs an integer Hrt value with a list of HeartModel2 readings,
 * accessed only through plain getters and setters.
 */
package com.alreza.device.model;

import java.io.Serializable;
import java.util.List;

public class HeartList implements Serializable{
    private int Hrt;
    private List<HeartModel2> Data;
    public int getHrt() {
        return Hrt;
    }

    public void setHrt(int hrt) {
        Hrt = hrt;
    }

    public List<HeartModel2> getData() {
        return Data;
    }

    public void setData(List<HeartModel2> data) {
        Data = data;
    }
}
