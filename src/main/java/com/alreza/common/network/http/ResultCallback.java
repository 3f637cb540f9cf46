package com.alreza.common.network.http;

import com.koushikdutta.async.http.AsyncHttpResponse;

/** What the network engine hands a finished request to, on the main thread. */
public interface ResultCallback<T> {
    void onResult(Exception e, AsyncHttpResponse response, T result, Object requestTag, Object requestExtra);
}
