// Small working replacement for the NoHttp library (com.yanzhenjie.nohttp): the status line of a
// response; getResponseCode() is the HTTP response code, 0 when no response arrived.
package com.yanzhenjie.nohttp;

public class Headers {
    private final int responseCode;

    public Headers(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
