/*
 * Logs the JSON response and returns that same object unparsed, so the handler receives the whole
 * JSONObject, or null when there was none.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class RawResponseParser
    implements JsonParser
{

    public RawResponseParser()
    {
    }

    @Override
    public Object parse(JSONObject response)
        throws JSONException
    {
        ServerLog.log(String.format("Http Response: [%S]", new Object[] {
            response
        }));
        return response;
    }
}
