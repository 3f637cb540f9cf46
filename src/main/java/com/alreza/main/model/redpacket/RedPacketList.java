/*
 * Parcelable wrapper around a list of RedPacketModel, so the whole list can be passed in an Intent
 * or Bundle. The list is the only parcelled value: writeToParcel writes it as a typed list, and
 * the Parcel constructor rebuilds it through RedPacketModel.CREATOR.
 */
package com.alreza.main.model.redpacket;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RedPacketList implements Parcelable{
    private List<RedPacketModel> data;

    public List<RedPacketModel> getData() {
        return data;
    }

    public void setData(List<RedPacketModel> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList records the size and then each element, and a null list is written as a
        // marker rather than failing.
        dest.writeTypedList(this.data);
    }

    public RedPacketList() {
    }

    protected RedPacketList(Parcel in) {
        // The list is rebuilt with the element's CREATOR; a null written list comes back as null
        // rather than empty.
        this.data = in.createTypedArrayList(RedPacketModel.CREATOR);
    }

    /**
     * Android uses this to recreate the wrapper from a Parcel.
     */
    public static final Parcelable.Creator<RedPacketList> CREATOR = new Parcelable.Creator<RedPacketList>() {
        @Override
        public RedPacketList createFromParcel(Parcel source) {
            return new RedPacketList(source);
        }

        @Override
        public RedPacketList[] newArray(int size) {
            return new RedPacketList[size];
        }
    };
}
