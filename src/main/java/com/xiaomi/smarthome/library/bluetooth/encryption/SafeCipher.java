/*
 * Wraps an AES string cipher so that an empty or null value maps to "" without reaching the
 * cipher. It also holds one shared instance, created when CipherHolder is first loaded.
 */
package com.xiaomi.smarthome.library.bluetooth.encryption;

import android.text.TextUtils;

public final class SafeCipher implements StringCipher {
   public StringCipher cipher = new AesCipher();

   @Override
   public String decrypt(String key, String param) {
      return TextUtils.isEmpty(param) ? "" : cipher.decrypt(key, param);
   }

   @Override
   public String encrypt(String key, String param) {
      return TextUtils.isEmpty(param) ? "" : cipher.encrypt(key, param);
   }

   /**
    * Example: "ab" gives "token.key.ab"; null or "" gives "token.key.0".
    */
   public final String buildTokenKey(String shortId) {
      return String.format("%s.%s", "token.key", TextUtils.isEmpty(shortId) ? "0" : shortId);
   }


   public static class CipherHolder {
      public static SafeCipher instance;

      static {
         CipherHolder.instance = new SafeCipher();
      }
   }
}
