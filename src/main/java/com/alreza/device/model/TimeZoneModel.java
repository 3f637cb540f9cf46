package com.alreza.device.model;

/** A time zone of the list: a place's name and its offset from UTC in whole hours ("8", "-5"). */
public class TimeZoneModel {
    private String name;
    private String data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
