package com.alreza.device.model;

import java.util.List;

/** A device's sleep over the last days, newest first (minutes awake per night), and its sleep time setting. */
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
