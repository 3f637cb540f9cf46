package com.alreza.common.db;

/** Hands the result of a database read to its caller. */
public interface DbCallback<T> {
    void onResult(T result);
}
