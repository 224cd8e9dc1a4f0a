// Small working replacement for the NoHttp library (com.yanzhenjie.nohttp): a request, with its
// URL, method, headers, parameters (query on GET, form body on POST), tag and priority.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Priority;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Request<T> {
    private final String url;
    final RequestMethod method;
    final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();
    private Object tag;
    Priority priority = Priority.DEFAULT;

    protected Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    /** Sets a header. */
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /** Tags the request. */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** The URL as given. */
    public String url() {
        return url;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    /** Adds a parameter. */
    public void add(String name, String value) {
        params.put(name, value);
    }

    /** Adds every parameter of the map. */
    public void add(Map<String, String> values) {
        params.putAll(values);
    }

    /** The parameters, form-encoded. */
    String encodedParams() throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return form.toString();
    }

    /** Turns the body bytes (null when there was none) into the response body. */
    protected abstract T parse(byte[] body);
}
