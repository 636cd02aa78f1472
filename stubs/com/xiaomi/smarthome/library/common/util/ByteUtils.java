// Stand-in for the Xiaomi SDK's byte helpers, with the members its callers use.
package com.xiaomi.smarthome.library.common.util;

public class ByteUtils {
    public static final byte[] EMPTY_BYTES = new byte[0];

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    public static String toHex(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    public static byte[] fromHex(String hex) {
        if (hex == null) return EMPTY_BYTES;
        hex = hex.trim();
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** The bytes before the first occurrence of stop (all of them when it does not occur). */
    public static byte[] truncateAt(byte[] bytes, byte stop) {
        if (bytes == null) return EMPTY_BYTES;
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == stop) {
                byte[] out = new byte[i];
                System.arraycopy(bytes, 0, out, 0, i);
                return out;
            }
        }
        return bytes;
    }
}
