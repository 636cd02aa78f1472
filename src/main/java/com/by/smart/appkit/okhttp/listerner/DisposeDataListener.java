/*
 * Receives request outcomes as plain Objects, so callers must check the runtime type.
 */
package com.by.smart.appkit.okhttp.listerner;

public interface DisposeDataListener {

    /**
     * 请求成功回调事件处理
     */
    void onSuccess(Object responseObj);

    /**
     * 请求失败回调事件处理
     */
    void onFailure(Object reasonObj);
}
