package com.alreza.common.group;

import android.content.Context;
import android.text.TextUtils;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.model.Fence.FenceAllModel;
import com.alreza.common.model.Fence.FenceModel;
import com.alreza.common.network.http.ResponseCallback;
import com.koushikdutta.async.future.SimpleFuture;

import org.json.JSONObject;

import java.util.List;

/** Calls the API server about a group's fences (a circle on the map: centre, radius, name, members, alarms). */
public class PrefsHelper {
    private static PrefsHelper instance;
    private final ApiClient apiClient;

    public static synchronized PrefsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsHelper(context.getApplicationContext());
        }
        return instance;
    }

    private PrefsHelper(Context context) {
        apiClient = ApiClient.getInstance(context);
    }

    /** The fence's address as shown: its full address, or else its parts. */
    public static String formatPosition(FenceModel fence) {
        if (!TextUtils.isEmpty(fence.getFAddr())) {
            return fence.getFAddr();
        }
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{fence.getPro(), fence.getCity(), fence.getDist(), fence.getStr()}) {
            if (part != null) {
                text.append(part);
            }
        }
        return text.toString();
    }

    /** The group's fences; Data's "data" lists them. */
    public SimpleFuture<JSONObject> getFences(String gid, ResponseCallback<FenceAllModel> callback) {
        return apiClient.post("fence/list", FenceAllModel.class, callback, "GID", gid);
    }

    public void addFence(String gid, FenceModel fence, ResponseCallback<JSONObject> callback) {
        apiClient.post("fence/add", JSONObject.class, callback, "GID", gid, "Name", fence.getName(),
                "Lat", fence.getLat(), "Lon", fence.getLon(), "Radius", fence.getRadius(), "Pro", fence.getPro(),
                "City", fence.getCity(), "Dist", fence.getDist(), "Str", fence.getStr(), "FAddr", fence.getFAddr());
    }

    public void removeFence(String gid, String fenceId, ResponseCallback<JSONObject> callback) {
        apiClient.post("fence/delete", JSONObject.class, callback, "GID", gid, "FenceID", fenceId);
    }

    /** Turns the fence's in/out alarms on (1) or off (0). */
    public void updateSwitch(String gid, String fenceId, int on, ResponseCallback<JSONObject> callback) {
        apiClient.post("fence/switch", JSONObject.class, callback, "GID", gid, "FenceID", fenceId, "Switch", on);
    }

    /** Turns the fence's voice alarm on (1) or off (0). */
    public void updateVoice(String fenceId, int on, ResponseCallback<JSONObject> callback) {
        apiClient.post("fence/voice", JSONObject.class, callback, "FenceID", fenceId, "Ding", on);
    }

    /** The members the fence watches; Data's "RList" lists their ids. */
    public void getFenceMembers(String fenceId, ResponseCallback<JSONObject> callback) {
        apiClient.post("fence/members", JSONObject.class, callback, "FenceID", fenceId);
    }

    public void saveFenceMembers(String fenceId, List<String> uids, ResponseCallback<JSONObject> callback) {
        apiClient.post("fence/setMembers", JSONObject.class, callback, "FenceID", fenceId, "RList", TextUtils.join(",", uids));
    }
}
