/*
 * Process-wide entry point that hands a raw JSON response string to a background pool for parsing,
 * with the outcome delivered through a ResultHandler's Handler. The singleton is created lazily
 * with double-checked locking on a shared lock object, and the volatile field makes the published
 * instance visible to other threads.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.blecore;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BleNetClient {
    public static volatile BleNetClient instance;
    public ExecutorService executor;
    public static Object lock = new Object();

    public BleNetClient() {
        // Cached pool: each send reuses an idle thread or starts a new one, so parses do not wait
        // behind each other.
        executor = Executors.newCachedThreadPool();
    }

    static public BleNetClient getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new BleNetClient();
                }
            }
        }
        return instance;
    }

    public <R> void send(final String responseJson,
                         final JsonParser<R> parser,
                         final ResultHandler<R, BleError> callback) {
        // A null response is posted straight to the callback's Handler as what=2 with error -9999,
        // without using the pool.
        if (responseJson == null) {
            if (callback != null) {
                BleError error = new BleError(-9999, "BleNetResponseParser.parse response is null");
                Handler mainHandler = callback.handler;
                mainHandler.sendMessage(mainHandler.obtainMessage(2, error));
            }
            return;
        }
        // wholeResponse is false, so the parser sees the result object when one is present.
        executor.submit(new BleResponseParser(this, responseJson, false, parser, callback));
    }


}
