// Small working replacement for the NoHttp library (com.yanzhenjie.nohttp): a response, with its
// HTTP code in getHeaders().getResponseCode() and its body in get().
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

public class Response<T> {
    private final Headers headers;
    private final T body;

    Response(int responseCode, T body) {
        this.headers = new Headers(responseCode);
        this.body = body;
    }

    public Headers getHeaders() {
        return headers;
    }

    public T get() {
        return body;
    }
}
