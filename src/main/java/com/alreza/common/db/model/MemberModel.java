/*
 * Data holder for one member, read and written as JSON with fastjson annotations and declared an
 * ObjectBox entity. Most fields are public and have plain getters and setters. The exceptions are
 * getName, which never returns null and strips line breaks, and the private map marker, which is
 * kept out of JSON and dropped by clone. setFenceSwitch returns the object for chaining. clone
 * gives a shallow copy.
 */
package com.alreza.common.db.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import sun.mappal.models.Marker.HybridMarker;

@io.objectbox.annotation.Entity
public class MemberModel implements Serializable,Cloneable {
    /**
     * Name is public, so reading the field directly bypasses the null and line-break handling in
     * getName.
     */
    public String Name;//姓名
    public String IMEI;//唯一标识
    public String SIM;
    public String UID;
    public String WID;
    public String Str;

    public long id;
    public String user;//用户

    public double Lat;
    public double Lon;
    public int Radius;//半径
    public String FAddr;//详细住址

    public int DType;
    public int D;
    public int VT;
    public int B;
    public int UnLoc;
    public int Step;//步数
    public int FL;
    public int PPush;
    public int Mode;

    public String Remark;
    public String CY;
    public String Tag;
    public String ImgID;//图标id
    public int Auth;
    public int Rel;
    public String Desc;

    public String UT;
    public String Pro;//省(省)
    public String City;//市（市）
    public String Dist;//行政区(区)
    public int DCT;
    public int SBit;
    public int TNum;//成员数
    public String GName;//群名
    public String H5Url;
    public String RH5Url;
    public String MID;
    /**
     * Excluded from fastjson serialization, so JSON built from this object carries no marker;
     * clone also resets it to null.
     */
    @JSONField(serialize = false)
    private HybridMarker hybridMarker;

    /**
     * Has no getter; it is set through setFenceSwitch, which returns this.
     */
    public boolean fenceSwitch;

    public String getRH5Url() {
        return RH5Url;
    }

    public void setRH5Url(String RH5Url) {
        this.RH5Url = RH5Url;
    }

    public int getDCT() {
        return DCT;
    }

    public void setDCT(int DCT) {
        this.DCT = DCT;
    }

    public String getMID() {
        return MID;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public String getH5Url() {
        return H5Url;
    }

    public void setH5Url(String h5Url) {
        H5Url = h5Url;
    }

    public String getGName() {
        return GName;
    }

    public void setGName(String GName) {
        this.GName = GName;
    }

    public int getPPush() {
        return PPush;
    }

    public void setPPush(int PPush) {
        this.PPush = PPush;
    }

    public int getSBit() {
        return SBit;
    }

    public void setSBit(int SBit) {
        this.SBit = SBit;
    }

    public int getTNum() {
        return TNum;
    }

    public void setTNum(int TNum) {
        this.TNum = TNum;
    }

    public int getVIP() {
        return VIP;
    }

    public void setVIP(int VIP) {
        this.VIP = VIP;
    }

    /**
     * Declared after its getter and setter, which Java allows because fields can be used in
     * methods before their declaration.
     */
    public int VIP;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getFAddr() {
        return FAddr;
    }

    public void setFAddr(String FAddr) {
        this.FAddr = FAddr;
    }

    public String getCY() {
        return CY;
    }

    public void setCY(String CY) {
        this.CY = CY;
    }

    public String getPro() {
        return Pro;
    }

    public void setPro(String pro) {
        Pro = pro;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getDist() {
        return Dist;
    }

    public void setDist(String dist) {
        Dist = dist;
    }

    public int getRel() {
        return Rel;
    }

    public void setRel(int rel) {
        Rel = rel;
    }

    public int getMode() {
        return Mode;
    }

    public void setMode(int mode) {
        Mode = mode;
    }

    /**
     * fastjson maps the JSON key GID onto this lowercase field, both when reading and when writing
     * JSON.
     */
    @JSONField(name = "GID")
    public String gid;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public HybridMarker getHybridMarker() {
        return hybridMarker;
    }

    public void setHybridMarker(HybridMarker hybridMarker) {
        this.hybridMarker = hybridMarker;
    }

    public int getAuth() {
        return Auth;
    }

    public void setAuth(int auth) {
        Auth = auth;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getVT() {
        return VT;
    }

    public void setVT(int VT) {
        this.VT = VT;
    }

    public int getD() {
        return D;
    }

    public void setD(int d) {
        D = d;
    }

    public int getFL() {
        return FL;
    }

    public void setFL(int FL) {
        this.FL = FL;
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getName() {
        // TextUtils.isEmpty covers both null and the empty string, so callers get an empty String
        // rather than null.
        if (TextUtils.isEmpty(Name)){
            return "";
        }
        // The regex \r|\n removes every carriage return and line feed. A name of Ann, a carriage
        // return, a line feed and Lee comes back as AnnLee; the stored Name keeps the breaks.
        return Name.replaceAll("\r|\n", "");
    }

    /**
     * Stores the raw value; line breaks are only removed when the name is read through getName.
     */
    public void setName(String name) {
        Name = name;
    }

    public String getImgID() {
        return ImgID;
    }

    public void setImgID(String imgID) {
        ImgID = imgID;
    }

    public String getSIM() {
        return SIM;
    }

    public void setSIM(String SIM) {
        this.SIM = SIM;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    public double getLon() {
        return Lon;
    }

    public void setLon(double lon) {
        Lon = lon;
    }

    public double getLat() {
        return Lat;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    public int getRadius() {
        return Radius;
    }

    public void setRadius(int radius) {
        Radius = radius;
    }

    public String getUT() {
        return UT;
    }

    public void setUT(String UT) {
        this.UT = UT;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public String getWID() {
        return WID;
    }

    public void setWID(String WID) {
        this.WID = WID;
    }

    public int getStep() {
        return Step;
    }

    public void setStep(int step) {
        Step = step;
    }

    public int getUnLoc() {
        return UnLoc;
    }

    public void setUnLoc(int unLoc) {
        UnLoc = unLoc;
    }

    public String getStr() {
        return Str;
    }

    public void setStr(String str) {
        Str = str;
    }

    public int getB() {
        return B;
    }

    public void setB(int b) {
        B = b;
    }

    public int getDType() {
        return DType;
    }

    public void setDType(int DType) {
        this.DType = DType;
    }

    /**
     * Object.clone copies each field as it is, so strings and other references are shared between
     * the copy and the original rather than duplicated.
     */
    @Override
    public MemberModel clone() throws CloneNotSupportedException {
        MemberModel memberModel = (MemberModel) super.clone();
        // The copy starts without a marker, so it does not share the original's map marker;
        // callers that need one must set a new marker on the clone.
        memberModel.hybridMarker = null;
        return memberModel;
    }

    /**
     * Returns this so the call can be chained, for example passing model.setFenceSwitch(true)
     * straight to a method that takes the member.
     */
    public MemberModel setFenceSwitch(boolean fenceSwitch) {
        this.fenceSwitch = fenceSwitch;
        return this;
    }
}
