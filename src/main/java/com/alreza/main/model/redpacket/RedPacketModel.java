/*
 * Red packet record that fastjson can fill from JSON and Android can pass between components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same
 * sequence. That sequence is not the declaration order: Url comes before Msg, and PType, declared
 * after its accessors, comes last. Adding or removing a field means changing both methods at the
 * same position, or every later field reads the wrong bytes.
 */
package com.alreza.main.model.redpacket;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class RedPacketModel implements Parcelable {
    private String _id;
    private float Fee;
    private float OFee;
    private String Obj;
    private String Msg;
    private String Url;
    /**
     * Held as a long and parcelled with writeLong and readLong, so reader and writer types must
     * stay in step.
     */
    private long Time;
    private int Status;
    private String Pro;
    private String City;
    private String Dist;
    private String Str;
    private float Lon;
    private float Lat;
    private float Radius;

    public int getPType() {
        return PType;
    }

    public void setPType(int PType) {
        this.PType = PType;
    }

    /**
     * Declared after its accessors but still included in the parcel, as the final int.
     */
    private int PType;

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    /**
     * The annotation binds the JSON key "_id" to this getter and the matching setter explicitly,
     * rather than leaving the key to be derived from the accessor names.
     */
    @JSONField(name = "_id")
    public String get_id() {
        return _id;
    }

    @JSONField(name = "_id")
    public void set_id(String _id) {
        this._id = _id;
    }

    public float getFee() {
        return Fee;
    }

    public void setFee(float fee) {
        Fee = fee;
    }

    public float getOFee() {
        return OFee;
    }

    public void setOFee(float OFee) {
        this.OFee = OFee;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public long getTime() {
        return Time;
    }

    public void setTime(long time) {
        Time = time;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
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

    public String getStr() {
        return Str;
    }

    public void setStr(String str) {
        Str = str;
    }

    public float getLon() {
        return Lon;
    }

    public void setLon(float lon) {
        Lon = lon;
    }

    public float getLat() {
        return Lat;
    }

    public void setLat(float lat) {
        Lat = lat;
    }

    public float getRadius() {
        return Radius;
    }

    public void setRadius(float radius) {
        Radius = radius;
    }

    public String getObj() {
        return Obj;
    }

    public void setObj(String obj) {
        Obj = obj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write sequence defines the parcel layout; the constructor below reads it back in
        // exactly this order.
        dest.writeString(this._id);
        dest.writeFloat(this.Fee);
        dest.writeFloat(this.OFee);
        dest.writeString(this.Obj);
        dest.writeString(this.Url);
        dest.writeString(this.Msg);
        dest.writeLong(this.Time);
        dest.writeInt(this.Status);
        dest.writeString(this.Pro);
        dest.writeString(this.City);
        dest.writeString(this.Dist);
        dest.writeString(this.Str);
        dest.writeFloat(this.Lon);
        dest.writeFloat(this.Lat);
        dest.writeFloat(this.Radius);
        dest.writeInt(this.PType);
    }

    public RedPacketModel() {
    }

    /**
     * Reads the values in writeToParcel's sequence; each read must match the written type, float,
     * long or int, at the same position.
     */
    protected RedPacketModel(Parcel in) {
        this._id = in.readString();
        this.Fee = in.readFloat();
        this.OFee = in.readFloat();
        this.Obj = in.readString();
        this.Url = in.readString();
        this.Msg = in.readString();
        this.Time = in.readLong();
        this.Status = in.readInt();
        this.Pro = in.readString();
        this.City = in.readString();
        this.Dist = in.readString();
        this.Str = in.readString();
        this.Lon = in.readFloat();
        this.Lat = in.readFloat();
        this.Radius = in.readFloat();
        this.PType = in.readInt();
    }

    /**
     * Also used by RedPacketList to rebuild its typed list element by element.
     */
    public static final Parcelable.Creator<RedPacketModel> CREATOR = new Parcelable.Creator<RedPacketModel>() {
        @Override
        public RedPacketModel createFromParcel(Parcel source) {
            return new RedPacketModel(source);
        }

        @Override
        public RedPacketModel[] newArray(int size) {
            return new RedPacketModel[size];
        }
    };
}
