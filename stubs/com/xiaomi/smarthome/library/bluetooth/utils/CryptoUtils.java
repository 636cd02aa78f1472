// Stand-in for the Xiaomi SDK's CryptoUtils: the AES key spec and IV that AesCipher uses.
package com.xiaomi.smarthome.library.bluetooth.utils;

import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    public static final byte[] IV = new byte[16];

    public static SecretKeySpec getKeySpec(String key) {
        return getKeySpec(key.getBytes());
    }

    public static SecretKeySpec getKeySpec(byte[] key) {
        byte[] k = new byte[16];
        System.arraycopy(key, 0, k, 0, Math.min(16, key.length));
        return new SecretKeySpec(k, "AES");
    }
}
