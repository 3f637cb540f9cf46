/*
 * Parcelable registration record built on BaseInfo, which supplies the Parcelable contract and the
 * base part of the Parcel. writeToParcel writes the base part, then three strings, three ints and
 * two strings. The Parcel constructor reads them back in that order, and CREATOR hands parcels to
 * that constructor. toString lists all eight fields of this class followed by the base class's
 * text.
 */
package com.alreza.common.model.user;

import android.os.Parcel;

public class RegisterInfo extends BaseInfo {
    private String cc;
    private String dc;
    private String time;
    private int bsim;
    private int bqq;
    private int bwx;
    private String ease;
    private String backImgId;

    @Override
    public String toString() {
        return "RegisterInfo{" +
                "cc='" + cc + '\'' +
                ", dc='" + dc + '\'' +
                ", time='" + time + '\'' +
                ", bsim=" + bsim +
                ", bqq=" + bqq +
                ", bwx=" + bwx +
                ", ease='" + ease + '\'' +
                ", backImgId='" + backImgId + '\'' +
                "} " + super.toString();
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getDc() {
        return dc;
    }

    public void setDc(String dc) {
        this.dc = dc;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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

    public String getEase() {
        return ease;
    }

    public void setEase(String ease) {
        this.ease = ease;
    }

    public String getBackImgId() {
        return backImgId;
    }

    public void setBackImgId(String backImgId) {
        this.backImgId = backImgId;
    }

    /**
     * Static accessor for CREATOR; the class is initialised before any outside call to a static
     * method runs, so this does not return null even though CREATOR is declared further down.
     */
    public static Creator<RegisterInfo> getCREATOR() {
        return CREATOR;
    }

    /**
     * Leaves fields null or 0 for construction through setters.
     */
    public RegisterInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base part goes first because the Parcel constructor calls super(in) before its own
        // reads; adding a field here needs a matching read at the same position there.
        super.writeToParcel(dest, flags);
        dest.writeString(this.cc);
        dest.writeString(this.dc);
        dest.writeString(this.time);
        dest.writeInt(this.bsim);
        dest.writeInt(this.bqq);
        dest.writeInt(this.bwx);
        dest.writeString(this.ease);
        dest.writeString(this.backImgId);
    }

    protected RegisterInfo(Parcel in) {
        super(in);
        this.cc = in.readString();
        this.dc = in.readString();
        this.time = in.readString();
        this.bsim = in.readInt();
        this.bqq = in.readInt();
        this.bwx = in.readInt();
        this.ease = in.readString();
        this.backImgId = in.readString();
    }

    public static final Creator<RegisterInfo> CREATOR = new Creator<RegisterInfo>() {
        @Override
        public RegisterInfo createFromParcel(Parcel source) {
            return new RegisterInfo(source);
        }

        @Override
        public RegisterInfo[] newArray(int size) {
            return new RegisterInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero: no file descriptors in the parcelled data.
        return 0;
    }
}
