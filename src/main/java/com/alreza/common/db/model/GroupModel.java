/*
 * Plain data holder for one group record, stored in ObjectBox through GroupModelCursor and
 * GroupModel_ and marked Serializable. Its fields are public and the cursor reads them directly;
 * the getters and setters only copy values, and id and user have no accessors at all.
 */
package com.alreza.common.db.model;

import io.objectbox.annotation.Entity;

import java.io.Serializable;
import java.util.List;

/**
 * 组
 */
@Entity
public class GroupModel implements Serializable {

    /**
     * Store id: 0 before the first put, then the value the store assigned.
     */
    public long id;

    public String Start;
    public String End;
    public String GID;
    public String GName;
    /**
     * Not one of the properties listed in GroupModel_, so GroupModelCursor does not write it.
     */
    public List<MemberModel> Member;
    public String EGID;
    public String Creator;
    public int Auth;
    public int Top;
    public int Dis;
    public int TNum;//成员总数
    public int SBit;
    /**
     * Stored under property id 13 but has no getter or setter, so callers read and set the field
     * directly.
     */
    public String user;

    public String getStart() {
        return Start;
    }

    public void setStart(String start) {
        Start = start;
    }

    public String getEnd() {
        return End;
    }

    public void setEnd(String end) {
        End = end;
    }

    public String getGID() {
        return GID;
    }

    public void setGID(String GID) {
        this.GID = GID;
    }

    public String getGName() {
        return GName;
    }

    public void setGName(String GName) {
        this.GName = GName;
    }

    public List<MemberModel> getMember() {
        return Member;
    }

    public void setMember(List<MemberModel> member) {
        Member = member;
    }

    public String getEGID() {
        return EGID;
    }

    public void setEGID(String EGID) {
        this.EGID = EGID;
    }

    public String getCreator() {
        return Creator;
    }

    public void setCreator(String creator) {
        Creator = creator;
    }

    public int getAuth() {
        return Auth;
    }

    public void setAuth(int auth) {
        Auth = auth;
    }

    public int getTop() {
        return Top;
    }

    public void setTop(int top) {
        Top = top;
    }

    public int getDis() {
        return Dis;
    }

    public void setDis(int dis) {
        Dis = dis;
    }

    public int getTNum() {
        return TNum;
    }

    public void setTNum(int TNum) {
        this.TNum = TNum;
    }

    public int getSBit() {
        return SBit;
    }

    public void setSBit(int SBit) {
        this.SBit = SBit;
    }
}
