// Small working replacement for the NoHttp library (com.yanzhenjie.nohttp), which no registry
// serves here, under the names the SDK calls: NoHttp is the factory of queues and requests.
package com.yanzhenjie.nohttp;

import android.graphics.Bitmap;

import com.yanzhenjie.nohttp.rest.ImageRequest;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.StringRequest;

public class NoHttp {

    /** A request queue served by that many worker threads. */
    public static RequestQueue newRequestQueue(int threads) {
        return new RequestQueue(threads);
    }

    /** A request whose body is read as a String. */
    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new StringRequest(url, method);
    }

    /** A GET request whose body is decoded as a Bitmap. */
    public static Request<Bitmap> createImageRequest(String url) {
        return new ImageRequest(url);
    }
}
