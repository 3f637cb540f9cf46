package com.alreza.device.model.vedio;

import java.io.Serializable;
import java.util.List;

/** A page of a device's call records. */
public class Records implements Serializable {
    List<RecordModel> data;

    public List<RecordModel> getData() {
        return data;
    }

    public void setData(List<RecordModel> data) {
        this.data = data;
    }
}
