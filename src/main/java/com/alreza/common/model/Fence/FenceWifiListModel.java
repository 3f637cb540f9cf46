/*
 * Serializable holder for a list of WIFIFenceModel items, stored and returned by reference with no
 * copying or checks.
 */
package com.alreza.common.model.Fence;

import com.alreza.common.db.model.WIFIFenceModel;

import java.io.Serializable;
import java.util.List;

public class FenceWifiListModel implements Serializable {

    private List<WIFIFenceModel> data;

    public List<WIFIFenceModel> getData() {
        return data;
    }

    public void setData(List<WIFIFenceModel> data) {
        this.data = data;
    }

}
