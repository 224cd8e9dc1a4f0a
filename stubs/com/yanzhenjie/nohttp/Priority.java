// Small working replacement for the NoHttp library (com.yanzhenjie.nohttp): the order in which a
// queue serves waiting requests, highest first.
package com.yanzhenjie.nohttp;

public enum Priority {
    LOW, DEFAULT, HIGHEST
}
