/*
 * Serializable base class for timestamped readings; subclasses override getCon to give a display
 * string, while the base returns null.
 */
package com.alreza.device.model;

import java.io.Serializable;

public class BloodOrOxyModel implements Serializable{

    /**
     * 时间戳
     */
   protected long Time;

    public long getTime() {
        return Time;
    }

    public void setTime(long time) {
        Time = time;
    }

    public String getCon() {
        return null;
    }
}
