/*
 * Serializable bean of four strings, each read and written through its own getter and setter;
 * setter parameters share the field names, so each setter assigns through this to reach the field
 * rather than the parameter.
 */
package com.alreza.common.model.system;

import java.io.Serializable;

public class AdviceModel implements Serializable {

    private String Content;
    private String Time;
    private String RTime;
    private String Res;

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String Time) {
        this.Time = Time;
    }

    public String getRTime() {
        return RTime;
    }

    public void setRTime(String RTime) {
        this.RTime = RTime;
    }

    public String getRes() {
        return Res;
    }

    public void setRes(String Res) {
        this.Res = Res;
    }
}
