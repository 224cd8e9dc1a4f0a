// Small working replacement for the NoHttp library (com.yanzhenjie.nohttp): a request whose body
// is read as UTF-8 text.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.nio.charset.StandardCharsets;

public class StringRequest extends Request<String> {

    public StringRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    protected String parse(byte[] body) {
        // Always decoded as UTF-8 here; NoHttp takes the charset from Content-Type.
        return body == null ? "" : new String(body, StandardCharsets.UTF_8);
    }
}
