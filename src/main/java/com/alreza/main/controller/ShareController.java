package com.alreza.main.controller;

import android.content.Context;
import android.util.Base64;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.main.model.imageLoc.ImageLocModel;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Image location: uploads a picture and asks for its share, whose page records where it is opened. */
public class ShareController {
    private static ShareController instance;
    private final ApiClient apiClient;

    public static synchronized ShareController getInstance(Context context) {
        if (instance == null) {
            instance = new ShareController(context.getApplicationContext());
        }
        return instance;
    }

    private ShareController(Context context) {
        apiClient = ApiClient.getInstance(context);
    }

    /** Uploads the picture at the path; Data's FileID names it. */
    public void uploadImage(String path, ResponseCallback<JSONObject> callback) {
        byte[] image;
        try {
            image = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            callback.onFailure(e, null, ResponseCallback.ERROR_SYSTEM, e.getMessage(), null, null);
            return;
        }
        apiClient.post("imageLoc/upload", JSONObject.class, callback, "Img", Base64.encodeToString(image, Base64.NO_WRAP));
    }

    /** The share of an uploaded picture (FileID): its page, title, text and picture. */
    public void requestImageShare(String fileId, ResponseCallback<ImageLocModel> callback) {
        apiClient.post("imageLoc/share", ImageLocModel.class, callback, "FileID", fileId);
    }
}
