/*
 * Holds one location message as an ObjectBox entity: the long id is the store key, and the other
 * fields carry message, position, address, area and image data that V3LocationMsgCursor writes to
 * the store. Most fields are public and the cursor reads them directly; GName and WD are private
 * and reached only through their accessors. Getters with wrapper return types box primitive
 * fields, and every setter that takes a wrapper type assigns it to a primitive field, so passing
 * null to any of those setters throws NullPointerException. The class is Serializable, so whole
 * instances can be serialized.
 */
package com.alreza.common.db.model;

import android.text.TextUtils;

import io.objectbox.annotation.Entity;

import java.io.Serializable;

@Entity
public class V3LocationMsg implements Serializable {
    /**
     * Store key; the cursor's put writes the key returned by the store back into this field, so a
     * new object learns its key there.
     */
    public long id;
    /**
     * Private, unlike most fields, so the cursor reads it through getGName(); WD is handled the
     * same way.
     */
    private String GName;
    private String WD;
    /**
     * A string identifier separate from the long store key; the single-argument constructor sets
     * this field, not id.
     */
    public String myId;
    public String GID;
    public String UID;
    public String Content;
    public int Action;
    public String Time;
    public double Lon;
    public double Lat;
    public float Radius;
    public String Pro;
    public String City;
    public String Dist;
    public String Addr;
    public String Str;
    public String cityCode;
    public String districtCode;
    public String bindId;
    public boolean read;
    public double BLon;
    public double BLat;
    public float BRadius;
    public String BName;
    public int Oper;
    public String AreaName;
    public String AreaID;
    public String Name;
    public String ImgID;
    public String User;
    public String Img;
    public String WfName;
    public String RH5Url;
    /**
     * Backs both getEmpty() and getIsEmpty(); the cursor stores it as 1 or 0.
     */
    public boolean isEmpty;

    public V3LocationMsg() {

    }

    /**
     * Copies each argument into its field; every Integer, Double, Float and Boolean argument is
     * unboxed, so a null for any of them throws NullPointerException. GName, WD, WfName and RH5Url
     * have no parameter here and stay null, and id stays 0.
     */
    public V3LocationMsg(String myId, String GID, String UID, String Content, Integer Action, String Time,
                         Double Lon, Double Lat, Float Radius, String Pro, String City, String Dist, String Addr,
                         String Str, String cityCode, String districtCode, String bindId, Boolean read, Double BLon,
                         Double BLat, Float BRadius, String BName, Integer Oper, String AreaName, String AreaID, String Name,
                         String ImgID, Boolean isEmpty, String User, String Img) {
        this.myId = myId;
        this.GID = GID;
        this.UID = UID;
        this.Content = Content;
        this.Action = Action;
        this.Time = Time;
        this.Lon = Lon;
        this.Lat = Lat;
        this.Radius = Radius;
        this.Pro = Pro;
        this.City = City;
        this.Dist = Dist;
        this.Addr = Addr;
        this.Str = Str;
        this.cityCode = cityCode;
        this.districtCode = districtCode;
        this.bindId = bindId;
        this.read = read;
        this.BLon = BLon;
        this.BLat = BLat;
        this.BRadius = BRadius;
        this.BName = BName;
        this.Oper = Oper;
        this.AreaName = AreaName;
        this.AreaID = AreaID;
        this.Name = Name;
        this.ImgID = ImgID;
        this.isEmpty = isEmpty;
        this.User = User;
        this.Img = Img;
    }

    /**
     * Sets only myId; the store key id stays 0 and every other field keeps its default value.
     */
    public V3LocationMsg(String id) {
        this.myId = id;
    }

    public String getMyId() {
        return myId;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    /**
     * Reads the same field as getIsEmpty(); setEmpty and setIsEmpty likewise both write that one
     * field.
     */
    public Boolean getEmpty() {
        return isEmpty;
    }

    public void setEmpty(Boolean empty) {
        isEmpty = empty;
    }

    public String getGID() {
        return GID;
    }

    public void setGID(String GID) {
        this.GID = GID;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public Integer getAction() {
        return Action;
    }

    public void setAction(Integer Action) {
        this.Action = Action;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String Time) {
        this.Time = Time;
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

    public Float getRadius() {
        return Radius;
    }

    public void setRadius(Float Radius) {
        this.Radius = Radius;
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

    public String getAddr() {
        return Addr;
    }

    public void setAddr(String Addr) {
        this.Addr = Addr;
    }

    public String getStr() {
        return Str;
    }

    public void setStr(String Str) {
        this.Str = Str;
    }

    public String getCityCode() {
        return this.cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getDistrictCode() {
        return this.districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getBindId() {
        return this.bindId;
    }

    public void setBindId(String bindId) {
        this.bindId = bindId;
    }

    public Boolean getRead() {
        return this.read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public Double getBLon() {
        return this.BLon;
    }

    public void setBLon(Double BLon) {
        this.BLon = BLon;
    }

    public Double getBLat() {
        return this.BLat;
    }

    public void setBLat(Double BLat) {
        this.BLat = BLat;
    }

    public Float getBRadius() {
        return this.BRadius;
    }

    public void setBRadius(Float BRadius) {
        this.BRadius = BRadius;
    }

    public String getBName() {
        return this.BName;
    }

    public void setBName(String BName) {
        this.BName = BName;
    }

    public Integer getOper() {
        return this.Oper;
    }

    public void setOper(Integer Oper) {
        this.Oper = Oper;
    }

    public String getAreaName() {
        return this.AreaName;
    }

    public void setAreaName(String AreaName) {
        this.AreaName = AreaName;
    }

    public String getAreaID() {
        return this.AreaID;
    }

    public void setAreaID(String AreaID) {
        this.AreaID = AreaID;
    }

    /**
     * Never returns null: a null or zero-length Name gives an empty string, and any other value
     * has every carriage return and line feed removed, so "Home", CR, LF, "Gate" comes back as
     * "HomeGate". The field itself keeps the breaks, and the cursor stores the raw field, not this
     * result.
     */
    public String getName() {
        if (TextUtils.isEmpty(Name)) {
            return "";
        }
        // The pattern matches one character at a time, so a CR LF pair is removed as two separate
        // matches.
        return Name.replaceAll("\r|\n", "");
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getImgID() {
        return this.ImgID;
    }

    public void setImgID(String ImgID) {
        this.ImgID = ImgID;
    }

    public Boolean getIsEmpty() {
        return this.isEmpty;
    }

    public void setIsEmpty(Boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    public String getUser() {
        return this.User;
    }

    public void setUser(String User) {
        this.User = User;
    }

    public String getImg() {
        return this.Img;
    }

    public void setImg(String Img) {
        this.Img = Img;
    }

    /**
     * WfName has no constructor parameter, so only this setter or direct field access gives it a
     * value.
     */
    public String getWfName() {
        return WfName;
    }

    public void setWfName(String wfName) {
        WfName = wfName;
    }

    public String getRH5Url() {
        return RH5Url;
    }

    public void setRH5Url(String RH5Url) {
        this.RH5Url = RH5Url;
    }

    /**
     * Called by the cursor's put, because the field is private.
     */
    public String getGName() {
        return GName;
    }

    public void setGName(String GName) {
        this.GName = GName;
    }

    /**
     * Also called by the cursor's put; WD is private like GName.
     */
    public String getWD() {
        return WD;
    }

    public void setWD(String WD) {
        this.WD = WD;
    }
}
