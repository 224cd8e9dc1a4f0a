// Small working replacement for the NoHttp library (com.yanzhenjie.nohttp): a GET request whose
// body is decoded as a Bitmap (null when it is no image).
package com.yanzhenjie.nohttp.rest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yanzhenjie.nohttp.RequestMethod;

public class ImageRequest extends Request<Bitmap> {

    public ImageRequest(String url) {
        super(url, RequestMethod.GET);
    }

    @Override
    protected Bitmap parse(byte[] body) {
        return body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
    }
}
