package com.alreza.common.network.parser;

import java.lang.reflect.Type;

/** A body whose content does not matter: only that the call completed. */
public class JsonNullParser extends JsonAsyncParser<Void> {
    @Override
    protected Void convert(String text) {
        return null;
    }

    @Override
    public Type getType() {
        return Void.class;
    }
}
