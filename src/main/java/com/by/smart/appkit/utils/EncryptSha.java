/*
 * Hashes the UTF-8 bytes of a string with SHA-256 and returns the digest as 64 lower-case hex
 * characters.
 */
package com.by.smart.appkit.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA digests as lower-case hex.
 */
public class EncryptSha {

    public static String SHA256(String strText) {
        return sha(strText, "SHA-256");
    }

    private static String sha(String strText, String type) {
        // Null or empty input gives "" rather than the digest of no bytes, as does a missing
        // algorithm.
        if (strText == null || strText.length() == 0) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance(type);
            byte[] bytes = digest.digest(strText.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                String hex = Integer.toHexString(b & 0xFF);
                // toHexString drops leading zeros, so byte 0x0A gives "a" and needs this padding
                // to become "0a".
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
