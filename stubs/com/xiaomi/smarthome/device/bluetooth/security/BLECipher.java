// Stand-in for the Xiaomi SDK's BLE cipher: RC4 over the session key (a stream cipher, so the same
// operation encrypts and decrypts).
package com.xiaomi.smarthome.device.bluetooth.security;

public class BLECipher {
    public static byte[] encrypt(byte[] key, byte[] data) {
        if (key == null || key.length == 0 || data == null) return data;
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) s[i] = i;
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }

    public static byte[] decrypt(byte[] key, byte[] data) {
        return encrypt(key, data);
    }
}
