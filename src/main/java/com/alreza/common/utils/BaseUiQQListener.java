package com.alreza.common.utils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/** A QQ listener that hands a JSON answer to onSuccess and anything else to onFailure. */
public abstract class BaseUiQQListener implements IUiListener {

    public abstract void onSuccess(JSONObject response);

    public abstract void onFailure(String error);

    @Override
    public void onComplete(Object response) {
        if (response instanceof JSONObject && ((JSONObject) response).length() > 0) {
            onSuccess((JSONObject) response);
        } else {
            onFailure("empty response");
        }
    }

    @Override
    public void onError(UiError error) {
        LogUtils.info("BaseUiQQListener", "code:" + error.errorCode + " msg:" + error.errorMessage);
    }

    @Override
    public void onCancel() {
    }
}
