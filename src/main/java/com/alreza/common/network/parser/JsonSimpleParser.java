package com.alreza.common.network.parser;

import org.json.JSONObject;

import java.lang.reflect.Type;

/** A JSON object body. */
public class JsonSimpleParser extends JsonAsyncParser<JSONObject> {
    @Override
    protected JSONObject convert(String text) throws Exception {
        return new JSONObject(text);
    }

    @Override
    public Type getType() {
        return JSONObject.class;
    }
}
