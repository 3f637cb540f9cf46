package com.alreza.common.api.client;

import android.content.Context;

import com.alreza.common.AppRecord;
import com.alreza.common.network.core.NetworkEngine;
import com.alreza.common.network.core.RequestConfig;
import com.alreza.common.network.http.JsonResponseCallback;
import com.alreza.common.model.system.AdviceModelList;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.AppUtils;
import com.koushikdutta.async.future.SimpleFuture;

import org.json.JSONObject;

/** Calls the API server: each call is a form POST to a path under {@link AppRecord#serverUrl}. */
public class ApiClient {
    private static ApiClient instance;
    private final NetworkEngine engine;

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context.getApplicationContext());
        }
        return instance;
    }

    private final Context context;

    private ApiClient(Context context) {
        this.context = context;
        engine = NetworkEngine.getInstance(context);
    }

    /** Starts a POST request for the path; params are name/value pairs. */
    @SuppressWarnings("unchecked")
    public <T> SimpleFuture<JSONObject> post(String path, Class<T> dataType, ResponseCallback<T> callback, Object... params) {
        RequestConfig config = new RequestConfig(RequestConfig.POST, AppRecord.serverUrl + path).setRequestTag(path);
        for (int i = 0; i + 1 < params.length; i += 2) {
            config.param(String.valueOf(params[i]), params[i + 1]);
        }
        return engine.executeRequest(config, engine.getParser(NetworkEngine.ResponseParser.JsonSimpleParser),
                new JsonResponseCallback<>(dataType, callback));
    }

    /** Tells the server the chosen map (1 AMap, 2 Google). */
    public SimpleFuture<JSONObject> requestMapSetting(int mapType) {
        return post("user/mapSetting", JSONObject.class, null, "Map", mapType);
    }

    /** Tells the server one map switch (1 route, 2 walking) is on (1) or off (0). */
    public SimpleFuture<JSONObject> requestMapSetting(int settingType, int value) {
        return post("user/mapSetting", JSONObject.class, null, "Type", settingType, "Value", value);
    }

    /** Asks whether a newer version is out; Data holds its "status" (0 latest, 1 newer, 2 this one no longer works) and "data". */
    public SimpleFuture<JSONObject> checkUpdate(ResponseCallback<JSONObject> callback) {
        return post("app/checkUpdate", JSONObject.class, callback, "Ver", AppUtils.getVersionName(context), "Platform", "android");
    }

    /** Asks the server for a share link to a page; Data holds its "Url". */
    public SimpleFuture<JSONObject> requestShare(String name, int shareType, int contentType, String title, String url, ResponseCallback<JSONObject> callback) {
        return post("share/create", JSONObject.class, callback, "name", name, "shareType", shareType,
                "contentType", contentType, "title", title, "url", url);
    }

    /**
     * Asks the server to locate someone: by phone number (type 1: it texts them a link) or by a link shared through
     * QQ (2) or WeChat (3) under their name; Data holds the link's "Share" text and its "Url".
     */
    public SimpleFuture<JSONObject> locatePhone(String value, int type, int payWay, String orderNo, String message,
                                                ResponseCallback<JSONObject> callback) {
        return post("locate/request", JSONObject.class, callback, "Value", value, "Type", type, "PayWay", payWay,
                "BNO", orderNo, "Msg", message);
    }

    /** Sends the user's feedback with a way to reach them. */
    public SimpleFuture<JSONObject> sendFeedback(String content, String contact, ResponseCallback<Void> callback) {
        return post("feedback/send", Void.class, callback, "Content", content, "Contact", contact);
    }

    /** The user's feedback with the answers to it; Data's "data" lists them. */
    public SimpleFuture<JSONObject> getAdviceList(ResponseCallback<AdviceModelList> callback) {
        return post("feedback/list", AdviceModelList.class, callback);
    }
}
