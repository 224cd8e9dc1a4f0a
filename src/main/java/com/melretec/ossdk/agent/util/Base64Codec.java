package com.melretec.ossdk.agent.util;

import android.util.Base64;

/**
 * Base64 without line breaks, for objects kept in preferences.
 */
public class Base64Codec {

    public static byte[] decode(String text) {
        // Uses the same flag as encode, so stored text round-trips unchanged.
        return Base64.decode(text, Base64.NO_WRAP);
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
