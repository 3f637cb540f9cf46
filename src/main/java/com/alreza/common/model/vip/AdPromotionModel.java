/*
 * Serializable holder for an int Act value, two long values ActST and ActET, and a message string.
 * It has plain getters and setters with no validation.
 */
package com.alreza.common.model.vip;

import java.io.Serializable;

/**
 * 限时优惠活动数据实体
 */

public class AdPromotionModel implements Serializable {

    private int Act;
    /**
     * ActST and ActET are kept as raw longs, and nothing here checks that ActST is not after
     * ActET.
     */
    private long ActST;
    private long ActET;
    private String ActMsg;

    public int getAct() {
        return Act;
    }

    public void setAct(int act) {
        Act = act;
    }

    public long getActST() {
        return ActST;
    }

    public void setActST(long actST) {
        ActST = actST;
    }

    public long getActET() {
        return ActET;
    }

    public void setActET(long actET) {
        ActET = actET;
    }

    public String getActMsg() {
        return ActMsg;
    }

    public void setActMsg(String actMsg) {
        ActMsg = actMsg;
    }
}
