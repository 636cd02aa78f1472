/*
 * Runs a background looper thread that takes found-device messages and looks up each device name
 * off the main thread. It then forwards the result as message 112 to ResultDispatcher, which calls
 * onDeviceFound on the main thread. One instance is built when SearchHandlerHolder is first
 * loaded.
 */
package com.xiaomi.smarthome.library.bluetooth.search;

import android.os.Handler;
import android.os.Message;

import com.xiaomi.smarthome.library.common.util.LooperThread;

public class DeviceSearchHandler {
    public LooperThread thread;
    public Handler handler;

    public static class SearchHandlerHolder {
        public static DeviceSearchHandler instance = new DeviceSearchHandler();
    }

    public DeviceSearchHandler() {
        thread = new LooperThread("BluetoothDeviceHandler");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Needs a SearchCallback in obj and a BluetoothSearchResult under "device"; a
                    // missing result fails at result.device. Other message codes are ignored.
                    case 17:
                        SearchCallback callback = (SearchCallback) msg.obj;
                        BluetoothSearchResult result = msg.getData().getParcelable("device");
                        if (result.device != null) {
                            try {
                                // If getName throws, the name falls back to ""; getName may still
                                // return null.
                                result.name = result.device.getName();
                            } catch (Exception e) {
                                e.printStackTrace();
                                result.name = "";
                            }
                        } else {
                            result.name = "";
                        }
                        // Forward the resolved result to the main-thread dispatcher.
                        Message notify = ResultDispatcher.DispatcherHolder.instance.handler.obtainMessage(112, callback);
                        notify.getData().putParcelable("device", result);
                        notify.sendToTarget();
                        break;
                }
            }
        };
    }
}
