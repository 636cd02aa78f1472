/*
 * Bridges a network request outcome to a ResultHandler. A failure is wrapped in a BleError and
 * passed straight to the handler. A successful response string goes, together with the parser, to
 * the shared BleNetClient, which takes over parsing and delivering the result.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.BleNetClient;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.JsonParser;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.ResponseCallback;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.ResultHandler;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.BleError;

public class DeviceRequestCallback
    implements ResponseCallback
{

    public final JsonParser parser;
    public final ResultHandler callback;

    public DeviceRequestCallback(JsonParser jsonparser, ResultHandler resulthandler)
    {
        parser = jsonparser;
        callback = resulthandler;
    }

    @Override
    public void onFailed(int code, String msg)
    {
        // With no handler, failures are dropped, while successes are still forwarded to
        // BleNetClient with a null handler.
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
