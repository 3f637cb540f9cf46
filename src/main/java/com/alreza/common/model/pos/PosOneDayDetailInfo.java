package com.alreza.common.model.pos;

import java.io.Serializable;

/** One position of a member's day, under the city it was in. */
public class PosOneDayDetailInfo implements Serializable {
    private String city;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
