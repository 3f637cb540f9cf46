/*
 * Plain serializable record for one fence entry: text fields for its identity, name and address
 * parts, two double coordinates, and int settings, each reached through a getter and setter that
 * store and return the value unchanged.
 */
package com.alreza.common.model.Fence;

import java.io.Serializable;

public class FenceModel implements Serializable {

    private String FenceID;
    private String Name;
    /**
     * Lon and Lat are primitives, so a fresh instance reads 0.0 for both until set, never null.
     */
    private double Lon;
    private double Lat;
    private String Pro;
    private String City;
    private String Dist;
    private String Str;
    /**
     * Radius, Switch and Ding default to 0, so a 0 cannot be told apart from a value that was
     * never set.
     */
    private int Radius;
    /**
     * A field named Switch compiles because Java keywords are case-sensitive; only lowercase
     * switch is reserved.
     */
    private int Switch;
    private String FAddr;
    private int Ding;

    public String getFenceID() {
        return FenceID;
    }

    public void setFenceID(String FenceID) {
        this.FenceID = FenceID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public double getLon() {
        return Lon;
    }

    public void setLon(double Lon) {
        this.Lon = Lon;
    }

    public double getLat() {
        return Lat;
    }

    public void setLat(double Lat) {
        this.Lat = Lat;
    }

    public String getPro() {
        return Pro;
    }

    public void setPro(String Pro) {
        this.Pro = Pro;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public String getDist() {
        return Dist;
    }

    public void setDist(String Dist) {
        this.Dist = Dist;
    }

    public String getStr() {
        return Str;
    }

    public void setStr(String Str) {
        this.Str = Str;
    }

    public int getRadius() {
        return Radius;
    }

    public void setRadius(int Radius) {
        this.Radius = Radius;
    }

    public int getSwitch() {
        return Switch;
    }

    public void setSwitch(int Switch) {
        this.Switch = Switch;
    }

    public String getFAddr() {
        return FAddr;
    }

    public void setFAddr(String FAddr) {
        this.FAddr = FAddr;
    }

    public int getDing() {
        return Ding;
    }

    public void setDing(int Ding) {
        this.Ding = Ding;
    }

}
