// Stand-in for the Xiaomi SDK's LooperThread: a HandlerThread that is started on creation.
package com.xiaomi.smarthome.library.common.util;

import android.os.HandlerThread;

public class LooperThread extends HandlerThread {
    public LooperThread(String name) {
        super(name);
        start();
    }
}
