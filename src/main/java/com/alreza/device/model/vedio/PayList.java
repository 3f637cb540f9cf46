/*
 * Serializable wrapper around a list of PayModel records; the field is package-private and is also
 * reachable through the getter and setter.
 */
package com.alreza.device.model.vedio;

import java.io.Serializable;
import java.util.List;

public class PayList implements Serializable{

    public List<PayModel> getData() {
        return data;
    }

    public void setData(List<PayModel> data) {
        this.data = data;
    }

    List<PayModel> data;
}
