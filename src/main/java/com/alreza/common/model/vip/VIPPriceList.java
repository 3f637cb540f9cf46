/*
 * Serializable container that pairs a list of VIPPriceModel entries with three message strings and
 * two mark strings. Every field is set and read through plain accessors with no checks.
 */
package com.alreza.common.model.vip;

import java.io.Serializable;
import java.util.List;

public class VIPPriceList implements Serializable {
    private String Msg;
    private String VMsg;
    private String ADMsg;
    /**
     * getData returns this same list reference and setData stores the caller's list, so changes on
     * either side are shared. It is null until setData is called.
     */
    private List<VIPPriceModel> data;

    private String VMark;
    private String ADMark;

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public List<VIPPriceModel> getData() {
        return data;
    }

    public void setData(List<VIPPriceModel> data) {
        this.data = data;
    }

    public String getVMsg() {
        return VMsg;
    }

    public void setVMsg(String VMsg) {
        this.VMsg = VMsg;
    }

    public String getADMsg() {
        return ADMsg;
    }

    public void setADMsg(String ADMsg) {
        this.ADMsg = ADMsg;
    }

    public String getVMark() {
        return VMark;
    }

    public void setVMark(String VMark) {
        this.VMark = VMark;
    }

    public String getADMark() {
        return ADMark;
    }

    public void setADMark(String ADMark) {
        this.ADMark = ADMark;
    }
}
