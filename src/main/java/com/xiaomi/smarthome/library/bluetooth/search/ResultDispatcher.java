/*
 * Main-thread handler that turns message codes into SearchCallback calls: 64 started, 80 canceled,
 * 96 stopped, and 112 device found, with the result under "device". Unknown codes are ignored.
 */
package com.xiaomi.smarthome.library.bluetooth.search;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ResultDispatcher {
    public static class DispatcherHolder {
        public static ResultDispatcher instance = new ResultDispatcher();
    }

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The cast runs before the switch, so each message's obj must be a SearchCallback; a
            // null obj fails on any handled code.
            SearchCallback callback = (SearchCallback) msg.obj;
            switch (msg.what) {
                case 64:
                    callback.onSearchStarted();
                    break;
                case 80:
                    callback.onSearchCanceled();
                    break;
                case 96:
                    callback.onSearchStopped();
                    break;
                case 112:
                    BluetoothSearchResult result = msg.getData().getParcelable("device");
                    callback.onDeviceFound(result);
                    break;
            }
        }
    };

}
