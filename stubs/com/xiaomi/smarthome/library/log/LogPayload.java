// Stand-in for the Xiaomi SDK's log payload kinds; logging goes to android.util.Log only.
package com.xiaomi.smarthome.library.log;

public enum LogPayload {
    BLUETOOTH, NETWORK, PLUGIN, DEFAULT
}
