package com.melretec.ossdk.agent.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Encodes request data with a key the server shares: the UTF-8 bytes are XORed with the key's,
 * repeated, then Base64-encoded without line breaks.
 */
public class KeyedBase64Encoder {

    public static String encodeWithKey(String data, String key) throws UnsupportedEncodingException {
        byte[] bytes = data.getBytes("UTF-8");
        byte[] keyBytes = key.getBytes("UTF-8");
        // Example: data 'a' (0x61) with key "b" (0x62) gives 0x03. Running the same XOR again with
        // the same key restores the data.
        for (int i = 0; i < bytes.length; i++) {
            // With an empty key, i % 0 throws ArithmeticException for any non-empty data.
            bytes[i] ^= keyBytes[i % keyBytes.length];
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
