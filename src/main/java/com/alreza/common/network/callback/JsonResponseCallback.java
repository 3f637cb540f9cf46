package com.alreza.common.network.callback;

import com.alreza.common.network.http.ResponseCallback;

import org.json.JSONObject;

/** The answer to an API call whose data is a JSON object: the network layer's {@link ResponseCallback} of a JSONObject. */
public abstract class JsonResponseCallback extends ResponseCallback<JSONObject> {
}
