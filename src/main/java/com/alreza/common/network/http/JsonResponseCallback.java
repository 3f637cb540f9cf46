package com.alreza.common.network.http;

import com.alibaba.fastjson.JSON;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the API server's envelope {"Code": 0, "Msg": "...", "Data": ...} and answers a {@link ResponseCallback}:
 * Data as a JSONObject, a JSONArray, or the type asked for (fastjson), or nothing for Void.
 */
public class JsonResponseCallback<T> implements ResultCallback<JSONObject> {
    /** The server's code for a session that is missing or no longer valid. */
    public static final int CODE_SESSION_INVALID = 401;

    private final Class<T> dataType;
    private final ResponseCallback<T> callback;

    public JsonResponseCallback(Class<T> dataType, ResponseCallback<T> callback) {
        this.dataType = dataType;
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResult(Exception e, AsyncHttpResponse response, JSONObject result, Object requestTag, Object requestExtra) {
        if (callback == null) {
            return;
        }
        if (e != null) {
            callback.onFailure(e, response, ResponseCallback.ERROR_NETWORK, e.getMessage(), null, null);
            return;
        }
        if (result == null) {
            callback.onFailure(null, response, ResponseCallback.ERROR_SYSTEM, null, null, null);
            return;
        }
        int code = result.optInt("Code", -1);
        String msg = result.optString("Msg");
        if (code != 0) {
            int status = code == CODE_SESSION_INVALID ? ResponseCallback.ERROR_SESSION : ResponseCallback.ERROR_SERVER;
            callback.onFailure(null, response, status, msg, String.valueOf(code), result.toString());
            return;
        }
        Object data = result.opt("Data");
        T value;
        try {
            if (dataType == null || dataType == Void.class || data == null || data == JSONObject.NULL) {
                value = null;
            } else if (dataType == JSONObject.class || dataType == JSONArray.class || dataType == Object.class) {
                value = (T) data;
            } else if (dataType == String.class) {
                value = (T) String.valueOf(data);
            } else {
                value = JSON.parseObject(data.toString(), dataType);
            }
        } catch (Exception parseError) {
            callback.onFailure(parseError, response, ResponseCallback.ERROR_SYSTEM, parseError.getMessage(), null, result.toString());
            return;
        }
        callback.onSuccess(null, response, ResponseCallback.OK, value, String.valueOf(code), msg);
    }
}
