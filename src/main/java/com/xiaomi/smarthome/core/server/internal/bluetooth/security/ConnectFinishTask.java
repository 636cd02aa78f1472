package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

import android.text.TextUtils;

import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.core.server.internal.bluetooth.mcu.McuMessage;
import com.xiaomi.smarthome.core.server.internal.bluetooth.mcu.McuSendTask;

import java.util.Timer;

/**
 * Delivers the final connect result once, then queues any pending MCU message.
 */
public class ConnectFinishTask
    implements Runnable
{

    public final BleConnectState connectState;
    public final int resultCode;
    public final boolean isFailed;

    public ConnectFinishTask(BleConnectState state, int code, boolean failed)
    {
        connectState = state;
        resultCode = code;
        isFailed = failed;
    }

    @Override
    public void run()
    {
        BleConnectState bleconnectstate = connectState;
        int i = resultCode;
        boolean flag = isFailed;
        // An aborted connection always reports -2
        if (bleconnectstate.aborted)
        {
            i = -2;
        }
        boolean flag1;
        // Success means code 0 after the abort check, so an aborted attempt never receives a
        // token.
        if (i == 0)
        {
            flag1 = true;
        } else
        {
            flag1 = false;
        }
        if (bleconnectstate.connectTask != null)
        {
            ServerLog.removeCallbacks(bleconnectstate.connectTask);
            bleconnectstate.connectTask = null;
        }
        bleconnectstate.release();
        if (bleconnectstate.callback != null)
        {
            if (flag1)
            {
                // The token is added only on success, while key_is_connect_failed is written on
                // every result.
                bleconnectstate.extras.putByteArray("key_token", bleconnectstate.getToken());
            }
            bleconnectstate.extras.putBoolean("key_is_connect_failed", flag);
            bleconnectstate.callback.onResult(i, bleconnectstate.extras);
        }
        McuMessage mcuMessage = bleconnectstate.mcuMessage;
        if (mcuMessage != null)
        {
            // Empty text falls back to rawBytes decoded with the platform default charset.
            if (TextUtils.isEmpty(mcuMessage.text) && mcuMessage.rawBytes.length > 0)
            {
                mcuMessage.text = new String(mcuMessage.rawBytes);
            }
            // Send the pending MCU message shortly after the result has been delivered
            if (!TextUtils.isEmpty(mcuMessage.text) || !TextUtils.isEmpty(mcuMessage.payload) || !TextUtils.isEmpty(mcuMessage.ext))
            {
                (new Timer()).schedule(new McuSendTask(mcuMessage), 1200L);
            }
        }
        // This runs after onResult, so it also drops messages the callback posted. Because
        // callback is then null, a second run reports nothing.
        bleconnectstate.handler.removeCallbacksAndMessages(null);
        bleconnectstate.callback = null;
    }
}
