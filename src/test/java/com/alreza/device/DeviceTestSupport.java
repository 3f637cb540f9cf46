package com.alreza.device;

import static org.junit.Assert.fail;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.stubserver.ApiServer;
import com.alreza.xiaojian.TestSupport;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

/** What the device screens' tests share: a device bound to the signed-in user, and a device's own calls. */
public final class DeviceTestSupport {
    private DeviceTestSupport() {
    }

    /** Binds the device (its IMEI) to a new group of the signed-in user, through the app's API client; gives its id. */
    public static String bindDevice(String name, String imei) throws Exception {
        ApiClient api = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        JSONObject group = call(api, "group/add", "GName", "Family");
        return call(api, "group/addMember", "GID", group.getString("GID"), "Name", name, "IMEI", imei).getString("UID");
    }

    /** Calls the API server as the app does and gives Data. */
    public static JSONObject call(ApiClient api, String path, Object... params) throws Exception {
        return post(api, path, JSONObject.class, params);
    }

    /** Calls the API server as the app does and gives Data, a list. */
    public static JSONArray callList(ApiClient api, String path, Object... params) throws Exception {
        return post(api, path, JSONArray.class, params);
    }

    public static <T> T post(ApiClient api, String path, Class<T> type, Object... params) throws Exception {
        AtomicReference<T> data = new AtomicReference<>();
        api.post(path, type, new ResponseCallback<T>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int status, T value, String msgId, String msg) {
                data.set(value);
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int status, String errorMsg, String errorCode, String raw) {
                fail(errorMsg);
            }
        }, params);
        TestSupport.waitFor(() -> data.get() != null);
        return data.get();
    }

    /** A device's own call to the API server (form fields, already encoded); gives the answer. */
    public static JSONObject deviceCall(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiServer.shared().getBaseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }
}
