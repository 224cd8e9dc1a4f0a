package com.melretec.ossdk.agent.util;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request parameter helpers: form encoding, the request sign and the password hash.
 */
public class MapEncoder {

    /**
     * "k1=v1&k2=v2" in the map's order, values URL-encoded; a null value is sent empty.
     */
    public static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        // Iterates in the map's own order. Use a LinkedHashMap when order matters.
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            String value = param.getValue() == null ? "" : param.getValue();
            // Keys go in as they are. Only values are URL-encoded, so "a b" becomes "a+b".
            form.append(param.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return form.toString();
    }

    /**
     * MD5 (lower-case hex) of the parameters sorted by key as "k1=v1&k2=v2", followed by the salt.
     */
    public static String sign(Map<String, String> params, String salt) {
        StringBuilder text = new StringBuilder();
        // TreeMap sorts by key and throws on a null key. For example, {b=2, a=1} with salt "s"
        // hashes "a=1&b=2s".
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            // Unlike in encode, values are not URL-encoded here.
            text.append(param.getKey()).append('=').append(param.getValue() == null ? "" : param.getValue());
        }
        return md5(text.append(salt).toString());
    }

    /**
     * Passwords travel only as their MD5 (lower-case hex).
     */
    public static String encodePassword(String password) {
        return md5(password);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, ...) keeps the digest positive, and %032x restores leading zeros, so
            // the result is always 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Java requires every platform to provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
