/*
 * Serializable holder for a list of PayModel entries, stored and returned as given, with no
 * copying or null checks.
 */
package com.alreza.main.model.vedio;

import java.io.Serializable;
import java.util.List;

public class PayList implements Serializable {
    List<PayModel> data;

    public List<PayModel> getData() {
        return data;
    }

    public void setData(List<PayModel> data) {
        this.data = data;
    }
}
