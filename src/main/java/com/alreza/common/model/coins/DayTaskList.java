/*
 * Serializable container for DayTaskPart entries: a list in data plus one separate entry in Other,
 * each part holding int fields and a Desc string.
 */
package com.alreza.common.model.coins;

import java.io.Serializable;
import java.util.List;

public class DayTaskList implements Serializable {

    /**
     * Java serialization of this object also needs the List object itself to be serializable, such
     * as an ArrayList, or writing fails with NotSerializableException.
     */
    private List<DayTaskPart> data;
    private DayTaskPart Other;

    public DayTaskPart getOther() {
        return Other;
    }

    /**
     * The parameter other differs from the field Other only in case, so the plain assignment
     * targets the field.
     */
    public void setOther(DayTaskPart other) {
        Other = other;
    }

    public List<DayTaskPart> getData() {
        return data;
    }

    public void setData(List<DayTaskPart> data) {
        this.data = data;
    }

    /**
     * Static nested, so parts are created without a DayTaskList instance.
     */
    public static class DayTaskPart implements Serializable {

        private int CTime;
        private int Itvl;
        private int Status;
        private int Action;
        private String Desc;
        private int Coins;

        public int getCTime() {
            return CTime;
        }

        public void setCTime(int CTime) {
            this.CTime = CTime;
        }

        public int getItvl() {
            return Itvl;
        }

        public void setItvl(int Itvl) {
            this.Itvl = Itvl;
        }

        public int getStatus() {
            return Status;
        }

        public void setStatus(int Status) {
            this.Status = Status;
        }

        public int getAction() {
            return Action;
        }

        public void setAction(int Action) {
            this.Action = Action;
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
