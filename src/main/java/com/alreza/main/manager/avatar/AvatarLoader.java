package com.alreza.main.manager.avatar;

import android.content.Context;
import android.util.Base64;
import android.widget.ImageView;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.group.ImageController;
import com.alreza.common.manager.DataManager;
import com.alreza.common.network.http.ApiCallback;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Loads a user's avatar by its picture id (its address) into a view, and uploads the user's own avatar. */
public class AvatarLoader {
    /** Who is told of the user's avatar changing; the same for every loader. */
    private static final List<AvatarStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Context context;

    private AvatarLoader(Context context) {
        this.context = context;
    }

    public static AvatarLoader getInstance(Context context) {
        return new AvatarLoader(context);
    }

    public void loadAvatar(String imgId, ImageView imageView) {
        ImageController.getInstance(context).loadImage(imgId, imageView);
    }

    public void load(String url, ImageView imageView) {
        loadAvatar(url, imageView);
    }

    public void display(String imgId, ImageView imageView) {
        loadAvatar(imgId, imageView);
    }

    /** Shows an image of the app's own. */
    public void display(int resId, ImageView imageView) {
        imageView.setImageResource(resId);
    }

    public void addListener(AvatarStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AvatarStateListener listener) {
        listeners.remove(listener);
    }

    /** Uploads the picture as the user's avatar; on success its address is kept and the listeners told (state 2). */
    public void upload(byte[] picture, ApiCallback<JSONObject> callback) {
        notifyListeners(1, null);
        ApiClient.getInstance(context).post("user/avatar", JSONObject.class, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int status, JSONObject data, String msgId, String msg) {
                String url = data == null ? "" : data.optString("ImgID");
                DataManager.getInstance(context).setAvatarUrl(url);
                notifyListeners(2, url);
                callback.onSuccess(e, response, status, data, msgId, msg);
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int status, String errorMsg, String errorCode, String rawResponse) {
                callback.onFailure(e, response, status, errorMsg, errorCode, rawResponse);
            }
        }, "Img", Base64.encodeToString(picture, Base64.NO_WRAP));
    }

    private static void notifyListeners(int state, String url) {
        for (AvatarStateListener listener : listeners) {
            listener.onStateChanged(state, url);
        }
    }
}
