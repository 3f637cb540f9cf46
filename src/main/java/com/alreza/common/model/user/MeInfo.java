package com.alreza.common.model.user;

import java.io.Serializable;

/**
 * Fields are public and also have getters and setters, so they can be changed directly without the
 * setters. Sex is a primitive int and reads 0 when unset.
 */
public class MeInfo implements Serializable {
    public String SIM;
    public String BD;
    public int Sex;
    public String ImgID;
    public String WID;
    public String Mail;
    public String Name;
    public String Tag;

    public String getWID() {
        return WID;
    }

    public void setWID(String WID) {
        this.WID = WID;
    }

    public String getSIM() {
        return SIM;
    }

    public void setSIM(String SIM) {
        this.SIM = SIM;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    public String getImgID() {
        return ImgID;
    }

    public void setImgID(String imgID) {
        ImgID = imgID;
    }

    public String getMail() {
        return Mail;
    }

    public void setMail(String mail) {
        Mail = mail;
    }

    public String getBD() {
        return BD;
    }

    public void setBD(String BD) {
        this.BD = BD;
    }

    public int getSex() {
        return Sex;
    }

    public void setSex(int sex) {
        Sex = sex;
    }
}
