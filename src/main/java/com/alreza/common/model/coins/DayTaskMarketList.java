/*
 * Serializable container pairing an int AllCoins total with a list of DayTaskMarketPart entries;
 * each part holds the string fields _id, ImgUrl, Desc, VClass and VDays and the int fields Coins
 * and Type.
 */
package com.alreza.common.model.coins;

import java.io.Serializable;
import java.util.List;

public class DayTaskMarketList implements Serializable {

    /**
     * AllCoins is set independently of data; nothing here sums the parts' Coins into it, so the
     * two can disagree.
     */
    private int AllCoins;
    private List<DayTaskMarketPart> data;

    public int getAllCoins() {
        return AllCoins;
    }

    public void setAllCoins(int AllCoins) {
        this.AllCoins = AllCoins;
    }

    public List<DayTaskMarketPart> getData() {
        return data;
    }

    public void setData(List<DayTaskMarketPart> data) {
        this.data = data;
    }

    public static class DayTaskMarketPart implements Serializable {
        private String _id;
        private String ImgUrl;
        private String Desc;
        private String VClass;
        private int Coins;
        /**
         * VDays is kept as a String while Coins and Type are ints, so any numeric use of it needs
         * parsing by the caller.
         */
        private String VDays;
        private int Type;

        /**
         * The accessors keep the leading underscore, giving get_id and set_id as the names for the
         * _id field.
         */
        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getImgUrl() {
            return ImgUrl;
        }

        public void setImgUrl(String ImgUrl) {
            this.ImgUrl = ImgUrl;
        }

        public String getDesc() {
            return Desc;
        }

        public void setDesc(String Desc) {
            this.Desc = Desc;
        }

        public String getVClass() {
            return VClass;
        }

        public void setVClass(String VClass) {
            this.VClass = VClass;
        }

        public int getCoins() {
            return Coins;
        }

        public void setCoins(int Coins) {
            this.Coins = Coins;
        }

        public String getVDays() {
            return VDays;
        }

        public void setVDays(String VDays) {
            this.VDays = VDays;
        }

        public int getType() {
            return Type;
        }

        public void setType(int Type) {
            this.Type = Type;
        }
    }

}
