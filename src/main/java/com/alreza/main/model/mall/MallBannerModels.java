/*
 * Serializable holder for banner entries and an integer Stay. data has no default, so it is null
 * until set.
 */
package com.alreza.main.model.mall;

import java.io.Serializable;
import java.util.List;

public class MallBannerModels implements Serializable {
    private int Stay;

    public List<MallBannerModel> getData() {
        return data;
    }

    public void setData(List<MallBannerModel> data) {
        this.data = data;
    }

    private List<MallBannerModel> data;

    public int getStay() {
        return Stay;
    }

    public void setStay(int stay) {
        Stay = stay;
    }
}
