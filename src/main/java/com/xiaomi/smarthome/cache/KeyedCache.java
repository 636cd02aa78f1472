/*
 * Keeps one CacheEntry per upper-cased key in a HashMap and creates it on first lookup.
 * SingletonHolder exposes one shared instance.
 */
package com.xiaomi.smarthome.cache;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class KeyedCache {
    public Map<String, CacheEntry> entries = new HashMap();

    public KeyedCache() {
    }

    public CacheEntry getOrCreate(String did) {
        // Empty or null keys get a fresh entry that is never stored, so repeated calls return
        // different objects.
        if(TextUtils.isEmpty(did)) {
            return new CacheEntry();
        } else {
            // Upper-casing makes ab and AB share one entry.
            did = did.toUpperCase();
            CacheEntry entry = this.entries.get(did);
            if(entry == null) {
                entry = new CacheEntry(did);
                this.entries.put(did, entry);
            }

            return entry;
        }
    }

    public static final class SingletonHolder {
        public static final KeyedCache instance = new KeyedCache();
    }
}
