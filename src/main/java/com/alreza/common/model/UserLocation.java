package com.alreza.common.model;

/** A place on the map as an address lookup gives it: where it is and its address, whole and in parts. */
public class UserLocation {
    private double latitude;
    private double longitude;
    private String province = "";
    private String city = "";
    private String district = "";
    private String street = "";
    private String fAddr = "";

    public UserLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    /** The whole address. */
    public String getFAddr() {
        return fAddr;
    }

    public void setFAddr(String fAddr) {
        this.fAddr = fAddr;
    }
}
