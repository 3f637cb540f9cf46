/*
 * Banner entry that adds an image URL to the Model, Url and Title inherited from MallBaseModel.
 */
package com.alreza.main.model.mall;

import java.io.Serializable;

public class MallBannerModel extends MallBaseModel implements Serializable {
    private String ImgUrl;

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }
}
