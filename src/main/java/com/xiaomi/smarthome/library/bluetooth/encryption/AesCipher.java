/*
 * Encrypts and decrypts strings with AES/CBC/PKCS7 and carries the ciphertext as Base64 without
 * line breaks (flag 2 is NO_WRAP). Both directions build the key from the key string and reuse the
 * IV from CryptoUtils, so a value decrypts back only under the same key string.
 */
package com.xiaomi.smarthome.library.bluetooth.encryption;

import android.util.Base64;

import com.xiaomi.smarthome.library.bluetooth.utils.CryptoUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher implements StringCipher {
    @Override
    public String decrypt(String key, String param) {
        String out = param;

        try {
            SecretKeySpec keySpec = CryptoUtils.getKeySpec(key);
            byte[] decoded = Base64.decode(out, 2);
            byte[] iv = CryptoUtils.IV;
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(2, keySpec, new IvParameterSpec(iv));
            byte[] decrypted = cipher.doFinal(decoded);
            return new String(decrypted, "UTF-8");
        } catch (Throwable e) {
            // Any failure, such as bad Base64, a wrong key or bad padding, returns the input
            // unchanged, so callers get no error signal.
            return out;
        }
    }

    @Override
    public String encrypt(String key, String param) {
        try {
            SecretKeySpec keySpec = CryptoUtils.getKeySpec(key);
            byte[] iv = CryptoUtils.IV;
            byte[] plain = param.getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(1, keySpec, new IvParameterSpec(iv));
            return Base64.encodeToString(cipher.doFinal(plain), 2);
        } catch (Throwable e) {
            // On failure the plain input comes back unencrypted; a null param throws inside the
            // try, so null is returned.
            return param;
        }
    }
}
