// Small working replacement for the NoHttp library (com.yanzhenjie.nohttp): a listener whose
// methods do nothing, for callers that override only some of them.
package com.yanzhenjie.nohttp.rest;

public class j<T> implements c<T> {
    @Override
    public void a(int what) {
    }

    @Override
    public void a(int what, h<T> response) {
    }

    @Override
    public void b(int what, h<T> response) {
    }

    @Override
    public void b(int what) {
    }
}
