/*
 * Contract for reversible string transforms driven by a key string.
 */
package com.xiaomi.smarthome.library.bluetooth.encryption;

public interface StringCipher {
   String decrypt(String key, String param);

   String encrypt(String key, String param);
}
