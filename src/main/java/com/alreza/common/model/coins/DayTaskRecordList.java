/*
 * Serializable list of DayTaskRecordPart entries, each with a String Time, a String Desc, an int
 * Coins and an int uiType, exposed by plain getters and setters.
 */
package com.alreza.common.model.coins;

import java.io.Serializable;
import java.util.List;

public class DayTaskRecordList implements Serializable {

    private List<DayTaskRecordPart> data;

    public List<DayTaskRecordPart> getData() {
        return data;
    }

    public void setData(List<DayTaskRecordPart> data) {
        this.data = data;
    }

    public static class DayTaskRecordPart implements Serializable {
        /**
         * Time is held as text, so ordering or arithmetic on it is left to callers.
         */
        private String Time;
        private String Desc;
        private int Coins;
        /**
         * uiType defaults to 0 on a new part until setUiType is called.
         */
        private int uiType;

        public String getTime() {
            return Time;
        }

        public void setTime(String Time) {
            this.Time = Time;
        }

        public int getUiType() {
            return uiType;
        }

        public void setUiType(int uiType) {
            this.uiType = uiType;
        }

        public String getDesc() {
            return Desc;
        }

        public void setDesc(String Desc) {
            this.Desc = Desc;
        }

        public int getCoins() {
            return Coins;
        }

        public void setCoins(int Coins) {
            this.Coins = Coins;
        }
    }
}
