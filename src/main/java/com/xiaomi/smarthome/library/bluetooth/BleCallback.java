package com.xiaomi.smarthome.library.bluetooth;

import android.os.Bundle;

/**
 * Every phase of an operation reports a status code with a result Bundle in the same form.
 */
public interface BleCallback {
    /**
     * 开始进行操作
     *
     * @param status 状态操作码
     * @param data   操作结果
     */
    void onStart(int status, Bundle data);

    /**
     * 操作进行中
     *
     * @param status 状态操作码
     * @param data   操作结果
     */
    void onProgress(int status, Bundle data);

    /**
     * 操作成功
     *
     * @param status 状态操作码
     * @param data   操作结果
     */
    void onSuccess(int status, Bundle data);

    /**
     * 操作失败
     *
     * @param status 失败原因
     * @param data   操作结果
     */
    void onFailure(int status, Bundle data);
}
