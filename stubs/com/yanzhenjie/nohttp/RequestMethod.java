// Small working replacement for the NoHttp library (com.yanzhenjie.nohttp): the HTTP methods the
// SDK uses.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST
}
