/*
 * Scans nearby Wi-Fi networks for the first SSID that starts with any of a set of prefixes, and
 * reports that match or a timeout to a WifiScanListener. startScan stores the prefixes, posts the
 * timeout runnable and triggers a scan. Each SCAN_RESULTS_AVAILABLE_ACTION broadcast goes to
 * handleScanResults, which either reports a match and stops or re-posts the scan loop 3 s later.
 * All runnables run on a main-looper Handler. The receiver is registered in the constructor and
 * unregistered only in clearData, and unregistering a receiver twice throws
 * IllegalArgumentException.
 */
package com.by.smart.appkit.WifiModule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.by.smart.appkit.utils.ByLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WifiScanner {

    private static final String TAG = "WifiScanner";

    /**
     * 当前Activity的上下文
     */
    private Context mActivity;

    /**
     * Wi-Fi管理器引用
     */
    private ByWiFiManager mWifiManager;

    /**
     * 扫描循环
     */
    private Runnable mScanLoopRunnable;

    /**
     * 超时定时器
     */
    private Runnable mTimeOutRunnable;

    /**
     * 是否正在扫描中
     */
    private boolean mIsScanning = false;

    /**
     * 超时时间
     */
    private int mTimeOut;

    /**
     * 设备热点名称前缀集合
     */
    private Set<String> mDeviceApStartList;

    /**
     * 状态回调接口
     */
    private WifiScanListener mListener;

    /**
     * 接收器
     */
    private WifiScannerReceiver mScannerReceiver;

    /**
     * 重试次数
     */
    private int mTryTimes = 4;

    /**
     * Bound to the main Looper, so the scan loop, the timeout and the broadcast handling all run
     * on the main thread.
     */
    private Handler mHandler;

    /**
     * 状态回调
     */
    public interface WifiScanListener {
        void onWifiScanSuccess(String ssid);        //扫描成功
        void onWifiScanFailed(String reason);       //扫描失败
    }

    /**
     * 扫描到结果，解析扫描结果集
     */
    private void handleScanResults() {
        // Broadcasts that arrive while no scan is active, before startScan or after stopScan, are
        // ignored.
        if(!mIsScanning)
            return;
        // With no listener, results are neither matched nor polled again, so nothing more happens
        // until the timeout runs stopScan.
        if (mListener != null) {
            List<ScanResult> results;
            String scanResultSsid = null;
            try {
                results = mWifiManager.getScanResults();
                // Results are checked in the order returned and prefixes in HashSet order; the
                // first SSID matching any prefix wins, so with prefix "dev" and results "x",
                // "dev_1", "dev_2" the match is "dev_1".
                for (ScanResult result : results) {
                    // Networks with an empty SSID cannot match a prefix and are skipped.
                    if (TextUtils.isEmpty(result.SSID)) {
                        continue;
                    }
                    ByLog.d(TAG, "handleScanResults result.SSID :" + result.SSID);
                    Iterator<String> iterator = mDeviceApStartList.iterator();
                    while (iterator.hasNext()) {
                        String name = iterator.next();
                        if (result.SSID.startsWith(name)) {
                            ByLog.d(TAG, "handleScanResults match SSID:" + result.SSID);
                            scanResultSsid = result.SSID;
                            break;
                        }
                    }
                    if(scanResultSsid != null)
                        break;
                }
            } catch (Exception ex) {
                // Any exception while reading results is logged and treated as no match, so
                // polling continues.
                ByLog.e(TAG, "handleScanResults ex:" + ex);
            }

            if(scanResultSsid == null || TextUtils.isEmpty(scanResultSsid)) {
                // With no match, the scan loop runs again in 3 s.
                mHandler.postDelayed(mScanLoopRunnable, 3000);
            } else {
                mListener.onWifiScanSuccess(scanResultSsid);
                // Stopping clears mIsScanning and both timers, so later broadcasts are ignored and
                // only one success is delivered per scan.
                stopScan();
            }
        }
    }

    /**
     * WifiScanner构造函数
     * @param context 上下文
     * @param timeout 超时时间
     */
    public WifiScanner(@NonNull Context context, int timeout) {
        ByLog.d(TAG, "WifiScanner");
        this.mActivity = context;
        this.mTimeOut = timeout;
        this.mDeviceApStartList = new HashSet<>();
        this.mScannerReceiver = new WifiScannerReceiver();
        this.mWifiManager = ByWiFiManager.getInstance();
        this.mScanLoopRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    // From Android 8 on, the loop starts at most 4 new scans per startScan; after
                    // that it only re-reads the current results, and each miss reposts the loop 3
                    // s later until the timeout fires.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (mTryTimes > 0) {
                            ByLog.i(TAG, "Runnable startScan");
                            mWifiManager.startScan();
                            mTryTimes--;
                        } else {
                            handleScanResults();
                        }
                        ByLog.d(TAG, "mScanLoopRunnable mTryTimes:" + mTryTimes);
                    } else {
                        ByLog.i(TAG, "Runnable startScan");
                        // Below Android 8 every pass starts a new scan, and the next round is
                        // driven by that scan's broadcast.
                        mWifiManager.startScan();
                    }
                }
            }
        };
        this.mTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    // Stopping before the failure report means no later broadcast can deliver a
                    // success after the timeout.
                    stopScan();
                    if (mListener != null) {
                        mListener.onWifiScanFailed("超时");
                    }
                }
            }
        };
        this.mHandler = new Handler(Looper.getMainLooper());
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registered for the object's whole life; mIsScanning decides whether a broadcast is acted
        // on.
        mActivity.registerReceiver(mScannerReceiver, filter);
    }

    /**
     * 清理缓存的runnable
     */
    public void clearData() {
        ByLog.d(TAG, "clearData");
        if (mListener != null) {
            removeWifiScanListener();
        }
        // Unregistering and removing both runnables leaves nothing that can call the listener
        // again.
        mActivity.unregisterReceiver(mScannerReceiver);
        mHandler.removeCallbacks(mScanLoopRunnable);
        mHandler.removeCallbacks(mTimeOutRunnable);
    }

    /**
     * 移除接口回调
     */
    public void removeWifiScanListener() {
        mListener = null;
    }

    /**
     * 初始化接口回调
     * @param listener 接口回调引用
     */
    public void setWifiScanListener(WifiScanListener listener) {
        this.mListener = listener;
    }

    /**
     * 开始扫描
     * @param name 要扫描的设备名称
     */
    public void startScan(@NonNull String name) {
        ByLog.d(TAG, "startScan ssid:" + name);
        // A single prefix is wrapped as a one-element list.
        String[] names = {name};
        startScan(names);
    }


    /**
     * 关闭扫描
     */
    public void stopScan() {
        ByLog.d(TAG, "stopScan");
        mIsScanning = false;
        mHandler.removeCallbacks(mScanLoopRunnable);
        mHandler.removeCallbacks(mTimeOutRunnable);
    }


    /**
     * 接收器
     */
    private class WifiScannerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                ByLog.d(TAG, "WifiManager.SCAN_RESULTS_AVAILABLE_ACTION");
                handleScanResults();
            }
        }
    }

    /**
     * 开始扫描
     * @param nameList 要扫描的设备列表
     */
    public void startScan(@NonNull String[] nameList) {
        // The check runs even with @NonNull, because the annotation is not enforced at runtime.
        if (nameList == null) {
            throw new IllegalArgumentException("nameList cannot be null");
        }
        // The timeout, in milliseconds, counts from this call.
        mHandler.postDelayed(mTimeOutRunnable, mTimeOut);
        // The prefix set is replaced, not merged, and duplicate prefixes collapse into one.
        mDeviceApStartList.clear();
        Collections.addAll(mDeviceApStartList, nameList);
        for (String ssid : mDeviceApStartList) {
            ByLog.d(TAG, "startScan mDeviceApStartList element:" + ssid);
        }
        mIsScanning = true;
        mWifiManager.startScan();
        // The budget is reset after the direct scan above, so that scan does not count against the
        // loop's 4.
        mTryTimes = 4;
    }
}
