/*
 * Reports whether a request succeeded to a ResultHandler without reading the response. Failures
 * become a BleError, and success is signalled with a null result.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.ResponseCallback;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.ResultHandler;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.BleError;

public class NullableResultCallback
    implements ResponseCallback
{
    public final ResultHandler callback;

    public NullableResultCallback(ResultHandler resulthandler)
    {
        callback = resulthandler;
    }

    @Override
    public void onFailed(int code, String msg)
    {
        if (callback != null)
        {
            callback.onError(new BleError(code, msg));
        }
    }

    @Override
    public void onSuccess(String response)
    {
        if (callback != null)
        {
            // The response text is ignored, so the handler always receives null on success, and a
            // null handler drops both outcomes.
            callback.onSuccess(null);
        }
    }
}
