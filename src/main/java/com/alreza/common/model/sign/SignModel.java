/*
 * Serves only as a holder for three static nested serializable beans: one with score values, a day
 * string and a description, one wrapping a list, and one with an id, a needed score, a title and
 * an image URL. None of them has logic, and the outer class has no fields of its own.
 */
package com.alreza.common.model.sign;

import java.io.Serializable;
import java.util.List;

public class SignModel implements Serializable {

    /**
     * The int fields default to 0 when never set, so Add, Score and Contius read as 0 for a
     * missing value.
     */
    public static final class ScoreModel implements Serializable {
        private int Add;
        private int Score;
        private String SignDay;
        private String Desc;
        private int Contius;

        public int getAdd() {
            return Add;
        }

        public void setAdd(int add) {
            Add = add;
        }

        public String getDesc() {
            return Desc;
        }

        public void setDesc(String desc) {
            Desc = desc;
        }

        public int getScore() {
            return Score;
        }

        public void setScore(int score) {
            Score = score;
        }

        public int getContius() {
            return Contius;
        }

        public void setContius(int contius) {
            Contius = contius;
        }

        public String getSignDay() {
            return SignDay;
        }

        public void setSignDay(String signDay) {
            SignDay = signDay;
        }
    }

    /**
     * Unlike the list wrappers in the other model classes, data has no initial value, so getData
     * returns null until setData runs; callers must check before iterating.
     */
    public static final class ChangeListModel implements Serializable {
        private List<ChangeModel> data;

        public List<ChangeModel> getData() {
            return data;
        }

        public void setData(List<ChangeModel> data) {
            this.data = data;
        }
    }

    public static final class ChangeModel implements Serializable {
        private String ChangeId;
        /**
         * ScoreNeed is an int, so an unset value reads as 0.
         */
        private int ScoreNeed;
        private String Title;
        private String ImgUrl;

        public String getImgUrl() {
            return ImgUrl;
        }

        public void setImgUrl(String imgUrl) {
            ImgUrl = imgUrl;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public int getScoreNeed() {
            return ScoreNeed;
        }

        public void setScoreNeed(int scoreNeed) {
            ScoreNeed = scoreNeed;
        }

        public String getChangeId() {
            return ChangeId;
        }

        public void setChangeId(String changeId) {
            ChangeId = changeId;
        }
    }
}
