package com.alreza.common.model.user;

import com.alreza.common.db.model.MemberModel;

import java.util.List;

/** The users and devices that a search by phone or id found. */
public class SearchUser {
    private List<MemberModel> Data;

    public List<MemberModel> getData() {
        return Data;
    }

    public void setData(List<MemberModel> data) {
        Data = data;
    }
}
