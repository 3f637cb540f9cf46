package com.alreza.common.group;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.common.prefs.OneGroupSP;
import android.content.Context;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.db.model.GroupModel;
import com.alreza.common.network.http.RefusalCallback;
import com.alreza.common.network.http.ResponseCallback;
import com.koushikdutta.async.future.SimpleFuture;


import org.json.JSONArray;
import org.json.JSONObject;

/** Calls the API server about groups and their members. */
public class GroupApi {
    private static GroupApi instance;
    private final ApiClient apiClient;
    private final Context context;

    public static synchronized GroupApi getInstance(Context context) {
        if (instance == null) {
            instance = new GroupApi(context.getApplicationContext());
        }
        return instance;
    }

    private GroupApi(Context context) {
        apiClient = ApiClient.getInstance(context);
        this.context = context;
    }

    /** Adds the user uid to the group; date and sign come from the user's invitation code (0 and "" without one). */
    public void addMember(String gid, String uid, long date, String sign, ResponseCallback<JSONObject> callback) {
        apiClient.post("group/addUser", JSONObject.class, new RefusalCallback<>(callback), "GID", gid, "UID", uid, "Date", date, "Sign", sign);
    }

    /** Invites the registered user of the phone number to the group; date and sign as for {@link #addMember}. */
    public void inviteMember(String gid, String phone, long date, String sign, ResponseCallback<JSONObject> callback) {
        apiClient.post("group/invite", JSONObject.class, new RefusalCallback<>(callback), "GID", gid, "SIM", phone, "Date", date, "Sign", sign);
    }

    /** Makes the groups a new user chose on first login, one for each name in the array; Data's GIDs lists them. */
    public void addGroups(JSONArray names, ResponseCallback<JSONObject> callback) {
        apiClient.post("group/addGroups", JSONObject.class, callback, "GNames", names.toString());
    }

    /** Joins the logged-in user to the group of a scanned group code (its date and sign). */
    public void joinGroup(String gid, long date, String sign, ResponseCallback<JSONObject> callback) {
        apiClient.post("group/join", JSONObject.class, callback, "GID", gid, "Date", date, "Sign", sign);
    }

    /**
     * The group with its members and the user's own settings of it (top, near range, stealth); each member's Auth:
     * 3 shown, else hidden from the user. Kept (OneGroupSP) for the next showing.
     */
    public SimpleFuture<JSONObject> fetchGroup(String gid, ResponseCallback<? super GroupModel> callback) {
        return apiClient.post("group/info", GroupModel.class, new ResponseCallback<GroupModel>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int status, GroupModel data, String msgId, String msg) {
                if (data != null) {
                    OneGroupSP.getInstance(context).saveOneGroup(data);
                }
                callback.onSuccess(e, response, status, data, msgId, msg);
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int status, String errorMsg, String errorCode, String raw) {
                callback.onFailure(e, response, status, errorMsg, errorCode, raw);
            }
        }, "GID", gid);
    }

    public SimpleFuture<JSONObject> getGroup(String gid, ResponseCallback<GroupModel> callback) {
        return fetchGroup(gid, callback);
    }

    public void modifyGroupName(String gid, String name, ResponseCallback<JSONObject> callback) {
        apiClient.post("group/rename", JSONObject.class, callback, "GID", gid, "GName", name);
    }

    /** Makes the member uid the group's creator; only the creator may. */
    public void transferGroup(String gid, String uid, ResponseCallback<JSONObject> callback) {
        apiClient.post("group/transfer", JSONObject.class, callback, "GID", gid, "UID", uid);
    }

    public void deleteGroup(String gid, ResponseCallback<JSONObject> callback) {
        apiClient.post("group/delete", JSONObject.class, callback, "GID", gid);
    }

    public void quitGroup(String gid, ResponseCallback<JSONObject> callback) {
        apiClient.post("group/quit", JSONObject.class, callback, "GID", gid);
    }

    public void removeMember(String gid, String uid, ResponseCallback<JSONObject> callback) {
        apiClient.post("group/removeUser", JSONObject.class, callback, "GID", gid, "UID", uid);
    }

    /** Pins the group (1) or not (0) for the user. */
    public void updateTop(String gid, int top, ResponseCallback<JSONObject> callback) {
        apiClient.post("group/top", JSONObject.class, callback, "GID", gid, "Top", top);
    }

    /** The user's near range in the group, in metres; 0 turns it off. */
    public void updateNearDistance(String gid, int distance, ResponseCallback<JSONObject> callback) {
        apiClient.post("group/dis", JSONObject.class, callback, "GID", gid, "Dis", distance);
    }

    /** Stealth in the group: location and footprint shared (1), hidden (0) or unchanged (-1), in the window start-end. */
    public void setStealth(String gid, int locFlags, int trackFlags, String start, String end, ResponseCallback<JSONObject> callback) {
        apiClient.post("group/stealth", JSONObject.class, callback, "GID", gid, "Loc", locFlags, "Track", trackFlags,
                "Start", start, "End", end);
    }
    /** The group with its creator and members. */
    public SimpleFuture<JSONObject> getGroupInfo(String gid, ResponseCallback<GroupModel> callback) {
        return apiClient.post("group/info", GroupModel.class, callback, "GID", gid);
    }

    /** One group with its members as the server has them now, as {@link #fetchGroup} keeps it. */
    public void getOneGroup(String gid, ResponseCallback<Object> callback) {
        fetchGroup(gid, callback);
    }
}
