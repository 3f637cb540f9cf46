/*
 * Blood-pressure reading with X as systolic and Y as diastolic; getCon formats them as "X/Y", so
 * 120 and 80 give "120/80".
 */
package com.alreza.device.model;

public class BloodModel extends BloodOrOxyModel {
    private int X;//收缩压 高血压

    public int getX() {
        return X;
    }

    public void setX(int X) {
        this.X = X;
    }

    public int getY() {
        return Y;
    }

    public void setY(int Y) {
        this.Y = Y;
    }

    private int Y;//舒张压 低血压

    @Override
    public String getCon() {
        return X+"/"+Y;
    }
}
