/*
 * Reads the "did" string from a JSON response after logging it, and returns null when there is no
 * response.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class DidResponseParser
    implements JsonParser
{

    public DidResponseParser()
    {
    }

    @Override
    public Object parse(JSONObject response)
        throws JSONException
    {
        ServerLog.log(String.format("Http Response: [%s]", new Object[] {
            response
        }));
        if (response != null)
        {
            // optString yields an empty string, not null, when "did" is missing, so null means
            // only that no response arrived.
            return response.optString("did");
        } else
        {
            return null;
        }
    }
}
