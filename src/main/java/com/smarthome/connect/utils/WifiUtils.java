/*
 * Reports the frequency of the Wi-Fi network the device is connected to. It takes the connected
 * SSID from WifiManager, strips its first and last characters, and matches the result against the
 * latest scan results. isCurrentWifi5G compares that frequency against 4900.
 */
package com.smarthome.connect.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class WifiUtils {
    /**
     * 判断当前的wifi是否是5G的
     */
    public static boolean isCurrentWifi5G(Context context) {

        // A frequency above 4900 gives true; when no scan result matches, the frequency is 0,
        // which gives false.
        return currentWifiFrequency(context) > 4900;
    }

    public static int currentWifiFrequency(Context context) {
        int frequency = 0;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = getConnectionInfo(wifiManager);
        String currentSSID = connectionInfo.getSSID();

        // An SSID of length 0 or 1 skips the scan, so the method returns 0.
        if (!TextUtils.isEmpty(currentSSID) && currentSSID.length() > 1) {
            // strip the quotes around the connected SSID
            String wifiSSID = currentSSID.substring(1, currentSSID.length() - 1);
            List<ScanResult> scanResults = wifiManager.getScanResults();
            for (ScanResult scanResult : scanResults) {
                // The first scan result with an equal SSID wins. For example, a connected SSID of
                // "Home" with its quotes becomes Home and matches a scan entry named Home.
                if (scanResult.SSID.equals(wifiSSID)) {
                    frequency = scanResult.frequency;
                    break;
                }
            }

        }
        return frequency;
    }

    public static WifiInfo getConnectionInfo(WifiManager manager) {
        return manager == null ? null : manager.getConnectionInfo();
    }

    public static String getCurrentSSID(String ssid) {
        // Drops the first and last characters; an empty or null input returns an empty string.
        return TextUtils.isEmpty(ssid) ? "" : ssid.substring(1, ssid.length() - 1);
    }

}
