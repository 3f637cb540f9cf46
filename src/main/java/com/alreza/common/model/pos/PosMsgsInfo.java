/*
 * Wraps a list of message records, each of which can travel between Android components as a
 * Parcel. The outer class is only Serializable. Its list starts empty, so getData returns a
 * non-null list until setData replaces it. Each inner record first lets its base class write or
 * read its share of the Parcel, then writes or reads its own fields one by one. The sequences in
 * writeToParcel and the Parcel constructor must therefore stay in the same order with the same
 * types.
 */
package com.alreza.common.model.pos;

import android.os.Parcel;

import com.alreza.common.model.user.BaseInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PosMsgsInfo implements Serializable {
    /**
     * Starts as an empty ArrayList rather than null; setData stores the given reference as is, so
     * passing null makes getData return null.
     */
    private List<PosMsgInfo> data = new ArrayList<>();

    public List<PosMsgInfo> getData() {
        return data;
    }

    public void setData(List<PosMsgInfo> data) {
        this.data = data;
    }

    /**
     * Static nested class, so the platform finds its static CREATOR when it is unparcelled.
     */
    public static class PosMsgInfo extends BaseInfo {
        /**
         * Declaration order here does not affect parcelling; only the order of the writes and
         * reads below does.
         */
        private String GID;
        private String bindId;
        private String areaId;
        private String _id;
        private String Img;
        private String areaName;
        private String id;
        private String WfName;
        private int action;
        private int AL;
        private String time;
        private String content;
        private String bname;
        /**
         * blat and blon are doubles and bradius a float, and each is parcelled with the matching
         * typed write and read, since pairing writeDouble with readFloat would shift every later
         * field.
         */
        private double blat;
        private double blon;
        private float bradius;
        private int oper;
        private String RH5Url;
        private String GName;
        private String fid;
        private String WD;

        public int getAL() {
            return AL;
        }

        public void setAL(int AL) {
            this.AL = AL;
        }

        public String getAreaId() {
            return areaId;
        }

        public void setAreaId(String areaId) {
            this.areaId = areaId;
        }

        /**
         * get__id/set__id and get_id/set_id both reach the same _id field, so a value set through
         * one pair is seen through the other.
         */
        public String get__id() {
            return _id;
        }

        public void set__id(String _id) {
            this._id = _id;
        }

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFid() {
            return fid;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getOper() {
            return oper;
        }

        public void setOper(int oper) {
            this.oper = oper;
        }

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public String getBname() {
            return bname;
        }

        public void setBname(String bname) {
            this.bname = bname;
        }

        public double getBlat() {
            return blat;
        }

        public void setBlat(double blat) {
            this.blat = blat;
        }

        public double getBlon() {
            return blon;
        }

        public void setBlon(double blon) {
            this.blon = blon;
        }

        public String getBindId() {
            return bindId;
        }

        public void setBindId(String bindId) {
            this.bindId = bindId;
        }

        public float getBradius() {
            return bradius;
        }

        public void setBradius(float bradius) {
            this.bradius = bradius;
        }

        public String getImg() {
            return Img;
        }

        public void setImg(String img) {
            Img = img;
        }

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

        public String getGName() {
            return GName;
        }

        public void setGName(String GName) {
            this.GName = GName;
        }

        public String getGID() {
            return GID;
        }

        public void setGID(String GID) {
            this.GID = GID;
        }

        public String getWD() {
            return WD;
        }

        public void setWD(String WD) {
            this.WD = WD;
        }

        /**
         * Rebuilds a record through the protected Parcel constructor; newArray just allocates an
         * array of the requested size with null slots.
         */
        public static final Creator<PosMsgInfo> CREATOR = new Creator<PosMsgInfo>() {
            @Override
            public PosMsgInfo createFromParcel(Parcel in) {
                return new PosMsgInfo(in);
            }

            @Override
            public PosMsgInfo[] newArray(int size) {
                return new PosMsgInfo[size];
            }
        };

        @Override
        public int describeContents() {
            // Zero tells the platform the record carries no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The base class's data must come first, because the Parcel constructor calls
            // super(in) before reading any field of this class.
            super.writeToParcel(dest, flags);
            // Each write here has a read at the same position in the Parcel constructor; adding,
            // removing or reordering a field on one side only makes every following read pick up
            // the wrong value, so a new field needs a write appended here and a read at the same
            // place there.
            dest.writeString(_id);
            dest.writeString(id);
            dest.writeString(fid);
            dest.writeInt(action);
            dest.writeString(content);
            dest.writeString(time);
            dest.writeInt(oper);
            dest.writeString(areaName);
            dest.writeString(bname);
            dest.writeDouble(blat);
            dest.writeDouble(blon);
            dest.writeString(bindId);
            dest.writeFloat(bradius);
            dest.writeString(areaId);
            dest.writeString(Img);
            dest.writeInt(AL);
            dest.writeString(WfName);
            dest.writeString(RH5Url);
            dest.writeString(GName);
            dest.writeString(GID);
            dest.writeString(WD);
        }

        /**
         * Leaves every field null or 0; use it when a record is built field by field through
         * setters.
         */
        public PosMsgInfo() {
        }

        /**
         * Reads fields in exactly the order writeToParcel wrote them, after super(in) has consumed
         * the base part; for example, the int read into action is the fourth value after that
         * part, matching the fourth write.
         */
        protected PosMsgInfo(Parcel in) {
            super(in);
            _id = in.readString();
            id = in.readString();
            fid = in.readString();
            action = in.readInt();
            content = in.readString();
            time = in.readString();
            oper = in.readInt();
            areaName = in.readString();
            bname = in.readString();
            blat = in.readDouble();
            blon = in.readDouble();
            bindId = in.readString();
            bradius = in.readFloat();
            areaId = in.readString();
            Img = in.readString();
            AL = in.readInt();
            WfName = in.readString();
            RH5Url = in.readString();
            GName = in.readString();
            GID = in.readString();
            WD = in.readString();
        }
    }
}
