package com.by.smart.appkit.WifiModule;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.by.smart.appkit.BYApplication;
import com.by.smart.appkit.utils.ByLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's one door to Wi-Fi: WifiManager for the radio, scans and saved networks, and
 * ConnectivityManager for the network the process uses. Below Q a network is joined through a
 * saved WifiConfiguration (connect) and the process is bound to it (bindNetwork); from Q on it is
 * requested with a WifiNetworkSpecifier (connectWifi), the result arrives through the
 * OnWifiNetworkCallback on the main thread, and removeDeviceApNetwork releases the request again.
 */
public class ByWiFiManager {

    private static final String TAG = "ByWiFiManager";

    private static volatile ByWiFiManager mByWiFiManager;

    private final WifiManager mWifiManager;

    private final ConnectivityManager mConnManager;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * The network request made by connectWifi or connectCellularNetwork; null when none is held.
     */
    private ConnectivityManager.NetworkCallback mRequestCallback;

    private OnWifiNetworkCallback mOnWifiNetworkCallback;

    private WifiManager.MulticastLock mMulticastLock;

    /**
     * Result of a network request made by connectWifi / connectCellularNetwork (Q and later).
     */
    public interface OnWifiNetworkCallback {
        void onAvailable(Network network);

        void onUnavailable();
    }

    private ByWiFiManager(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mWifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        mConnManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * 获取 ByWiFiManager 单例
     */
    public static ByWiFiManager getInstance() {
        if (mByWiFiManager == null) {
            synchronized (ByWiFiManager.class) {
                if (mByWiFiManager == null) {
                    mByWiFiManager = new ByWiFiManager(BYApplication.mContext);
                }
            }
        }
        return mByWiFiManager;
    }

    public void setOnWifiNetworkCallback(OnWifiNetworkCallback callback) {
        mOnWifiNetworkCallback = callback;
    }

    public ConnectivityManager getConnManagerInstance() {
        return mConnManager;
    }

    public boolean isWifiEnabled() {
        return mWifiManager.isWifiEnabled();
    }

    public boolean setWifiEnabled(boolean enabled) {
        return mWifiManager.setWifiEnabled(enabled);
    }

    public boolean startScan() {
        return mWifiManager.startScan();
    }

    /**
     * A copy of the last scan: callers filter it in place.
     */
    public List<ScanResult> getScanResults() {
        List<ScanResult> results = mWifiManager.getScanResults();
        return results == null ? new ArrayList<ScanResult>() : new ArrayList<>(results);
    }

    public WifiInfo getConnectionInfo() {
        return mWifiManager.getConnectionInfo();
    }

    /**
     * The SSID of the Wi-Fi now joined, without the quotes WifiInfo puts round it; "" when none.
     */
    public String getCurrentWifiSSID() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return "";
        }
        return unquote(info.getSSID());
    }

    public String getCurrentBssid() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }

    /**
     * The gateway's address (DhcpInfo) as dotted text; "0.0.0.0" while the DHCP lease is not there.
     */
    public String getGatewayIp() {
        DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
        return intToIp(dhcpInfo == null ? 0 : dhcpInfo.gateway);
    }

    /**
     * This phone's address on the Wi-Fi; null when it has none.
     */
    public String getIpAddress() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) {
            DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
            ip = dhcpInfo == null ? 0 : dhcpInfo.ipAddress;
        }
        return ip == 0 ? null : intToIp(ip);
    }

    /**
     * Below Q: saves (or reuses) the network and asks the system to join it. An empty password
     * means an open network.
     */
    public boolean connect(String ssid, String pwd) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        int networkId;
        WifiConfiguration config = getConfigFromConfiguredNetworksBySsid(ssid);
        if (config != null) {
            networkId = config.networkId;
        } else {
            config = new WifiConfiguration();
            config.SSID = quote(ssid);
            if (TextUtils.isEmpty(pwd)) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                config.preSharedKey = quote(pwd);
            }
            networkId = mWifiManager.addNetwork(config);
        }
        ByLog.d(TAG, "connect ssid:" + ssid + ", networkId:" + networkId);
        if (networkId == -1) {
            return false;
        }
        boolean enabled = mWifiManager.enableNetwork(networkId, true);
        mWifiManager.reconnect();
        return enabled;
    }

    /**
     * Q and later: requests the Wi-Fi network ssid; the result comes through the
     * OnWifiNetworkCallback, and the process is bound to the network while it is held.
     */
    public void connectWifi(String ssid, String pwd) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            connect(ssid, pwd);
            return;
        }
        WifiNetworkSpecifier.Builder specifier = new WifiNetworkSpecifier.Builder().setSsid(ssid);
        if (!TextUtils.isEmpty(pwd)) {
            specifier.setWpa2Passphrase(pwd);
        }
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier.build())
                .build();
        ByLog.d(TAG, "connectWifi ssid:" + ssid);
        requestNetwork(request, true);
    }

    /**
     * Q and later: lets go of the device hotspot's request, so the system returns to the saved
     * (work) network, and unbinds the process.
     */
    public void removeDeviceApNetwork() {
        ByLog.d(TAG, "removeDeviceApNetwork");
        releaseRequest();
        mConnManager.bindProcessToNetwork(null);
    }

    /**
     * Releases the device hotspot and requests the cellular network; the result comes through the
     * OnWifiNetworkCallback.
     */
    public void connectCellularNetwork() {
        removeDeviceApNetwork();
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        requestNetwork(request, false);
    }

    public boolean disconnectWifi() {
        return mWifiManager.disconnect();
    }

    /**
     * Below Q: binds the process to the Wi-Fi network when it is the one named ssid.
     */
    public boolean bindNetwork(String ssid) {
        if (!isConnectedStatus(ssid)) {
            return false;
        }
        for (Network network : mConnManager.getAllNetworks()) {
            NetworkInfo info = mConnManager.getNetworkInfo(network);
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()) {
                return mConnManager.bindProcessToNetwork(network);
            }
        }
        return false;
    }

    public boolean bindNullNetwork() {
        return mConnManager.bindProcessToNetwork(null);
    }

    /**
     * The transport of the active network (NetworkCapabilities.TRANSPORT_WIFI or
     * TRANSPORT_CELLULAR); -1 when there is none or it is another kind.
     */
    public int getNetworkState() {
        NetworkInfo info = mConnManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkCapabilities.TRANSPORT_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NetworkCapabilities.TRANSPORT_CELLULAR;
        }
        return -1;
    }

    public boolean isWifiConnected() {
        return getNetworkState() == NetworkCapabilities.TRANSPORT_WIFI;
    }

    /**
     * True when the phone is on the Wi-Fi named ssid.
     */
    public boolean isConnectedStatus(String ssid) {
        return !TextUtils.isEmpty(ssid) && isWifiConnected() && ssid.equals(getCurrentWifiSSID());
    }

    public WifiConfiguration getConfigFromConfiguredNetworksBySsid(String ssid) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs == null || ssid == null) {
            return null;
        }
        for (WifiConfiguration config : configs) {
            if (config.SSID != null && (config.SSID.equals(quote(ssid)) || config.SSID.equals(ssid))) {
                return config;
            }
        }
        return null;
    }

    /**
     * Holds a multicast lock so that broadcast / multicast UDP reaches the app.
     */
    public synchronized void requireLock() {
        if (mMulticastLock == null) {
            mMulticastLock = mWifiManager.createMulticastLock(TAG);
            mMulticastLock.setReferenceCounted(false);
        }
        mMulticastLock.acquire();
    }

    public synchronized void releaseLock() {
        if (mMulticastLock != null && mMulticastLock.isHeld()) {
            mMulticastLock.release();
        }
    }

    private void requestNetwork(NetworkRequest request, final boolean bindProcess) {
        releaseRequest();
        mRequestCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                ByLog.d(TAG, "requestNetwork onAvailable:" + network);
                if (bindProcess) {
                    mConnManager.bindProcessToNetwork(network);
                }
                if (mOnWifiNetworkCallback != null) {
                    mOnWifiNetworkCallback.onAvailable(network);
                }
            }

            @Override
            public void onUnavailable() {
                ByLog.d(TAG, "requestNetwork onUnavailable");
                if (mOnWifiNetworkCallback != null) {
                    mOnWifiNetworkCallback.onUnavailable();
                }
            }
        };
        mConnManager.requestNetwork(request, mRequestCallback, mMainHandler);
    }

    private void releaseRequest() {
        if (mRequestCallback != null) {
            try {
                mConnManager.unregisterNetworkCallback(mRequestCallback);
            } catch (IllegalArgumentException e) {
                ByLog.d(TAG, "releaseRequest: " + e.getMessage());
            }
            mRequestCallback = null;
        }
    }

    private static String quote(String text) {
        return "\"" + text + "\"";
    }

    private static String unquote(String text) {
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    private static String intToIp(int ip) {
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }
}
