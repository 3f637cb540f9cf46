/*
 * Shared base for mall entries, holding an integer Model, a Url and a Title. Banner and list
 * entries extend it.
 */
package com.alreza.main.model.mall;

import java.io.Serializable;

public class MallBaseModel implements Serializable {
    private int Model;
    private String Url;
    private String Title;

    public int getModel() {
        return Model;
    }

    public void setModel(int model) {
        Model = model;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
