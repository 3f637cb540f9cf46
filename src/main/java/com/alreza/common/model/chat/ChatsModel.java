/*
 * Carries a list of V3ChatMsg messages across Android Parcels: writeToParcel flattens the list,
 * and CREATOR rebuilds it through the Parcel constructor.
 */
package com.alreza.common.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.alreza.common.db.model.V3ChatMsg;

import java.util.ArrayList;
import java.util.List;

public class ChatsModel implements Parcelable {


    private List<V3ChatMsg> data;

    /**
     * Starts with an empty list, so getData is not null until setData passes null.
     */
    public ChatsModel() {
        data = new ArrayList<>();
    }

    protected ChatsModel(Parcel in) {
        data = new ArrayList<>();
        // Fills the new list in the order writeList wrote it, loading element classes with
        // V3ChatMsg's class loader.
        in.readList(data, V3ChatMsg.class.getClassLoader());
    }


    public List<V3ChatMsg> getData() {
        return data;
    }

    public void setData(List<V3ChatMsg> data) {
        this.data = data;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatsModel> CREATOR = new Creator<ChatsModel>() {
        @Override
        public ChatsModel createFromParcel(Parcel in) {
            return new ChatsModel(in);
        }

        @Override
        public ChatsModel[] newArray(int size) {
            return new ChatsModel[size];
        }
    };
}
