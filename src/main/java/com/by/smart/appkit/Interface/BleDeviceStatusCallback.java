package com.by.smart.appkit.Interface;

/**
 * 状态回调
 */
public interface BleDeviceStatusCallback {

    /**
     * 状态
     *
     * @param status status
     */
    void onStatusChanged(int status);

    /**
     * 返回命令结果
     *
     * @param address address
     * @param type type
     * @param command command
     */
    void onCommandResponse(String address, int type, String command);

}
