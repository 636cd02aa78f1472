// Stand-in for the Xiaomi SDK's SecurityCache: holds the key store BleCacheUtils opens at start.
package com.xiaomi.smarthome.cache;

import com.xiaomi.smarthome.cache.keystore.SecureKeyStore;

public class SecurityCache {
    public volatile boolean initialized;
    public SecureKeyStore keyStore;
    public String keyStoreConfig = "ble_security";
    public int keyStoreOptions = 0;

    public static class Holder {
        public static final SecurityCache instance = new SecurityCache();
    }
}
