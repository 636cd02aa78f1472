/*
 * Logs the response to a signing request and returns its "result" string.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class RpcSignResponseParser
    implements JsonParser
{

    public RpcSignResponseParser()
    {
    }

    @Override
    public Object parse(JSONObject response)
        throws JSONException
    {
        ServerLog.log(String.format("get_rpc_msg_sign resposne : [%S]", new Object[] {
            response
        }));
        // A missing or non-string "result" yields an empty string or its text form, never null.
        return response.optString("result");
    }
}
