package com.alreza.common.network.parser;

import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.DataSink;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.parser.AsyncParser;
import com.koushikdutta.async.parser.StringParser;
import com.koushikdutta.async.util.Charsets;

/** Reads a response body as UTF-8 text and converts it; the JSON parsers differ only in the conversion. */
public abstract class JsonAsyncParser<T> implements AsyncParser<T> {

    protected abstract T convert(String text) throws Exception;

    @Override
    public Future<T> parse(DataEmitter emitter) {
        return new StringParser(Charsets.UTF_8).parse(emitter).thenConvert(this::convert);
    }

    @Override
    public void write(DataSink sink, T value, CompletedCallback completed) {
        new StringParser(Charsets.UTF_8).write(sink, value == null ? "" : value.toString(), completed);
    }

    @Override
    public String getMime() {
        return "application/json";
    }
}
