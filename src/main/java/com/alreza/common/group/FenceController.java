package com.alreza.common.group;

import android.content.Context;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.model.Fence.FenceWifiListModel;
import com.alreza.common.network.http.ResponseCallback;

import org.json.JSONObject;

/** Calls the API server about a group's Wi-Fi fences (a network, by name and MAC, and a check interval). */
public class FenceController {
    private static FenceController instance;
    private final ApiClient apiClient;

    public static synchronized FenceController getInstance(Context context) {
        if (instance == null) {
            instance = new FenceController(context.getApplicationContext());
        }
        return instance;
    }

    private FenceController(Context context) {
        apiClient = ApiClient.getInstance(context);
    }

    /** The group's Wi-Fi fences; Data's "data" lists them. */
    public void loadFenceList(String gid, ResponseCallback<FenceWifiListModel> callback) {
        apiClient.post("wifiFence/list", FenceWifiListModel.class, callback, "GID", gid);
    }

    /** A new Wi-Fi fence of the group: its name, voice alarm (Ding), network name and MAC, interval in minutes. */
    public void addFence(String gid, String name, int ding, String wifi, String mac, int interval, ResponseCallback<JSONObject> callback) {
        apiClient.post("wifiFence/add", JSONObject.class, callback, "GID", gid, "Name", name, "Ding", ding,
                "Wifi", wifi, "Mac", mac, "Itvl", interval);
    }

    public void updateFence(String id, String name, int interval, ResponseCallback<JSONObject> callback) {
        apiClient.post("wifiFence/update", JSONObject.class, callback, "ID", id, "Name", name, "Itvl", interval);
    }

    public void deleteFence(String id, ResponseCallback<JSONObject> callback) {
        apiClient.post("wifiFence/delete", JSONObject.class, callback, "ID", id);
    }
}
