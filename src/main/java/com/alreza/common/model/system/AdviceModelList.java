/*
 * Wraps an ArrayList of AdviceModel that starts empty, so getData is non-null until setData stores
 * another reference.
 */
package com.alreza.common.model.system;

import java.io.Serializable;
import java.util.ArrayList;

public class AdviceModelList implements Serializable {

    private ArrayList<AdviceModel> data = new ArrayList<>();

    public ArrayList<AdviceModel> getData() {
        return data;
    }

    public void setData(ArrayList<AdviceModel> data) {
        this.data = data;
    }
}
