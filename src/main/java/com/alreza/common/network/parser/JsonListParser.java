package com.alreza.common.network.parser;

import org.json.JSONArray;

import java.lang.reflect.Type;

/** A JSON array body. */
public class JsonListParser extends JsonAsyncParser<JSONArray> {
    @Override
    protected JSONArray convert(String text) throws Exception {
        return new JSONArray(text);
    }

    @Override
    public Type getType() {
        return JSONArray.class;
    }
}
