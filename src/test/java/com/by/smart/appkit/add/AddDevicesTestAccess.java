package com.by.smart.appkit.add;

import java.security.MessageDigest;

/** The MD5 of bytes, as the code files' MD5s are written (lower-case hex). */
final class AddDevicesTestAccess {
    private AddDevicesTestAccess() {
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
