/*
 * Timestamped reading that holds one integer O, which getCon returns as plain text.
 */
package com.alreza.device.model;

public class OxyModel extends BloodOrOxyModel {
    private int O;
    public int getO() {
        return O;
    }

    public void setO(int O) {
        this.O = O;
    }
    @Override
    public String getCon() {
        return O+"";
    }
}
