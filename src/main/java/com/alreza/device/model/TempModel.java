/*
 * Timestamped temperature reading; getCon appends ℃ to the float, so 36.5 gives "36.5℃".
 */
package com.alreza.device.model;

public class TempModel extends BloodOrOxyModel {
    private float T;

    public float getT() {
        return T;
    }

    public void setT(float T) {
        this.T = T;
    }

    @Override
    public String getCon() {
        return T+"℃";
    }
}
