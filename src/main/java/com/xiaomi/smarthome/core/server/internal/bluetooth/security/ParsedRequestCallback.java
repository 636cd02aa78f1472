/*
 * Connects a request's outcome to a ResultHandler. The failure path builds a BleError from the
 * code and message and passes it to the handler. The success path passes the raw response and the
 * stored parser to BleNetClient.getInstance(), which does the parsing and the delivery to the
 * handler.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.BleNetClient;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.JsonParser;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.ResponseCallback;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.ResultHandler;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.BleError;

public class ParsedRequestCallback
    implements ResponseCallback
{

    public final JsonParser parser;
    public final ResultHandler callback;

    public ParsedRequestCallback(JsonParser jsonparser, ResultHandler resulthandler)
    {
        parser = jsonparser;
        callback = resulthandler;
    }

    @Override
    public void onFailed(int code, String msg)
    {
        // Failures only reach a non-null handler, and no parsing is attempted on this path.
        if (callback != null)
        {
            callback.onError(new BleError(code, msg));
        }
    }

    @Override
    public void onSuccess(String response)
    {
        BleNetClient.getInstance().send(response, parser, callback);
    }
}
