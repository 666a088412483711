/*
 * String helpers: an MD5 hex hash through HashUtils, AES encryption and decryption of UTF-8 text,
 * and URL query encoding. encrypt and decrypt both get a new Cipher from cipher() on every call,
 * so no cipher state is shared between threads. decrypt succeeds only with the key string that was
 * used to encrypt.
 */
package com.tm.sdk.utils;

import android.content.Context;
import android.util.Base64;

import com.common.log.Logger;

import java.net.URLEncoder;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the MD5 of the key string as the AES key; cipher text is Base64
 * (no wrap).
 */
public final class CryptoUtils {
    private static final String TAG = "CryptoUtils";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /** Checks once that the platform offers the cipher, so a missing one shows at start. */
    public static void init(Context context) {
        try {
            Cipher.getInstance(TRANSFORMATION);
        } catch (Exception e) {
            Logger.error(TAG, "cipher unavailable: " + e.getMessage());
        }
    }

    public static String hash(String text) {
        // String.valueOf turns null into the text "null", so hash(null) returns that word's hash
        // instead of throwing. The bytes use the platform default charset.
        return HashUtils.hash(String.valueOf(text).getBytes());
    }

    public static String encrypt(String key, String plain) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8")),
                Base64.NO_WRAP);
    }

    public static String decrypt(String key, String cipherText) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.NO_WRAP)),
                "UTF-8");
    }

    /** Makes the text safe in a URL query. */
    public static String encode(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // MD5 always yields 16 bytes, which makes an AES-128 key from a key string of any length.
        byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"));
        return cipher;
    }
}
