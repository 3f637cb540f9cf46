/*
 * Serializable wrapper around one list of FenceModel entries; the getter hands back the same list
 * reference the setter stored.
 */
package com.alreza.common.model.Fence;

import java.io.Serializable;
import java.util.List;

public class FenceAllModel implements Serializable {

    private List<FenceModel> data;

    public List<FenceModel> getData() {
        return data;
    }

    public void setData(List<FenceModel> data) {
        this.data = data;
    }

}
