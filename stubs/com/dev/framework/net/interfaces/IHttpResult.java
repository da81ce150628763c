package com.dev.framework.net.interfaces;

import com.dev.framework.net.HttpCode;

/**
 * Stand-in for the host app's network framework (it can't be had here): a request's result.
 */
public interface IHttpResult<T> {
    void onSuccess(T result);

    void onFailed(HttpCode httpCode);
}
