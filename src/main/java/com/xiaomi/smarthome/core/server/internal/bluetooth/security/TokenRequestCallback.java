package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.BleNetClient;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.JsonParser;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.ResponseCallback;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.ResultHandler;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.BleError;

/**
 * Passes a request outcome on to a ResultHandler. A failure is turned into a BleError from its
 * code and message and delivered at once. A success sends the response string and the parser to
 * BleNetClient's single instance, which parses it and gives the result to the handler.
 */
public class TokenRequestCallback
    implements ResponseCallback
{

    public final JsonParser parser;
    public final ResultHandler callback;

    public TokenRequestCallback(JsonParser jsonparser, ResultHandler resulthandler)
    {
        parser = jsonparser;
        callback = resulthandler;
    }

    @Override
    public void onFailed(int code, String msg)
    {
        // With no handler, a failure produces no report at all.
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
