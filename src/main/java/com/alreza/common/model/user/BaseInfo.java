package com.alreza.common.model.user;

import android.os.Parcel;
import android.os.Parcelable;

/** Who a user is, as the API server answers a login or registration. */
public class BaseInfo implements Parcelable {
    private String UID;
    private String Name;
    private String Account;
    private String pro;

    public BaseInfo() {
    }

    protected BaseInfo(Parcel in) {
        UID = in.readString();
        Name = in.readString();
        Account = in.readString();
        pro = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(UID);
        dest.writeString(Name);
        dest.writeString(Account);
        dest.writeString(pro);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public String getPro() {
        return pro;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }

    @Override
    public String toString() {
        return "BaseInfo{UID='" + UID + "', Name='" + Name + "', Account='" + Account + "'}";
    }
}
