package com.alreza.device.model;

import java.util.List;

/** A device's sleep of the last 7 nights, newest first (minutes awake each night, 0: none reported), and its sleep time setting. */
public class SleepDataModel {
    private List<Integer> Data;
    private String SleepT;

    public List<Integer> getData() {
        return Data;
    }

    public void setData(List<Integer> data) {
        Data = data;
    }

    public String getSleepT() {
        return SleepT;
    }

    public void setSleepT(String sleepT) {
        SleepT = sleepT;
    }
}
