package com.alreza.common.network.http;

import com.koushikdutta.async.http.AsyncHttpResponse;

/** A {@link ResponseCallback} of the account calls. */
public abstract class ApiCallback<T> extends ResponseCallback<T> {
    /** Told when the request starts; nothing to do by default. */
    public void onStart(AsyncHttpResponse response, String msgId, String msg) {
    }

    /** Told of the bytes sent or received so far; nothing to do by default. */
    public void onProgress(AsyncHttpResponse response, long current, long max, String msgId, String msg) {
    }

    /** Told when the request is done; nothing to do by default. */
    public void onComplete(AsyncHttpResponse response, String msgId, String msg) {
    }
}
