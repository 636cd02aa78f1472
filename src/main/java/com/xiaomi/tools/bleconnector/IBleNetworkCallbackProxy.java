/*
 * Outcome of one network request: a code and message on failure, a result string on success.
 */
package com.xiaomi.tools.bleconnector;

public interface IBleNetworkCallbackProxy {
    void onFailed(int code, String message);

    void onSuccess(String result);
}
