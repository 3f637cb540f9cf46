package com.alreza.common.group;

import android.content.Context;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.network.http.ResponseCallback;

import org.json.JSONObject;

/** Calls the API server about groups and their members. */
public class GroupApi {
    private static GroupApi instance;
    private final ApiClient apiClient;

    public static synchronized GroupApi getInstance(Context context) {
        if (instance == null) {
            instance = new GroupApi(context.getApplicationContext());
        }
        return instance;
    }

    private GroupApi(Context context) {
        apiClient = ApiClient.getInstance(context);
    }

    /** Adds the user uid to the group; date and sign come from the user's invitation code (0 and "" without one). */
    public void addMember(String gid, String uid, long date, String sign, ResponseCallback<JSONObject> callback) {
        apiClient.post("group/addUser", JSONObject.class, callback, "GID", gid, "UID", uid, "Date", date, "Sign", sign);
    }

    /** Invites the registered user of the phone number to the group; date and sign as for {@link #addMember}. */
    public void inviteMember(String gid, String phone, long date, String sign, ResponseCallback<JSONObject> callback) {
        apiClient.post("group/invite", JSONObject.class, callback, "GID", gid, "SIM", phone, "Date", date, "Sign", sign);
    }

    /** Joins the logged-in user to the group of a scanned group code (its date and sign). */
    public void joinGroup(String gid, long date, String sign, ResponseCallback<JSONObject> callback) {
        apiClient.post("group/join", JSONObject.class, callback, "GID", gid, "Date", date, "Sign", sign);
    }

    /** The group with its members (Data: Creator, Member). */
    public void getGroupInfo(String gid, ResponseCallback<com.alreza.common.db.model.GroupModel> callback) {
        apiClient.post("group/info", com.alreza.common.db.model.GroupModel.class, callback, "GID", gid);
    }

    /** Takes the user uid out of the group; only the group's creator may. */
    public void removeMember(String gid, String uid, ResponseCallback<JSONObject> callback) {
        apiClient.post("group/removeMember", JSONObject.class, callback, "GID", gid, "UID", uid);
    }
}
