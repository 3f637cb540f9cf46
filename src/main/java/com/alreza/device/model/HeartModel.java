/*
 * Heart-rate sample that holds a float value H and a time string T, with helpers that turn them
 * into chart values.
 */
package com.alreza.device.model;

import java.io.Serializable;

public class HeartModel implements Serializable{
    private float H;
    public  String T;
    public HeartModel(){}

    public HeartModel(float H, String T) {
        this.H = H;
        this.T = T;
    }

    /**
     * 特殊处理: 把大于120的数值取为123
     */
    public float getViewH(){
        if(H>120){
            return 123;
        }  else{
            return H;
        }
    }

    /**
     * Converts T in "HH:MM" form to minutes, so "08:30" gives 8*60+30 = 510; T must be non-null
     * and have at least two numeric colon-separated parts, or an exception is thrown.
     */
    public int getIntTime(){
        int t =0;
        String[] ts = T.split(":");
      t=  Integer.valueOf(ts[0])*60+Integer.valueOf(ts[1]);
        return t;
    }
    @Override
    public String toString() {
        return "HeartModel{" +
                "H=" + H +
                ", T='" + T + '\'' +
                '}';
    }
}
