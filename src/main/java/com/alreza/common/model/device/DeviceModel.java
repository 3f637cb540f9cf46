/*
 * Holds one device's settings as 66 string, int and float fields and moves them between Android
 * components as a Parcelable. writeToParcel writes every field in a fixed order, and the protected
 * Parcel constructor, reached through CREATOR, reads them back in that same order, so the two
 * sequences must stay aligned one to one. Apart from getName, which strips line breaks and turns
 * null into an empty string, each getter and setter reads or writes its field unchanged.
 */
package com.alreza.common.model.device;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * No field is final and every setter is public, so an instance passed around by reference can be
 * changed by any holder; a parcelled copy is a separate object.
 */
public class DeviceModel implements Parcelable {

    /**
     * The first seven fields are strings and may be null; a null string round-trips through the
     * parcel as null.
     */
    private String DeviceID;
    private String SIM;
    private String Name;
    private String Tag;
    private String SL;
    private String ImgID;
    private String Guarder;
    /**
     * Primitive int fields default to 0 under the no-argument constructor, so a 0 read from a
     * fresh instance does not show that a value was ever set.
     */
    private int Itvl;
    private int LowBat;
    private int Shake;
    private int AR;
    private int Wear;
    private String WID;
    private String NL;
    private String ST;
    private String Clock;
    private String SOS;
    private int FL;
    private int FL2;
    private int Profile;
    private int PEDO;
    private int Fall;
    private String PSL;
    private String PNL;
    private String PIL;
    private String BLE;
    private int TO;
    private int Fee;
    private String Wifi;
    private String BO;
    private String OverT;
    private int VT;
    private int Keybrd;
    private int MD;
    private String MID;
    private String SleepT;
    private String ST2;
    private int FQCY;
    private int Record;
    private int AIRecord;
    private int AIRec;
    private String TulinUrl;
    private int CC;
    private int VK;
    private String RH5Url;
    private String H5Url;
    private int DCT;
    private int T;
    private int TZone;
    private int SS;
    private int WLKEY;
    private int SO;
    private int SB;
    private int BRID;
    private int CMV;
    private int COR;
    private int MPH;
    private int CCP;
    /**
     * Miles and WDHigh are the only float fields; the parcel code uses writeFloat and readFloat
     * for them, so changing either type means changing both sides to match.
     */
    private float Miles;
    private int WDALSwitch;
    private float WDHigh;
    private int WAL;
    private int HWf;
    private int POn;
    private int GpsSwitch;
    /**
     * IRAL is the last field both written and read; a new field is easiest to add after it,
     * appended at the end of writeToParcel and of the Parcel constructor with the same type of
     * call.
     */
    private int IRAL;

    public int getIRAL() {
        return IRAL;
    }

    public void setIRAL(int IRAL) {
        this.IRAL = IRAL;
    }

    public int getPOn() {
        return POn;
    }

    public void setPOn(int POn) {
        this.POn = POn;
    }

    public int getHWf() {
        return HWf;
    }

    /**
     * The parameter hWf differs from the field HWf only in case, so the bare assignment writes the
     * field; the other setters with lowercase parameters work the same way.
     */
    public void setHWf(int hWf) {
        HWf = hWf;
    }

    public int getWAL() {
        return WAL;
    }

    public void setWAL(int WAL) {
        this.WAL = WAL;
    }

    public float getWDHigh() {
        return WDHigh;
    }

    public void setWDHigh(float WDHigh) {
        this.WDHigh = WDHigh;
    }

    public int getWDALSwitch() {
        return WDALSwitch;
    }

    public void setWDALSwitch(int WDALSwitch) {
        this.WDALSwitch = WDALSwitch;
    }

    public int getBRID() {
        return BRID;
    }

    public void setBRID(int BRID) {
        this.BRID = BRID;
    }

    public int getSO() {
        return SO;
    }

    public void setSO(int SO) {
        this.SO = SO;
    }

    public int getSB() {
        return SB;
    }

    public void setSB(int SB) {
        this.SB = SB;
    }

    public int getWLKEY() {
        return WLKEY;
    }

    public void setWLKEY(int WLKEY) {
        this.WLKEY = WLKEY;
    }

    public int getSS() {
        return SS;
    }

    public void setSS(int SS) {
        this.SS = SS;
    }

    public String getRH5Url() {
        return RH5Url;
    }

    public void setRH5Url(String RH5Url) {
        this.RH5Url = RH5Url;
    }

    public String getH5Url() {
        return H5Url;
    }

    public void setH5Url(String h5Url) {
        H5Url = h5Url;
    }

    public int getT() {
        return T;
    }

    public void setT(int t) {
        T = t;
    }

    public int getTZone() {
        return TZone;
    }

    public void setTZone(int TZone) {
        this.TZone = TZone;
    }

    public int getCC() {
        return CC;
    }

    public void setCC(int CC) {
        this.CC = CC;
    }

    public String getTulinUrl() {
        return TulinUrl;
    }

    public void setTulinUrl(String tulinUrl) {
        TulinUrl = tulinUrl;
    }

    public int getAIRec() {
        return AIRec;
    }

    public void setAIRec(int AIRec) {
        this.AIRec = AIRec;
    }

    public int getAIRecord() {
        return AIRecord;
    }

    public void setAIRecord(int AIRecord) {
        this.AIRecord = AIRecord;
    }

    public int getRecord() {
        return Record;
    }

    public void setRecord(int record) {
        Record = record;
    }

    public int getFQCY() {
        return FQCY;
    }

    public void setFQCY(int FQCY) {
        this.FQCY = FQCY;
    }

    public String getST2() {
        return ST2;
    }

    public void setST2(String ST2) {
        this.ST2 = ST2;
    }

    public String getSleepT() {
        return SleepT;
    }

    public void setSleepT(String sleepT) {
        SleepT = sleepT;
    }

    public String getMID() {
        return MID;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public int getMD() {
        return MD;
    }

    public void setMD(int MD) {
        this.MD = MD;
    }

    public int getKeybrd() {
        return Keybrd;
    }

    public void setKeybrd(int keybrd) {
        Keybrd = keybrd;
    }

    public int getVT() {
        return VT;
    }

    public void setVT(int VT) {
        this.VT = VT;
    }

    public String getOverT() {
        return OverT;
    }

    public void setOverT(String overT) {
        OverT = overT;
    }

    public String getWifi() {
        return Wifi;
    }

    public void setWifi(String wifi) {
        Wifi = wifi;
    }

    public String getBO() {
        return BO;
    }

    public void setBO(String BO) {
        this.BO = BO;
    }

    public int getShake() {
        return Shake;
    }

    public void setShake(int shake) {
        Shake = shake;
    }

    public int getFee() {
        return Fee;
    }

    public void setFee(int fee) {
        Fee = fee;
    }

    public int getTO() {
        return TO;
    }

    public void setTO(int TO) {
        this.TO = TO;
    }

    public String getBLE() {
        return BLE;
    }

    public void setBLE(String BLE) {
        this.BLE = BLE;
    }

    public int getFall() {
        return Fall;
    }

    public void setFall(int fall) {
        Fall = fall;
    }

    public int getPEDO() {
        return PEDO;
    }

    public void setPEDO(int PEDO) {
        this.PEDO = PEDO;
    }

    public int getProfile() {
        return Profile;
    }

    public void setProfile(int profile) {
        Profile = profile;
    }

    public String getSOS() {
        return SOS;
    }

    public void setSOS(String SOS) {
        this.SOS = SOS;
    }

    public int getFL() {
        return FL;
    }

    public void setFL(int FL) {
        this.FL = FL;
    }

    public int getWear() {
        return Wear;
    }

    public void setWear(int wear) {
        Wear = wear;
    }

    public String getST() {
        return ST;
    }

    public void setST(String ST) {
        this.ST = ST;
    }

    public String getClock() {
        return Clock;
    }

    public void setClock(String clock) {
        Clock = clock;
    }

    public String getNL() {
        return NL;
    }

    public void setNL(String NL) {
        this.NL = NL;
    }

    public String getWID() {
        return WID;
    }

    public void setWID(String WID) {
        this.WID = WID;
    }

    public int getLowBat() {
        return LowBat;
    }

    public void setLowBat(int lowBat) {
        LowBat = lowBat;
    }

    public int getAR() {
        return AR;
    }

    public void setAR(int AR) {
        this.AR = AR;
    }

    public int getItvl() {
        return Itvl;
    }

    public void setItvl(int itvl) {
        Itvl = itvl;
    }

    public String getGuarder() {
        return Guarder;
    }

    public void setGuarder(String guarder) {
        Guarder = guarder;
    }

    public String getImgID() {
        return ImgID;
    }

    public void setImgID(String imgID) {
        ImgID = imgID;
    }

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String deviceID) {
        DeviceID = deviceID;
    }

    public String getSL() {
        return SL;
    }

    public void setSL(String SL) {
        this.SL = SL;
    }

    public String getSIM() {
        return SIM;
    }

    public void setSIM(String SIM) {
        this.SIM = SIM;
    }

    /**
     * Returns an empty string for a null or empty Name, otherwise a copy with every carriage
     * return and line feed removed; for example "Ab\r\nC" becomes "AbC", and a Name of just "\n"
     * also yields "".
     */
    public String getName() {
        if (TextUtils.isEmpty(Name)) return "";
        // The regex \r|\n matches each break character on its own, so a CRLF pair is removed as
        // two separate matches and no space is left in its place.
        return Name.replaceAll("\r|\n", "");
    }

    /**
     * Stores the name as given, line breaks included; cleaning happens on every getName call, not
     * here.
     */
    public void setName(String name) {
        this.Name = name;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    public String getPSL() {
        return PSL;
    }

    public void setPSL(String PSL) {
        this.PSL = PSL;
    }

    public String getPNL() {
        return PNL;
    }

    public void setPNL(String PNL) {
        this.PNL = PNL;
    }

    public int getFL2() {
        return FL2;
    }

    public void setFL2(int FL2) {
        this.FL2 = FL2;
    }

    public int getVK() {
        return VK;
    }

    public void setVK(int VK) {
        this.VK = VK;
    }

    public String getPIL() {
        return PIL;
    }

    public void setPIL(String PIL) {
        this.PIL = PIL;
    }

    public int getDCT() {
        return DCT;
    }

    public void setDCT(int DCT) {
        this.DCT = DCT;
    }

    /**
     * getCMV through getMiles and their setters are grouped by field rather than as getter-setter
     * pairs; order here has no effect, unlike the order in the parcel methods.
     */
    public int getCMV() {
        return CMV;
    }

    public int getCOR() {
        return COR;
    }

    public int getMPH() {
        return MPH;
    }

    public int getCCP() {
        return CCP;
    }

    public float getMiles() {
        return Miles;
    }

    public void setCMV(int CMV) {
        this.CMV = CMV;
    }

    public void setCOR(int COR) {
        this.COR = COR;
    }

    public void setMPH(int MPH) {
        this.MPH = MPH;
    }

    public void setCCP(int CCP) {
        this.CCP = CCP;
    }

    public void setMiles(float miles) {
        Miles = miles;
    }

    public int getGpsSwitch() {
        return GpsSwitch;
    }

    public void setGpsSwitch(int gpsSwitch) {
        GpsSwitch = gpsSwitch;
    }

    /**
     * Writes all 66 fields as a positional sequence with no names or count; the Parcel constructor
     * must read the same types in the same order, or every later field is read from the wrong
     * data.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go through writeString, which accepts null and is matched by readString, which
        // gives null back.
        dest.writeString(this.DeviceID);
        dest.writeString(this.SIM);
        // Writes the raw Name field rather than getName, so line breaks and null survive the trip
        // and are cleaned only when the copy's getName is called.
        dest.writeString(this.Name);
        dest.writeString(this.Tag);
        dest.writeString(this.SL);
        dest.writeString(this.ImgID);
        dest.writeString(this.Guarder);
        // Reads in the constructor mirror these runs line for line; swapping a writeInt with a
        // nearby writeString on one side only makes readString and readInt consume each other's
        // data.
        dest.writeInt(this.Itvl);
        dest.writeInt(this.LowBat);
        dest.writeInt(this.Shake);
        dest.writeInt(this.AR);
        dest.writeInt(this.Wear);
        dest.writeString(this.WID);
        dest.writeString(this.NL);
        dest.writeString(this.ST);
        dest.writeString(this.Clock);
        dest.writeString(this.SOS);
        dest.writeInt(this.FL);
        dest.writeInt(this.FL2);
        dest.writeInt(this.Profile);
        dest.writeInt(this.PEDO);
        dest.writeInt(this.Fall);
        dest.writeString(this.PSL);
        dest.writeString(this.PNL);
        dest.writeString(this.PIL);
        dest.writeString(this.BLE);
        dest.writeInt(this.TO);
        dest.writeInt(this.Fee);
        dest.writeString(this.Wifi);
        dest.writeString(this.BO);
        dest.writeString(this.OverT);
        dest.writeInt(this.VT);
        dest.writeInt(this.Keybrd);
        dest.writeInt(this.MD);
        dest.writeString(this.MID);
        dest.writeString(this.SleepT);
        dest.writeString(this.ST2);
        dest.writeInt(this.FQCY);
        dest.writeInt(this.Record);
        // AIRecord and AIRec are separate ints written in this order; their similar names make it
        // easy to swap them on one side only.
        dest.writeInt(this.AIRecord);
        dest.writeInt(this.AIRec);
        dest.writeString(this.TulinUrl);
        dest.writeInt(this.CC);
        dest.writeInt(this.VK);
        dest.writeString(this.RH5Url);
        dest.writeString(this.H5Url);
        dest.writeInt(this.DCT);
        dest.writeInt(this.T);
        dest.writeInt(this.TZone);
        dest.writeInt(this.SS);
        dest.writeInt(this.WLKEY);
        dest.writeInt(this.SO);
        dest.writeInt(this.SB);
        dest.writeInt(this.BRID);
        dest.writeInt(this.CMV);
        dest.writeInt(this.COR);
        dest.writeInt(this.MPH);
        dest.writeInt(this.CCP);
        // Miles is written with writeFloat, matched by readFloat in the constructor at the same
        // position.
        dest.writeFloat(this.Miles);
        dest.writeInt(this.WDALSwitch);
        dest.writeFloat(this.WDHigh);
        dest.writeInt(this.WAL);
        dest.writeInt(this.HWf);
        dest.writeInt(this.POn);
        dest.writeInt(this.GpsSwitch);
        // Last write; the constructor's last read, IRAL, must stay in step with it.
        dest.writeInt(this.IRAL);
    }

    /**
     * Used by callers that build an instance and fill it through setters; all fields start at
     * null, 0 or 0.0.
     */
    public DeviceModel() {
    }

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel, reading each field in exactly
     * the order and type it was written; being protected, code outside this package and subclasses
     * reaches it through CREATOR.
     */
    protected DeviceModel(Parcel in) {
        this.DeviceID = in.readString();
        this.SIM = in.readString();
        // Name comes back exactly as written, line breaks included, since getName is not applied
        // while reading.
        this.Name = in.readString();
        this.Tag = in.readString();
        this.SL = in.readString();
        this.ImgID = in.readString();
        this.Guarder = in.readString();
        this.Itvl = in.readInt();
        this.LowBat = in.readInt();
        this.Shake = in.readInt();
        this.AR = in.readInt();
        this.Wear = in.readInt();
        this.WID = in.readString();
        this.NL = in.readString();
        this.ST = in.readString();
        this.Clock = in.readString();
        this.SOS = in.readString();
        this.FL = in.readInt();
        this.FL2 = in.readInt();
        this.Profile = in.readInt();
        this.PEDO = in.readInt();
        this.Fall = in.readInt();
        this.PSL = in.readString();
        this.PNL = in.readString();
        this.PIL = in.readString();
        this.BLE = in.readString();
        this.TO = in.readInt();
        this.Fee = in.readInt();
        this.Wifi = in.readString();
        this.BO = in.readString();
        this.OverT = in.readString();
        this.VT = in.readInt();
        this.Keybrd = in.readInt();
        this.MD = in.readInt();
        this.MID = in.readString();
        this.SleepT = in.readString();
        this.ST2 = in.readString();
        this.FQCY = in.readInt();
        this.Record = in.readInt();
        this.AIRecord = in.readInt();
        this.AIRec = in.readInt();
        this.TulinUrl = in.readString();
        this.CC = in.readInt();
        this.VK = in.readInt();
        this.RH5Url = in.readString();
        this.H5Url = in.readString();
        this.DCT = in.readInt();
        this.T = in.readInt();
        this.TZone = in.readInt();
        this.SS = in.readInt();
        this.WLKEY = in.readInt();
        this.SO = in.readInt();
        this.SB = in.readInt();
        this.BRID = in.readInt();
        this.CMV = in.readInt();
        this.COR = in.readInt();
        this.MPH = in.readInt();
        this.CCP = in.readInt();
        // The two float fields, Miles here and WDHigh two reads later, use readFloat to match the
        // writeFloat calls.
        this.Miles = in.readFloat();
        this.WDALSwitch = in.readInt();
        this.WDHigh = in.readFloat();
        this.WAL = in.readInt();
        this.HWf = in.readInt();
        this.POn = in.readInt();
        this.GpsSwitch = in.readInt();
        // There is no check for leftover data; any extra values in the parcel after IRAL are
        // simply not read here.
        this.IRAL = in.readInt();
    }

    /**
     * Returns 0 because no field is a file descriptor; every field is a string, int or float.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static field by the name CREATOR when unparcelling, so it must
     * keep that name and type.
     */
    public static final Creator<DeviceModel> CREATOR = new Creator<DeviceModel>() {
        @Override
        public DeviceModel createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor, which reads fields starting at the
            // parcel's current position.
            return new DeviceModel(in);
        }

        @Override
        public DeviceModel[] newArray(int size) {
            // Returns an array of the given size whose slots all start as null.
            return new DeviceModel[size];
        }
    };
}
