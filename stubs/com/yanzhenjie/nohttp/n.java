// Small working replacement for the NoHttp library (com.yanzhenjie.nohttp), which no registry
// serves here, under the names the SDK calls: n is the factory of queues and requests.
package com.yanzhenjie.nohttp;

import android.graphics.Bitmap;

import com.yanzhenjie.nohttp.rest.ImageRequest;
import com.yanzhenjie.nohttp.rest.d;
import com.yanzhenjie.nohttp.rest.g;
import com.yanzhenjie.nohttp.rest.k;

public class n {

    /** A request queue served by that many worker threads. */
    public static g a(int threads) {
        return new g(threads);
    }

    /** A request whose body is read as a String. */
    public static d<String> a(String url, RequestMethod method) {
        return new k(url, method);
    }

    /** A GET request whose body is decoded as a Bitmap. */
    public static d<Bitmap> a(String url) {
        return new ImageRequest(url);
    }
}
