// Stand-in for the Xiaomi SDK's recognizer callback.
package com.xiaomi.smarthome.core.server.internal.bluetooth.recognizer;

public interface RecognizeCallback {
    void onRecognized(RecognizeResult result);
}
