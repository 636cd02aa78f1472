/*
 * Listener for Wi-Fi connection results on the device AP, where success carries the SSID name, and
 * on the work AP.
 */
package com.by.smart.appkit.Interface;

public interface OnWifiDeviceConnectListener {
    void onWiFiConnectDeviceApSuccess(String ssidName);

    void onWiFiConnectDeviceApFailed();

    void onWiFiConnectWorkApSuccess();

    void onWiFiConnectWorkApFailed();
}
