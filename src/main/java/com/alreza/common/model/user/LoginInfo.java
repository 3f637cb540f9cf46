/*
 * Parcelable account record layered on BaseInfo: the base writes and reads its own part of the
 * Parcel first, then this class appends its fields in a fixed order. writeToParcel and the Parcel
 * constructor must keep that order identical. CREATOR lets the platform rebuild an instance
 * through the protected constructor. toString prints a subset of the fields followed by the base
 * class's text.
 */
package com.alreza.common.model.user;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginInfo extends BaseInfo implements Parcelable {

    private String handPwd;//手势密码

    private String pro;
    private String dc;
    /**
     * Several flags are ints, parcelled with writeInt and readInt; an unset one reads back as 0.
     */
    private int push;
    private int bsim;
    private int bqq;
    private int bwx;
    private int BMail;
    private String time;
    private String backImgID;
    private String ease;
    private String cc;
    private int distance;
    private int Freq;
    private int isNew;
    private int IsOne;
    private int VH;
    private int VIP; //是否是VIP

    @Override
    public String toString() {
        // Prints the fields from handPwd through Freq in the order listed, then appends
        // super.toString() after the closing brace, e.g. LoginInfo{handPwd='null', ..., Freq=0}
        // followed by the base text; null strings appear as 'null' inside the quotes.
        return "LoginInfo{" +
                "handPwd='" + handPwd + '\'' +
                ", pro='" + pro + '\'' +
                ", dc='" + dc + '\'' +
                ", push=" + push +
                ", bsim=" + bsim +
                ", bqq=" + bqq +
                ", bwx=" + bwx +
                ", time='" + time + '\'' +
                ", backImgID='" + backImgID + '\'' +
                ", ease='" + ease + '\'' +
                ", cc='" + cc + '\'' +
                ", distance=" + distance +
                ", Freq=" + Freq +
                "} " + super.toString();
    }

    public int getIsOne() {
        return IsOne;
    }

    public void setIsOne(int isOne) {
        IsOne = isOne;
    }

    public int getVH() {
        return VH;
    }

    public void setVH(int VH) {
        this.VH = VH;
    }

    public int getBMail() {
        return BMail;
    }

    public void setBMail(int BMail) {
        this.BMail = BMail;
    }

    public int getVIP() {
        return VIP;
    }

    public void setVIP(int VIP) {
        this.VIP = VIP;
    }

    public int getFreq() {
        return Freq;
    }

    public void setFreq(int freq) {
        Freq = freq;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public String getHandPwd() {
        return handPwd;
    }

    public void setHandPwd(String handPwd) {
        this.handPwd = handPwd;
    }

    /**
     * Overrides BaseInfo's accessor so calls made through a BaseInfo reference read and write this
     * class's own pro field.
     */
    @Override
    public String getPro() {
        return pro;
    }

    @Override
    public void setPro(String pro) {
        this.pro = pro;
    }

    public String getDc() {
        return dc;
    }

    public void setDc(String dc) {
        this.dc = dc;
    }

    public int getPush() {
        return push;
    }

    public void setPush(int push) {
        this.push = push;
    }

    public int getBsim() {
        return bsim;
    }

    public void setBsim(int bsim) {
        this.bsim = bsim;
    }

    public int getBqq() {
        return bqq;
    }

    public void setBqq(int bqq) {
        this.bqq = bqq;
    }

    public int getBwx() {
        return bwx;
    }

    public void setBwx(int bwx) {
        this.bwx = bwx;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBackImgID() {
        return backImgID;
    }

    public void setBackImgID(String backImgID) {
        this.backImgID = backImgID;
    }

    public String getEase() {
        return ease;
    }

    public void setEase(String ease) {
        this.ease = ease;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    @Override
    public int describeContents() {
        // Zero: the record carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base part must be written first, matching super(in) as the first step of the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.handPwd);
        dest.writeString(this.pro);
        dest.writeString(this.dc);
        dest.writeInt(this.push);
        dest.writeInt(this.bsim);
        dest.writeInt(this.bqq);
        dest.writeInt(this.bwx);
        dest.writeInt(this.BMail);
        dest.writeString(this.time);
        dest.writeString(this.backImgID);
        dest.writeString(this.ease);
        dest.writeString(this.cc);
        dest.writeInt(this.distance);
        // From here the order (isNew, Freq, VH, IsOne, VIP) differs from the field declaration
        // order; what matters is that the constructor reads these five ints in the same sequence,
        // otherwise each would land in a neighbour's field.
        dest.writeInt(this.isNew);
        dest.writeInt(this.Freq);
        dest.writeInt(this.VH);
        dest.writeInt(this.IsOne);
        dest.writeInt(this.VIP);
    }

    /**
     * Leaves all fields null or 0 for building an instance through setters.
     */
    public LoginInfo() {
    }

    /**
     * Mirrors writeToParcel read for read: after the base part come three strings, five ints, four
     * strings and six ints, so for example the fourth int read after the first strings lands in
     * bwx.
     */
    protected LoginInfo(Parcel in) {
        super(in);
        this.handPwd = in.readString();
        this.pro = in.readString();
        this.dc = in.readString();
        this.push = in.readInt();
        this.bsim = in.readInt();
        this.bqq = in.readInt();
        this.bwx = in.readInt();
        this.BMail = in.readInt();
        this.time = in.readString();
        this.backImgID = in.readString();
        this.ease = in.readString();
        this.cc = in.readString();
        this.distance = in.readInt();
        this.isNew = in.readInt();
        this.Freq = in.readInt();
        this.VH = in.readInt();
        this.IsOne = in.readInt();
        this.VIP = in.readInt();
    }

    /**
     * Static so the platform can find it when unparcelling; newArray returns an array of nulls of
     * the given size.
     */
    public static final Creator<LoginInfo> CREATOR = new Creator<LoginInfo>() {
        @Override
        public LoginInfo createFromParcel(Parcel source) {
            return new LoginInfo(source);
        }

        @Override
        public LoginInfo[] newArray(int size) {
            return new LoginInfo[size];
        }
    };
}
