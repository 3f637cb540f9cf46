/*
 * Mall list entry that adds an image URL, a description, a time, and the OP and DP strings to
 * MallBaseModel.
 */
package com.alreza.main.model.mall;

import java.io.Serializable;

public class MallListModel extends MallBaseModel implements Serializable {

    private String ImgUrl;
    /**
     * This Title field hides the private one in MallBaseModel. Because the getter and setter are
     * overridden, the title goes here and the base class's Title stays unset through them.
     */
    private String Title;
    private String Desc;
    private String Time;
    private String OP;
    private String DP;

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }

    @Override
    public String getTitle() {
        return Title;
    }

    @Override
    public void setTitle(String title) {
        Title = title;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getOP() {
        return OP;
    }

    public void setOP(String OP) {
        this.OP = OP;
    }

    public String getDP() {
        return DP;
    }

    public void setDP(String DP) {
        this.DP = DP;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }
}
