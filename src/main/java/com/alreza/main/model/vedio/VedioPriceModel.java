/*
 * Serializable bean for one price option: an int Type, the two fees SFee and DFee kept as strings,
 * and a Desc text.
 */
package com.alreza.main.model.vedio;

import java.io.Serializable;

public class VedioPriceModel implements Serializable {

    private int Type;
    /**
     * The fees are strings, not numbers, so any arithmetic on them needs parsing and error
     * handling by the caller.
     */
    private String SFee;
    private String DFee;
    private String Desc;

    public int getType() {
        return Type;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public String getSFee() {
        return SFee;
    }

    public void setSFee(String SFee) {
        this.SFee = SFee;
    }

    public String getDFee() {
        return DFee;
    }

    public void setDFee(String DFee) {
        this.DFee = DFee;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String Desc) {
        this.Desc = Desc;
    }
}
