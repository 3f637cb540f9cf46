package com.alreza.common.network.http;

import com.koushikdutta.async.http.AsyncHttpResponse;

/**
 * For the screens that read a server refusal in onSuccess: status -1 (ERROR_SERVER), no data, the server's
 * message in the answer's "err" header (URL-encoded). The refusal is handed to the callback's onSuccess in that
 * form; every other answer goes on as it came.
 */
public class RefusalCallback<T> extends ResponseCallback<T> {
    private final ResponseCallback<T> callback;

    public RefusalCallback(ResponseCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Exception e, AsyncHttpResponse response, int status, T data, String msgId, String msg) {
        callback.onSuccess(e, response, status, data, msgId, msg);
    }

    @Override
    public void onFailure(Exception e, AsyncHttpResponse response, int status, String errorMsg, String errorCode, String rawResponse) {
        if (e == null && status == ERROR_SERVER && response != null && response.headers().get("err") != null) {
            callback.onSuccess(null, response, status, null, errorCode, errorMsg);
        } else {
            callback.onFailure(e, response, status, errorMsg, errorCode, rawResponse);
        }
    }
}
