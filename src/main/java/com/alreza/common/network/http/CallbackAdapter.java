package com.alreza.common.network.http;

import android.os.Handler;
import android.os.Looper;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.callback.RequestCallback;

/** Takes AndroidAsync's answer off its I/O thread and hands it to a {@link ResultCallback} on the main thread. */
public class CallbackAdapter<T> implements RequestCallback<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final ResultCallback<T> callback;
    private final Object requestTag;
    private final Object requestExtra;

    public CallbackAdapter(ResultCallback<T> callback, Object requestTag, Object requestExtra) {
        this.callback = callback;
        this.requestTag = requestTag;
        this.requestExtra = requestExtra;
    }

    @Override
    public void onConnect(AsyncHttpResponse response) {
    }

    @Override
    public void onProgress(AsyncHttpResponse response, long downloaded, long total) {
    }

    @Override
    public void onCompleted(Exception e, AsyncHttpResponse source, T result) {
        if (callback != null) {
            MAIN.post(() -> callback.onResult(e, source, result, requestTag, requestExtra));
        }
    }
}
