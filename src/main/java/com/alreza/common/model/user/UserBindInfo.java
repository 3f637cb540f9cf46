/*
 * Serializable holder for four int values, bsim, bqq, bwx and BMail, set and read only through
 * accessors; each reads 0 until its setter runs. The same four names also appear as fields of
 * LoginInfo.
 */
package com.alreza.common.model.user;

import java.io.Serializable;

/**
 * Description:用户绑定信息
 */

public class UserBindInfo implements Serializable{

    private int bsim;
    private int bqq;
    private int bwx;
    private int BMail;

    public int getBMail() {
        return BMail;
    }

    public void setBMail(int BMail) {
        this.BMail = BMail;
    }

    public int getBsim() {
        return bsim;
    }

    public void setBsim(int bsim) {
        this.bsim = bsim;
    }

    public int getBqq() {
        return bqq;
    }

    public void setBqq(int bqq) {
        this.bqq = bqq;
    }

    public int getBwx() {
        return bwx;
    }

    public void setBwx(int bwx) {
        this.bwx = bwx;
    }
}
