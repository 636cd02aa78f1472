package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.BleNetClient;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.JsonParser;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.ResponseCallback;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.ResultHandler;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.BleError;

/**
 * Relays a request outcome to a ResultHandler. On failure, a BleError carrying the code and
 * message goes to the handler. On success, the response string and the parser are sent to the
 * shared BleNetClient, which parses the response and passes the result on to the handler.
 */
public class SignRequestCallback
    implements ResponseCallback
{

    public final JsonParser parser;
    public final ResultHandler callback;

    public SignRequestCallback(JsonParser jsonparser, ResultHandler resulthandler)
    {
        parser = jsonparser;
        callback = resulthandler;
    }

    @Override
    public void onFailed(int code, String msg)
    {
        // A null handler means failures vanish, while successes still reach BleNetClient.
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
