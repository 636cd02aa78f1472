/*
 * Logs a version response and stores the full response text under the given key when that text
 * mentions "version". It also caches the "version" field for the same key in KeyedCache and
 * returns that field.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

import android.text.TextUtils;

import com.xiaomi.smarthome.cache.KeyedCache;
import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.JsonParser;
import com.xiaomi.smarthome.core.server.internal.bluetooth.model.BleSpecStore;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionResponseParser
    implements JsonParser
{

    public final String key;

    public VersionResponseParser(String s)
    {
        key = s;
    }

    @Override
    public Object parse(JSONObject response)
        throws JSONException
    {
        ServerLog.log(String.format("Http Response: [%S]", new Object[] {
            response
        }));
        String text = response.toString();
        // The test is a plain substring match on the serialized JSON, so any key or value
        // containing "version" passes, even if the "version" field itself is missing.
        if (!TextUtils.isEmpty(text) && text.contains("version"))
        {
            BleSpecStore.saveVersion(key, text);
        }
        String version = response.optString("version");
        // optString gives an empty string when "version" is absent, in which case nothing is
        // cached and the empty string is returned.
        if (!TextUtils.isEmpty(version))
        {
            KeyedCache.SingletonHolder.instance.getOrCreate(key).setVersion(version);
        }
        return version;
    }
}
