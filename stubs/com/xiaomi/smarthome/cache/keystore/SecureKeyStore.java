// Stand-in for the Xiaomi SDK's SecureKeyStore: a private SharedPreferences file for key material.
package com.xiaomi.smarthome.cache.keystore;

import android.content.Context;
import android.content.SharedPreferences;

public class SecureKeyStore {
    public final SharedPreferences prefs;

    public SecureKeyStore(Context context, String config, String alias, int options) {
        prefs = context.getSharedPreferences(config + "_" + alias, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }
}
