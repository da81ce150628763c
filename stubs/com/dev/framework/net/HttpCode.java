package com.dev.framework.net;

/**
 * Stand-in for the host app's network framework (it can't be had here): the failure of a request.
 */
public class HttpCode {
    public final int code;

    public HttpCode(int code) {
        this.code = code;
    }
}
