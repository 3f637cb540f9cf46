/*
 * Process-wide HTTP gateway over the library's default AsyncHttpClient. Callers pass a
 * RequestConfig, and the engine builds a GET or POST and applies the timeout, debug logging, the
 * stored cookie and per-request headers. It then runs the request with a parser and wraps the
 * caller's callback in CallbackAdapter. Parsers are created once in the constructor and looked up
 * by ResponseParser. Outside debug mode, the constructor installs a trust store built from a
 * bundled asset certificate, plus a hostname check, on the shared client's SSL middleware.
 */
package com.alreza.common.network.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.parser.AsyncParser;
import com.koushikdutta.async.parser.ByteBufferListParser;
import com.koushikdutta.async.parser.StringParser;
import com.koushikdutta.async.util.Charsets;
import com.alreza.common.AppRecord;
import com.alreza.common.storage.CookieStore;
import com.alreza.common.network.http.CallbackAdapter;
import com.alreza.common.network.http.ResultCallback;
import com.alreza.common.network.parser.JsonListParser;
import com.alreza.common.network.parser.JsonNullParser;
import com.alreza.common.network.parser.JsonSimpleParser;
import com.alreza.common.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

/**
 * 网络请求引擎
 */
public class NetworkEngine {
    private static NetworkEngine instance;

    /**
     * Double-checked locking: the unsynchronized fast path returns an existing instance, and the
     * recheck inside the lock stops two threads from both constructing one. Only the Context from
     * the first successful call is used, for the cookie store and asset loading.
     */
    public static NetworkEngine getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            synchronized (NetworkEngine.class) {
                if (instance == null) {
                    instance = new NetworkEngine(context);
                }
            }
            return instance;
        }
    }

    private AsyncHttpClient client;
    private CookieStore cookieStore;
    /**
     * Keyed by enum constant, so each parser object is shared by every request that asks for that
     * type.
     */
    private Map<ResponseParser, AsyncParser> parsers;

    private NetworkEngine(Context context) {
        cookieStore = CookieStore.getInstance(context);
        parsers = new HashMap<>();
        parsers.put(ResponseParser.JsonSimpleParser, new JsonSimpleParser());
        parsers.put(ResponseParser.JsonListParser, new JsonListParser());
        parsers.put(ResponseParser.JsonNullParser, new JsonNullParser());
        parsers.put(ResponseParser.StringParser, new StringParser(Charsets.UTF_8));
        parsers.put(ResponseParser.ByteBufferListParser, new ByteBufferListParser());

        // This is the library's static shared client, so the SSL settings applied below reach
        // every user of getDefaultInstance in the process.
        this.client = AsyncHttpClient.getDefaultInstance();
        // Outside debug mode, trust only the bundled certificate
        if (AppRecord.debugMode == false) {
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open("1_app.alreza.com_bundle.crt");
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null, null) creates an empty keystore, so the bundled certificate becomes
                // its only trusted entry.
                trustStore.load(null, null);
                Certificate cer = CertificateFactory.getInstance("X.509").generateCertificate(inputStream);
                trustStore.setCertificateEntry("trust", cer);

                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A trust manager built from this store accepts only chains that lead back to the
                // bundled certificate.
                trustManagerFactory.init(trustStore);

                client.getSSLSocketMiddleware().setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        return s.startsWith("app.vendor.example");
                    }
                });
                client.getSSLSocketMiddleware().setTrustManagers(trustManagerFactory.getTrustManagers());
            } catch (Exception e) {
                // A failure while opening, parsing or installing the certificate is only printed.
                // Construction still completes, and any SSL setting not yet applied stays at the
                // client's default.
                e.printStackTrace();
            } finally {
                // Closed in finally so the asset stream is released whether or not the certificate
                // load succeeded.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Every constant is registered in the constructor, so only a null type reaches the throw. The
     * throw makes that fail at once rather than handing a null parser to the client.
     */
    public AsyncParser getParser(ResponseParser type) {
        AsyncParser asyncParser = parsers.get(type);
        if (asyncParser == null) {
            throw new NullPointerException("AsyncParser not find, is Null");
        }
        return asyncParser;
    }

    /**
     * 执行http请求
     */
    public <T> SimpleFuture<T> executeRequest(RequestConfig requestConfig, AsyncParser<T> parser, ResultCallback<T> callback) {
        // Returns null, without ever invoking the callback, when createRequest does not recognise
        // the method code. Callers must check for that.
        AsyncHttpRequest httpRequest = createRequest(requestConfig);
        if (httpRequest == null) {
            return null;
        }

        httpRequest.setTimeout(requestConfig.getTimeout());
        httpRequest.setLogging(requestConfig.getLogTag(), Log.DEBUG);
        applyHeaders(httpRequest, requestConfig);
        // CallbackAdapter wraps the caller's callback together with the config's request tag and
        // extra. The parser passed in decides the result type T.
        return client.execute(httpRequest, parser, new CallbackAdapter<T>(callback, requestConfig.getRequestTag(), requestConfig.getRequestExtra()));
    }

    /**
     * 下载文件
     */
    public Future<File> downloadFile(RequestConfig requestConfig, String path, AsyncHttpClient.FileCallback callback) {
        // Same build steps as executeRequest, but the response body is written to path instead of
        // being parsed.
        AsyncHttpRequest httpRequest = createRequest(requestConfig);
        if (httpRequest == null) {
            return null;
        }
        httpRequest.setTimeout(requestConfig.getTimeout());
        httpRequest.setLogging(requestConfig.getLogTag(), Log.DEBUG);
        applyHeaders(httpRequest, requestConfig);
        return client.executeFile(httpRequest, path, callback);
    }

    public Future<File> downloadFileInsecure(RequestConfig requestConfig, String path, AsyncHttpClient.FileCallback callback) {
        AsyncHttpRequest httpRequest = createRequest(requestConfig);
        if (httpRequest == null) {
            return null;
        }
        httpRequest.setTimeout(requestConfig.getTimeout());
        httpRequest.setLogging(requestConfig.getLogTag(), Log.DEBUG);
        applyHeaders(httpRequest, requestConfig);
        // This uses a new client on the default AsyncServer instead of the shared field. The trust
        // managers and hostname verifier set in the constructor are therefore not applied to this
        // download.
        AsyncHttpClient client = new AsyncHttpClient(AsyncServer.getDefault());
        return client.executeFile(httpRequest, path, callback);
    }

    private AsyncHttpRequest createRequest(final RequestConfig requestConfig) {
        // Method code 1 builds a GET whose URL includes the query string. RequestConfig.POST
        // builds a POST to the bare URL with getBody as its body. Any other code yields null.
        switch (requestConfig.getMethod()) {
            case 1: {
                return new AsyncHttpGet(requestConfig.getUrlWithQuery());
            }
            case RequestConfig.POST: {
                AsyncHttpPost httpPost = new AsyncHttpPost(requestConfig.getUrl());
                httpPost.setBody(requestConfig.getBody());
                return httpPost;
            }
            default:
                return null;
        }
    }

    private void applyHeaders(AsyncHttpRequest httpRequest, RequestConfig requestConfig) {
        String cookie = cookieStore.getCookie();
        // The log records only whether a cookie exists, never its value.
        LogUtils.debug("NetworkEngine", "cookie:" + (TextUtils.isEmpty(cookie) ? "none" : "set"));
        if (!TextUtils.isEmpty(cookie)) {
            // The stored value is sent as a single cookie under a fixed name. setHeader replaces
            // rather than appends, so a Cookie entry in the config headers, applied next,
            // overrides it.
            httpRequest.setHeader("Cookie", String.format("%s=%s", "myDB", cookie));
        }
        HashMap<String, String> headers = requestConfig.getHeaders();
        // getHeaders must not return null, or this throws NullPointerException. An empty map
        // simply adds nothing.
        if (headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpRequest.setHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Selects which shared parser instance getParser returns.
     */
    public enum ResponseParser {
        JsonSimpleParser(0),
        JsonListParser(1),
        JsonNullParser(2),
        StringParser(3),
        ByteBufferListParser(4);
        int type = 0;

        ResponseParser(int type) {
        }

    }
}
