/*
 * Forwards a request outcome to a ResultHandler. A failed request becomes a BleError and goes
 * directly to the handler. A successful response string is handed to the BleNetClient singleton
 * along with the parser, and the client then parses it and reports to the same handler.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.BleNetClient;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.JsonParser;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.ResponseCallback;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.ResultHandler;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.BleError;

public class KeyRequestCallback
    implements ResponseCallback
{

    public final JsonParser parser;
    public final ResultHandler callback;

    public KeyRequestCallback(JsonParser jsonparser, ResultHandler resulthandler)
    {
        parser = jsonparser;
        callback = resulthandler;
    }

    @Override
    public void onFailed(int code, String msg)
    {
        // A null handler means failure codes and messages are silently lost.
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
