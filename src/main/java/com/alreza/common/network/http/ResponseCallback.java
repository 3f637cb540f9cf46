package com.alreza.common.network.http;

import com.koushikdutta.async.http.AsyncHttpResponse;

/**
 * The answer to one API call. Status 0 is success, with the call's data; on failure the status tells why:
 * -1 the server refused (its message), -2 the session is no longer valid, -100 no connection, -101 an
 * answer that could not be read.
 */
public abstract class ResponseCallback<T> {
    public static final int OK = 0;
    public static final int ERROR_SERVER = -1;
    public static final int ERROR_SESSION = -2;
    public static final int ERROR_NETWORK = -100;
    public static final int ERROR_SYSTEM = -101;

    /** Success; by default handed on to {@link #onResponse}, the name some callers override. */
    public void onSuccess(Exception e, AsyncHttpResponse response, int status, T data, String msgId, String msg) {
        onResponse(e, response, status, data, msgId, msg);
    }

    /** Failure; by default handed on to {@link #onError}, the name some callers override. */
    public void onFailure(Exception e, AsyncHttpResponse response, int status, String errorMsg, String errorCode, String rawResponse) {
        onError(e, response, status, errorMsg, errorCode, rawResponse);
    }

    /** Another name of {@link #onSuccess}; by default handed on to {@link #onResult}. */
    public void onResponse(Exception e, AsyncHttpResponse response, int status, T data, String msgId, String msg) {
        onResult(e, response, status, data, msgId, msg);
    }

    /** Another name of {@link #onSuccess}; by default handed on to {@link #handleResponse}. */
    public void onResult(Exception e, AsyncHttpResponse response, int status, T data, String msgId, String msg) {
        handleResponse(e, response, status, data, msgId, msg);
    }

    /** Another name of {@link #onSuccess}. */
    public void handleResponse(Exception e, AsyncHttpResponse response, int status, T data, String msgId, String msg) {
    }

    /** Another name of {@link #onFailure}. */
    public void onError(Exception e, AsyncHttpResponse response, int status, String errorMsg, String errorCode, String rawResponse) {
    }
}
