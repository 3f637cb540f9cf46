/*
 * Top-level record with two int values and a list of per-city groups; toString nests each group's
 * own text, giving for example PosOneDayInfo{cityNum=2, posNum=5, pos=[PosOneDayCityInfo{...}]}.
 * Nothing here keeps cityNum equal to pos.size(), so the two can disagree.
 */
package com.alreza.common.model.pos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PosOneDayInfo implements Serializable {
    private int cityNum;
    private int posNum;
    private List<PosOneDayCityInfo> pos = new ArrayList<>();

    @Override
    public String toString() {
        return "PosOneDayInfo{" +
                "cityNum=" + cityNum +
                ", posNum=" + posNum +
                ", pos=" + pos +
                '}';
    }

    public int getCityNum() {
        return cityNum;
    }

    public void setCityNum(int cityNum) {
        this.cityNum = cityNum;
    }

    public int getPosNum() {
        return posNum;
    }

    public void setPosNum(int posNum) {
        this.posNum = posNum;
    }

    public List<PosOneDayCityInfo> getPos() {
        return pos;
    }

    public void setPos(List<PosOneDayCityInfo> pos) {
        this.pos = pos;
    }
}
