/*
 * Groups one city's name with its list of detail records, starts that list empty rather than null,
 * and prints both through toString, where the list part uses each element's own toString.
 */
package com.alreza.common.model.pos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PosOneDayCityInfo implements Serializable {
    private String city;//城市
    private List<PosOneDayDetailInfo> detail = new ArrayList<>();//详细

    @Override
    public String toString() {
        return "PosOneDayCityInfo{" +
                "city='" + city + '\'' +
                ", detail=" + detail +
                '}';
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public List<PosOneDayDetailInfo> getDetail() {
        return detail;
    }

    public void setDetail(List<PosOneDayDetailInfo> detail) {
        this.detail = detail;
    }
}
