// Small working replacement for the NoHttp library (com.yanzhenjie.nohttp): the listener of a
// queued request, called on the main thread.
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {
    /** The request started. */
    void onStart(int what);

    /** A response arrived, whatever its HTTP code. */
    void onSucceed(int what, Response<T> response);

    /** No response arrived (connection or I/O failure). */
    void onFailed(int what, Response<T> response);

    /** The request ended, after onSucceed or onFailed. */
    void onFinish(int what);
}
