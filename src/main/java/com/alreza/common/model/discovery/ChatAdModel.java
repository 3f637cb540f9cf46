/*
 * Plain serializable bean holding one item's strings and two int values, filled and read only
 * through its getter and setter pairs; it has no logic, so every field starts null or 0 until a
 * setter runs.
 */
package com.alreza.common.model.discovery;

import java.io.Serializable;

public class ChatAdModel implements Serializable {
    private String _id;
    private String Url;
    private String Main;
    private String ImgUrl;
    private String Title;
    private String H5Title;
    private String Time;
    /**
     * RM and Mode are primitives, so an unset value reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    private int RM;
    private int Mode;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getMain() {
        return Main;
    }

    public void setMain(String main) {
        Main = main;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getH5Title() {
        return H5Title;
    }

    public void setH5Title(String h5Title) {
        H5Title = h5Title;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public int getRM() {
        return RM;
    }

    public void setRM(int RM) {
        this.RM = RM;
    }

    public int getMode() {
        return Mode;
    }

    public void setMode(int mode) {
        Mode = mode;
    }
}
