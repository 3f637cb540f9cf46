package com.alreza.common.network.core;

import android.net.Uri;

import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.body.AsyncHttpRequestBody;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** One HTTP request as the API classes describe it: method, address, parameters and headers. */
public class RequestConfig {
    public static final int POST = 2;

    private final int method;
    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final HashMap<String, String> headers = new HashMap<>();
    private int timeout = 30000;
    private String logTag = "NetworkEngine";
    private Object requestTag;
    private Object requestExtra;

    public RequestConfig(int method, String url) {
        this.method = method;
        this.url = url;
    }

    /** A request to the path under the base address; secure: whether it goes only over the bundled certificate (the engine decides that itself). */
    public RequestConfig(String baseUrl, String path, int method, boolean secure) {
        this(method, baseUrl + path);
    }

    public RequestConfig param(String name, Object value) {
        if (value != null) {
            params.put(name, String.valueOf(value));
        }
        return this;
    }

    public RequestConfig setRequestTag(Object requestTag) {
        this.requestTag = requestTag;
        return this;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlWithQuery() {
        Uri.Builder builder = Uri.parse(getUrl()).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    public AsyncHttpRequestBody getBody() {
        Multimap form = new Multimap();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        return new UrlEncodedFormBody(form);
    }

    public int getTimeout() {
        return timeout;
    }

    public String getLogTag() {
        return logTag;
    }

    public Object getRequestTag() {
        return requestTag;
    }

    public Object getRequestExtra() {
        return requestExtra;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }
}
