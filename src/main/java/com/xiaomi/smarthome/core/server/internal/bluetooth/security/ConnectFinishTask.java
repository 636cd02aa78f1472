/*
 * Finishes a BLE connection attempt when run. It turns the stored code into a final result,
 * unschedules the pending connectTask and releases the shared BleConnectState. It then hands the
 * code and the state's extras to the caller's callback and may schedule a pending MCU message for
 * sending. The task only reads its own final fields and does all its work on the BleConnectState
 * it was given.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

import android.text.TextUtils;

import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.core.server.internal.bluetooth.mcu.McuMessage;
import com.xiaomi.smarthome.core.server.internal.bluetooth.mcu.McuSendTask;

import java.util.Timer;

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
        BleConnectState state = connectState;
        int code = resultCode;
        boolean failed = isFailed;
        // An aborted connection always reports -2
        if (state.aborted)
        {
            code = -2;
        }
        boolean success;
        // Only code 0 counts as success, so an abort, which forces -2, always reports failure and
        // never adds a token.
        if (code == 0)
        {
            success = true;
        } else
        {
            success = false;
        }
        // The pending connectTask is unscheduled and its reference cleared before release, so it
        // cannot run against a finished state.
        if (state.connectTask != null)
        {
            ServerLog.removeCallbacks(state.connectTask);
            state.connectTask = null;
        }
        state.release();
        if (state.callback != null)
        {
            if (success)
            {
                state.extras.putByteArray("key_token", state.getToken());
            }
            // The failure flag is written on success too, so the receiver always finds
            // key_is_connect_failed in extras.
            state.extras.putBoolean("key_is_connect_failed", failed);
            state.callback.onResult(code, state.extras);
        }
        McuMessage mcuMessage = state.mcuMessage;
        if (mcuMessage != null)
        {
            // When only raw bytes are present, text is rebuilt from them with the platform default
            // charset, so the send check below sees a non-empty text.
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
        // Clearing the handler queue and the callback reference means a later run finds no
        // callback and delivers no second result.
        state.handler.removeCallbacksAndMessages(null);
        state.callback = null;
    }
}
