// Small working replacement for the NoHttp library (com.yanzhenjie.nohttp): the listener of a
// queued request, called on the main thread.
package com.yanzhenjie.nohttp.rest;

public interface c<T> {
    /** The request started. */
    void a(int what);

    /** A response arrived, whatever its HTTP code. */
    void a(int what, h<T> response);

    /** No response arrived (connection or I/O failure). */
    void b(int what, h<T> response);

    /** The request ended, after a(int, h) or b(int, h). */
    void b(int what);
}
