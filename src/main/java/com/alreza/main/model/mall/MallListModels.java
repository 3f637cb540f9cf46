/*
 * Serializable holder for mall list entries and a LastTime string. data is null until setData is
 * called.
 */
package com.alreza.main.model.mall;

import java.io.Serializable;
import java.util.List;

public class MallListModels implements Serializable {
    private String LastTime;
    private List<MallListModel> data;

    public List<MallListModel> getData() {
        return data;
    }

    public void setData(List<MallListModel> data) {
        this.data = data;
    }

    public String getLastTime() {
        return LastTime;
    }

    public void setLastTime(String lastTime) {
        LastTime = lastTime;
    }
}
