/*
 * String helpers: blank checks, lower-case hex MD5 digests, random hex strings, and query-string
 * parsing with Android's Uri.
 */
package org.tellevo.ads.common.utils;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StringUtils {

    /**
     * Indexed by a 4-bit value, so index 10 maps to 'a'.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private StringUtils() {
    }

    public static boolean isBlank(String str) {
        // Whitespace-only input counts as blank; for example "  " gives true.
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; "" for null.
     */
    public static String encryptMD5(String str) {
        if (str == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask drops the sign bits that the shift carries in. For example, byte 0xA5
                // (-91) gives high nibble 0xA and low nibble 5, written as "a5". The 16 digest
                // bytes give 32 characters.
                sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
            }
            return sb.toString();
        } catch (Exception e) {
            // A failure returns "", the same as a null input, so callers cannot tell the two
            // apart.
            return "";
        }
    }

    public static String getRandomHEXValue(int length) {
        SecureRandom random = new SecureRandom();
        // Each character is drawn uniformly from the 16 hex digits. A length of 0 gives "", and a
        // negative length makes the StringBuilder constructor throw.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(HEX[random.nextInt(16)]);
        }
        return sb.toString();
    }

    /**
     * The decoded query parameters of a url, in order, in a map the caller may change.
     */
    public static Map<String, Object> loadUriQuery(String url) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (isBlank(url)) {
            return map;
        }
        Uri uri = Uri.parse(url);
        // An opaque url, such as one with a scheme and no "//", has no parseable query, and Uri's
        // query methods throw on it, so an empty map is returned.
        if (uri.isOpaque()) {
            return map;
        }
        for (String name : uri.getQueryParameterNames()) {
            // Names come in order of first appearance. A name that repeats keeps only its first
            // value, which is already decoded.
            map.put(name, uri.getQueryParameter(name));
        }
        return map;
    }
}
