/*
 * Returns the 32-character lowercase hex MD5 of a byte array.
 */
package com.tm.sdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {

    /** MD5 of the bytes as lowercase hex. */
    public static String hash(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Masking to 0–255 stops negative bytes from printing as ffffff..; e.g. 0x0a
                // prints as "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
