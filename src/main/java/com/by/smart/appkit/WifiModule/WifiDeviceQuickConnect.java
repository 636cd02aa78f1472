/*
 * Moves the phone from its current network to a device's Wi-Fi hotspot and later back to a work
 * network, using a message-driven state machine. connectToDeviceAP and reconnectDefaultNetwork
 * post handler_key ordinals to CallBackHandler, which passes each one to onHandleMessage; that
 * method sets mCurrentConType and runs one step, which may post the next step, a delayed retry, or
 * a success or failure message that reaches the listener. From Android 10 on, connection results
 * arrive through the network callback set up in initData, which reads mCurrentConType to choose
 * the outcome. Below Android 10, the connect result is checked directly and the hotspot network is
 * then bound. clearData releases the callbacks, the binding and any pending messages.
 */
package com.by.smart.appkit.WifiModule;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.by.smart.appkit.Interface.OnWifiDeviceConnectListener;
import com.by.smart.appkit.utils.ByLog;

import java.lang.ref.WeakReference;

public class WifiDeviceQuickConnect {

    private static final String TAG = "WifiDeviceQuickConnect";

    //状态机状态
    private enum handler_key {
        /**
         * Each constant's ordinal is also a Handler message code: onHandleMessage maps msg.what
         * back through values(), so posting and handling agree as long as the same enum is used on
         * both sides.
         */
        CONNECT_DEVICE_AP,          //连接到设备热点
        BIND_DEVICE_AP,             //绑定到设备热点网络(Android 10以下)
        CONNECT_DEVICE_AP_SUCCESS,  //连接到设备热点成功
        CONNECT_DEVICE_AP_FAIL,     //连接到设备热点失败
        CONNECT_WORK_AP,            //返回默认路由
        CONNECT_WORK_AP_SUCCESS,    //返回默认路由成功
        CONNECT_WORK_AP_FAIL,       //返回默认路由失败
        /**
         * MAX has no case in onHandleMessage, so a message with its ordinal would only overwrite
         * mCurrentConType.
         */
        MAX,
    }

    /**
     * 连接助手回调
     */
    private OnWifiDeviceConnectListener mConnectListener;

    /**
     * 设备热点SSID
     */
    private String deviceConfigAP;

    /**
     * Wi-Fi工作SSID
     */
    private String workSSID;
    /**
     * Wi-Fi工作密码
     */
    private String workSSIDPsw;

    /**
     * Wi-Fi管理器
     */
    private ByWiFiManager mByWifiManager;

    /**
     * 连接助手主线程回调Handler
     */
    private CallBackHandler mCallBackHandler;

    /**
     * 连接助手状态机
     */
    private handler_key mCurrentConType;

    /**
     * 是否已绑定设备热点网络
     */
    private boolean mIsBindNetwork = false;

    /**
     * 默认网络类型
     */
    private int mDefaultNetworkType = -1;

    /**
     * 默认网络SSID
     */
    private String mDefaultSSID = "";

    /**
     * helper是否停止工作
     */
    private boolean mIsStop = false;

    /**
     * Retry budget shared by both phases; connectToDeviceAP and reconnectDefaultNetwork reset it
     * to 3, each connect attempt below Android 10 spends one, and each Android 10 work-network
     * failure spends one.
     */
    private int mTryTimes = 3;

    /**
     * 当前未释放的网络请求回调
     */
    private ConnectivityManager.NetworkCallback mRequestCallback;

    /**
     * WifiDeviceQuickConnect构造函数
     * @param workSSID Wi-Fi的SSID
     * @param workSSIDPsw Wi-Fi的密码
     */
    public WifiDeviceQuickConnect(String workSSID, String workSSIDPsw) {
        // Created before initData registers the network callback, because that callback posts its
        // results to this handler.
        mCallBackHandler = new CallBackHandler(this);
        this.workSSID = workSSID;
        this.workSSIDPsw = workSSIDPsw;

        // initData records the network in use at construction; reconnectDefaultNetwork later
        // decides how to return by comparing against that snapshot.
        initData();
    }

    /**
     * 强制连接某个网络
     * @param networkType 网络类型
     */
    private void forceSendRequestNetwork(int networkType) {
        ConnectivityManager connectivityManager = mByWifiManager.getConnManagerInstance();
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // Any type other than TRANSPORT_WIFI, including an unexpected value, builds a cellular
        // request.
        if (networkType == NetworkCapabilities.TRANSPORT_WIFI) {
            builder
                    //添加能够访问互联网功能
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    //添加非受限网络能力
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                    //添加使用wifi传输类型
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            ByLog.d(TAG, "forceSendRequestNetwork WIFI");
        }
        else {
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            ByLog.d(TAG, "forceSendRequestNetwork CELLULAR");
        }

        // One-shot request: the callback unregisters itself on the first available or unavailable
        // result; a request still pending is released by the next request or by clearData.
        // Unregistering also releases the request, so the network is only nudged, not held.
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                ByLog.e(TAG, "forceSendRequestNetwork onAvailable network:" + network.toString());
                releaseRequestCallback(this);
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                ByLog.e(TAG, "forceSendRequestNetwork onUnavailable");
                releaseRequestCallback(this);
            }
        };
        // Drops any still-pending earlier request first, so at most one request callback is
        // registered at a time.
        releaseRequestCallback(null);
        // Uses the same lock as releaseRequestCallback, which the network callbacks call when they
        // fire.
        synchronized (this) {
            mRequestCallback = callback;
        }
        // Registered only after mRequestCallback is set, so a callback that fires at once still
        // finds itself current and unregisters.
        connectivityManager.requestNetwork(builder.build(), callback);
    }

    /**
     * With null, releases whatever request is pending; with a callback, releases only if it is
     * still the current one, so a stale callback from a replaced request cannot unregister its
     * successor.
     */
    private synchronized void releaseRequestCallback(ConnectivityManager.NetworkCallback callback) {
        if (mRequestCallback != null && (callback == null || callback == mRequestCallback)) {
            mByWifiManager.getConnManagerInstance().unregisterNetworkCallback(mRequestCallback);
            mRequestCallback = null;
        }
    }

    /**
     * Saves the active transport type and, only when it is Wi-Fi, the SSID; for any other
     * transport mDefaultSSID keeps its initial value.
     */
    private void getDefaultNetwork() {
        mDefaultNetworkType = mByWifiManager.getNetworkState();
        if (mDefaultNetworkType == NetworkCapabilities.TRANSPORT_WIFI) {
            mDefaultSSID = mByWifiManager.getCurrentWifiSSID();
            ByLog.d(TAG, "getDefaultNetwork mDefaultSSID:" + mDefaultSSID);
            ByLog.d(TAG, "getDefaultNetwork defaultNetworkInfo:" + mByWifiManager.getConnManagerInstance().getActiveNetworkInfo().toString());
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Starting state, so a network callback result that arrives before any step runs is
        // counted as part of the hotspot phase.
        mCurrentConType = handler_key.CONNECT_DEVICE_AP;

        mByWifiManager = ByWiFiManager.getInstance();

        //保存默认网络
        getDefaultNetwork();

        int buildVersion = Build.VERSION.SDK_INT;
        ByLog.e(TAG, "initData Build.VERSION.SDK_INT:" + buildVersion);
        // From Android 10 on, connectWifi reports asynchronously through this callback instead of
        // returning a result, so the outcome is routed by mCurrentConType at the moment the
        // callback fires.
        if (buildVersion >= Build.VERSION_CODES.Q) {
            mByWifiManager.setOnWifiNetworkCallback(new ByWiFiManager.OnWifiNetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // Clears pending retries and delayed fallback messages, such as the 3 s
                    // CONNECT_WORK_AP_SUCCESS from reconnectDefaultNetwork, so only this
                    // callback's outcome is delivered.
                    mCallBackHandler.removeCallbacksAndMessages(null);
                    // In any other state, for example after CONNECT_DEVICE_AP_SUCCESS has become
                    // the current state, the result is ignored.
                    if (mCurrentConType == handler_key.CONNECT_DEVICE_AP) {
                        ByLog.d(TAG, "connectToDeviceAP connect success");
                        //通知连接成功
                        mCallBackHandler.sendEmptyMessage(handler_key.CONNECT_DEVICE_AP_SUCCESS.ordinal());
                    } else if (mCurrentConType == handler_key.CONNECT_WORK_AP) {
                        ByLog.d(TAG, "reconnectDefaultNetwork connect success");
                        mCallBackHandler.sendEmptyMessage(handler_key.CONNECT_WORK_AP_SUCCESS.ordinal());
                    }
                }

                @Override
                public void onUnavailable() {
                    mCallBackHandler.removeCallbacksAndMessages(null);
                    // A hotspot failure on Android 10 is reported at once with no retry; only the
                    // work network retries.
                    if (mCurrentConType == handler_key.CONNECT_DEVICE_AP) {
                        ByLog.d(TAG, "onUnavailable connectToDeviceAP connect failed mTryTimes:" + mTryTimes);
                        //通知连接失败
                        mCallBackHandler.sendEmptyMessage(handler_key.CONNECT_DEVICE_AP_FAIL.ordinal());
                    } else if (mCurrentConType == handler_key.CONNECT_WORK_AP) {
                        ByLog.d(TAG, "onUnavailable reconnectDefaultNetwork connect failed mTryTimes:" + mTryTimes);
                        // Work-network retries, 3 s apart: from 3, the first three failures take
                        // it to 2, 1 and 0 and each repost CONNECT_WORK_AP, and the fourth failure
                        // posts CONNECT_WORK_AP_FAIL.
                        if (mTryTimes > 0) {
                            mTryTimes--;
                            //三秒后再连接一次
                            mCallBackHandler.sendEmptyMessageDelayed(handler_key.CONNECT_WORK_AP.ordinal(), 3000L);
                        } else {
                            //通知连接失败
                            mCallBackHandler.sendEmptyMessage(handler_key.CONNECT_WORK_AP_FAIL.ordinal());
                        }
                    }
                }
            });
        }
    }

    /**
     * 处理状态
     * @param msg 信息
     */
    private void onHandleMessage(Message msg) {
        // msg.what must be a handler_key ordinal; any other value throws
        // ArrayIndexOutOfBoundsException here.
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + key + ", mIsStop:" + mIsStop);
        // Once mIsStop is set, every queued step is dropped and mCurrentConType is left as it was.
        if (mIsStop)
            return;
        // Recorded before the step runs, so the Android 10 callback attributes any result to this
        // step.
        mCurrentConType = key;
        switch (key) {
            case CONNECT_DEVICE_AP:
                // On Android 10 no retry is scheduled here; success or failure comes only from the
                // callback registered in initData.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mByWifiManager.connectWifi(deviceConfigAP, null);
                } else {
                    // From 3 tries, attempts run 1 s apart: failures leave 2 and 1 and retry, and
                    // the third failure leaves 0 and posts CONNECT_DEVICE_AP_FAIL.
                    mTryTimes--;
                    if (mByWifiManager.connect(deviceConfigAP, null)) {
                        // After a successful connect, binding waits 1 s.
                        mCallBackHandler.sendEmptyMessageDelayed(handler_key.BIND_DEVICE_AP.ordinal(), 1000L);
                    } else {
                        ByLog.d(TAG, "onHandleMessage connect device AP mTryTimes:" + mTryTimes);
                        if (mTryTimes > 0) {
                            //一秒后再连接一次
                            mCallBackHandler.sendEmptyMessageDelayed(handler_key.CONNECT_DEVICE_AP.ordinal(), 1000L);
                        } else {
                            //通知连接失败
                            mCallBackHandler.sendEmptyMessage(handler_key.CONNECT_DEVICE_AP_FAIL.ordinal());
                        }
                    }
                }
                break;

            case BIND_DEVICE_AP:
                //绑定到设备热点网络口
                mIsBindNetwork = mByWifiManager.bindNetwork(deviceConfigAP);
                ByLog.d(TAG, "CONNECT_DEVICE_AP mIsBindNetwork:" + mIsBindNetwork);
                // Success is posted only when a listener is set; without one, the machine stops
                // here while still holding the binding.
                if (mIsBindNetwork) {
                    if (mConnectListener != null) {
                        //通知连接成功
                        mCallBackHandler.sendEmptyMessage(handler_key.CONNECT_DEVICE_AP_SUCCESS.ordinal());
                    }
                } else if (mTryTimes > 0) {
                    //1秒后重连
                    mCallBackHandler.sendEmptyMessageDelayed(handler_key.CONNECT_DEVICE_AP.ordinal(), 1000L);
                } else {
                    //通知连接失败
                    mCallBackHandler.sendEmptyMessage(handler_key.CONNECT_DEVICE_AP_FAIL.ordinal());
                }
                break;

            case CONNECT_DEVICE_AP_SUCCESS:
                // Clears leftovers, such as a retry queued before this success, so no further step
                // runs.
                mCallBackHandler.removeCallbacksAndMessages(null);
                if (mConnectListener != null) {
                    ByLog.d(TAG ,"CallBackHandler CONNECT_DEVICE_AP_SUCCESS");
                    // The BSSID is read at this moment, after the connection, and passed to the
                    // listener.
                    String connectedBSSID = mByWifiManager.getCurrentBssid();
                    mConnectListener.onWiFiConnectDeviceApSuccess(connectedBSSID);
                }
                break;

            case CONNECT_DEVICE_AP_FAIL:
                if (mConnectListener != null) {
                    mConnectListener.onWiFiConnectDeviceApFailed();
                }
                break;

            case CONNECT_WORK_AP:
                // On Android 10 the work credentials go to connectWifi, and the result comes back
                // through the callback, which handles retries.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mByWifiManager.connectWifi(workSSID, workSSIDPsw);
                } else {
                    mTryTimes--;
                    // Below Android 10, a successful connect counts as success at once, with no
                    // bind step, using the same 3-try budget as the hotspot phase.
                    if (mByWifiManager.connect(workSSID, workSSIDPsw)) {
                        mCallBackHandler.sendEmptyMessage(handler_key.CONNECT_WORK_AP_SUCCESS.ordinal());
                    } else {
                        ByLog.d(TAG, "onHandleMessage back work SSID mTryTimes:" + mTryTimes);
                        if (mTryTimes > 0) {
                            //一秒后再连接一次
                            mCallBackHandler.sendEmptyMessageDelayed(handler_key.CONNECT_WORK_AP.ordinal(), 1000L);
                        } else {
                            //通知连接失败
                            mCallBackHandler.sendEmptyMessage(handler_key.CONNECT_WORK_AP_FAIL.ordinal());
                        }
                    }
                }
                break;

            case CONNECT_WORK_AP_SUCCESS:
                mCallBackHandler.removeCallbacksAndMessages(null);
                if (mConnectListener != null) {
                    mConnectListener.onWiFiConnectWorkApSuccess();
                }
                break;

            case CONNECT_WORK_AP_FAIL:
                mCallBackHandler.removeCallbacksAndMessages(null);
                if (mConnectListener != null) {
                    mConnectListener.onWiFiConnectWorkApFailed();
                }
                break;

        }
    }

    /**
     * 清理缓存数据
     */
    public void clearData() {
        ByLog.d(TAG, "clearData");
        // The listener is cleared first, so any message that still runs notifies no one.
        if (mConnectListener != null) {
            removeOnWifiConnectListener();
        }
        // Detaches the Android 10 network callback that initData registered.
        mByWifiManager.setOnWifiNetworkCallback(null);
        releaseRequestCallback(null);
        // The binding is undone only when this object made it.
        if (mIsBindNetwork) {
            mByWifiManager.bindNullNetwork();
            mIsBindNetwork = false;
        }
        mCallBackHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 连接设备热点
     */
    public void connectToDeviceAP() {
        // Cancels pending steps from an earlier run, so calling this again restarts the sequence
        // instead of interleaving with it.
        mCallBackHandler.removeCallbacksAndMessages(null);

        //连接设备热点
        mCurrentConType = handler_key.CONNECT_DEVICE_AP;
        mTryTimes = 3;

        ByLog.e(TAG, "connectToDeviceAP connecting to AP:" + deviceConfigAP);

        // Already on the hotspot: the connect is skipped and either success or, below Android 10
        // and not yet bound, the bind step is posted; with no listener, nothing is posted.
        if (mByWifiManager.isConnectedStatus(deviceConfigAP)) {
            if (mConnectListener != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mCallBackHandler.sendEmptyMessage(handler_key.CONNECT_DEVICE_AP_SUCCESS.ordinal());
                } else {
                    if (!mIsBindNetwork) {
                        mCallBackHandler.sendEmptyMessage(handler_key.BIND_DEVICE_AP.ordinal());
                    } else {
                        mCallBackHandler.sendEmptyMessage(handler_key.CONNECT_DEVICE_AP_SUCCESS.ordinal());
                    }
                }
            }
        } else {
            ByLog.d(TAG, "network connect to device ap");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mCallBackHandler.sendEmptyMessage(mCurrentConType.ordinal());
            } else {
                int networkState = mByWifiManager.getNetworkState();
                boolean bSendDelay = false;
                // Below Android 10, if Wi-Fi is not the active transport, a Wi-Fi request is sent
                // first and the connect step is delayed 1 s; otherwise it runs at once.
                if (networkState != NetworkCapabilities.TRANSPORT_WIFI) {
                    bSendDelay = true;
                    forceSendRequestNetwork(NetworkCapabilities.TRANSPORT_WIFI);
                }
                //请求Wi-Fi网络后延迟一秒再连接设备热点
                if (bSendDelay) {
                    mCallBackHandler.sendEmptyMessageDelayed(mCurrentConType.ordinal(), 1000);
                } else {
                    mCallBackHandler.sendEmptyMessage(mCurrentConType.ordinal());
                }
            }
        }
    }

    public String getGatewayIp() {
        return mByWifiManager.getGatewayIp();
    }

    /**
     * 连接工作原Wi-Fi网络
     */
    public void reconnectDefaultNetwork() {
        // Switches the Android 10 callback routing to the work-network phase before anything else
        // in this call.
        mCurrentConType = handler_key.CONNECT_WORK_AP;
        mCallBackHandler.removeCallbacksAndMessages(null);
        mTryTimes = 3;
        // There are two paths: the phone was on the work SSID at construction, or it was on
        // another SSID or a non-Wi-Fi transport.
        if(mDefaultSSID.equals(workSSID)) {
            // Already back on the saved SSID, so success is posted with no connect.
            if(mByWifiManager.isConnectedStatus(mDefaultSSID)) {
                mCallBackHandler.sendEmptyMessage(handler_key.CONNECT_WORK_AP_SUCCESS.ordinal());
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (mIsStop)
                        return;
                    // On Android 10, removing the device hotspot network lets the system return to
                    // its own network; success is assumed after 3 s unless a callback result
                    // clears this delayed message first.
                    mByWifiManager.removeDeviceApNetwork();
                    mCallBackHandler.sendEmptyMessageDelayed(handler_key.CONNECT_WORK_AP_SUCCESS.ordinal(), 3000L);
                } else {
                    // Below Android 10, the process is unbound from the hotspot and
                    // CONNECT_WORK_AP runs 1 s later, entering the normal connect loop with the
                    // work credentials.
                    mByWifiManager.bindNullNetwork();
                    ByLog.d(TAG, "connect back to default wifi");
                    mCallBackHandler.sendEmptyMessageDelayed(mCurrentConType.ordinal(), 1000);
                }
            }
        } else {
            ByLog.d(TAG, "connect back to default net");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // If the saved network was Wi-Fi on another SSID, the same removal and 3 s assumed
                // success apply; otherwise cellular is requested, and this method posts no success
                // message on that path.
                if (mDefaultNetworkType == NetworkCapabilities.TRANSPORT_WIFI) {
                    mByWifiManager.removeDeviceApNetwork();
                    mCallBackHandler.sendEmptyMessageDelayed(handler_key.CONNECT_WORK_AP_SUCCESS.ordinal(), 3000L);
                }
                else {
                    mByWifiManager.connectCellularNetwork();
                }
            } else {
                mByWifiManager.bindNullNetwork();
                // -1 is the field's initial value; while it still holds that value no request is
                // forced, but success is still posted after 1 s.
                if (mDefaultNetworkType != -1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int networkState = mByWifiManager.getNetworkState();
                        if (networkState != mDefaultNetworkType) {
                            // A request is forced only when the active transport differs from the
                            // saved one, for example when cellular was saved but Wi-Fi is now
                            // active.
                            forceSendRequestNetwork(mDefaultNetworkType);
                        }
                    }
                }
                // Success is reported after 1 s without checking which network is now active.
                mCallBackHandler.sendEmptyMessageDelayed(handler_key.CONNECT_WORK_AP_SUCCESS.ordinal(), 1000);

            }

        }

    }

    /**
     * 移除连接回调
     */
    public void removeOnWifiConnectListener() {
        // Later steps still run but notify no one; the bind step and the already-connected
        // shortcut in connectToDeviceAP also stop posting success.
        mConnectListener = null;
    }

    /**
     * 初始化设备热点ssid
     * @param ap 设备热点ssid
     */
    public void setDeviceAp(String ap) {
        this.deviceConfigAP = ap;
    }

    /**
     * Must be set before connectToDeviceAP, because the already-connected shortcut and the bind
     * step only post success when a listener exists at that moment.
     */
    public void setOnWifiConnectListener(OnWifiDeviceConnectListener listener) {
        this.mConnectListener = listener;
    }

    /**
     * 状态机
     */
    private static class CallBackHandler extends Handler {

        /**
         * A weak reference, so delayed messages in the queue do not keep the connector alive; once
         * it has been collected, messages are dropped.
         */
        private final WeakReference<WifiDeviceQuickConnect> mQuickConnect;

        /**
         * The implicit Handler() super constructor binds to the Looper of the constructing thread,
         * so every state step runs on that thread.
         */
        private CallBackHandler(WifiDeviceQuickConnect quickConnect) {
            mQuickConnect = new WeakReference<>(quickConnect);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WifiDeviceQuickConnect quickConnect = mQuickConnect.get();
            if (quickConnect == null)
                return;
            quickConnect.onHandleMessage(msg);
        }
    }


}
