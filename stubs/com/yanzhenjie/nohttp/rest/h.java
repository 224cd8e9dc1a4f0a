// Small working replacement for the NoHttp library (com.yanzhenjie.nohttp): a response, with its
// HTTP code in b().n() and its body in c().
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

public class h<T> {
    private final Headers headers;
    private final T body;

    h(int responseCode, T body) {
        this.headers = new Headers(responseCode);
        this.body = body;
    }

    public Headers b() {
        return headers;
    }

    public T c() {
        return body;
    }
}
