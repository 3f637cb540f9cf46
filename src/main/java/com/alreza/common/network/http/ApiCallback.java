package com.alreza.common.network.http;

/** A {@link ResponseCallback} of the account calls. */
public abstract class ApiCallback<T> extends ResponseCallback<T> {
}
