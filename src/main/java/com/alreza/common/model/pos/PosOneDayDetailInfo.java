package com.alreza.common.model.pos;

import java.io.Serializable;

/** One position of a member's day, under the city it was in: where, its address and time (HH:mm). */
public class PosOneDayDetailInfo implements Serializable {
    private String city;
    private double lat;
    private double lon;
    private String addr;
    private String time;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
