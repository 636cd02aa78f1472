/*
 * Turns a JSON response into a Boolean by reading its "result" field after logging the response,
 * and answers false when there is no response at all.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class BooleanResponseParser
    implements JsonParser
{

    public BooleanResponseParser()
    {
    }

    @Override
    public Object parse(JSONObject response)
        throws JSONException
    {
        // The %S conversion writes the whole response in upper case, and a null response is logged
        // as NULL.
        ServerLog.log(String.format("Http Response: [%S]", new Object[] {
            response
        }));
        if (response != null)
        {
            // optBoolean gives false when "result" is absent or cannot be read as a boolean.
            return Boolean.valueOf(response.optBoolean("result"));
        } else
        {
            return Boolean.valueOf(false);
        }
    }
}
