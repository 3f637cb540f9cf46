package com.alreza.main.manager.share;

import android.content.Context;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.model.pos.ShareModel;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.main.api.share.ShareListener;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Calls the API server about shares of the user's location: create one, list them, stop or delete one. */
public class ShareRecordManager {
    /** How long the guard's voice recording runs, in ms (0 when none runs). */
    public static long recordDuration;

    private static ShareRecordManager instance;
    private final ApiClient apiClient;
    private final List<ShareListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized ShareRecordManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShareRecordManager(context.getApplicationContext());
        }
        return instance;
    }

    private ShareRecordManager(Context context) {
        apiClient = ApiClient.getInstance(context);
    }

    public void addListener(ShareListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ShareListener listener) {
        listeners.remove(listener);
    }

    /** A new share for minutes (Time) with a tag (Content); Point as the share target asks. Data holds Title, Url, Content, ImgUrl. */
    public void shareLocation(String minutes, String tag, int point, ResponseCallback<JSONObject> callback) {
        apiClient.post("share/location", JSONObject.class, callback, "Time", minutes, "Content", tag, "Point", point);
    }

    /** The user's shares; Data's "data" lists them. */
    public void fetchShares(ResponseCallback<ShareModel.ShareList> callback) {
        apiClient.post("share/list", ShareModel.ShareList.class, callback);
    }

    /** Stops (op 0) or deletes (op 1) the share. */
    public void operate(String shareId, int pageSize, int op, ResponseCallback<JSONObject> callback) {
        apiClient.post("share/operate", JSONObject.class, callback, "ShareID", shareId, "Size", pageSize, "Op", op);
    }
}
