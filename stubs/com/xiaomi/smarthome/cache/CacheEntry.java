// Stand-in for the Xiaomi SDK's per-device cache entry of KeyedCache: one string value per did.
package com.xiaomi.smarthome.cache;

public class CacheEntry {
    public String key;
    public volatile String value;
    public volatile String version;

    public CacheEntry() {
    }

    public CacheEntry(String key) {
        this.key = key;
    }

    public void set(String value) {
        this.value = value;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String get() {
        return value;
    }
}
