/*
 * Shows a diagnosis screen for a device whose network setup failed: the failure reason, the
 * phone's current Wi-Fi checked against the project's saved work Wi-Fi, and a ping check. onCreate
 * loads the device bean and the saved Wi-Fi, then fills the fixed texts. onResume picks a path by
 * networking method: "1" pings at once, while "2" first fetches the parent device's match list and
 * then pings. UI updates go through MyHandler, and the ping runs on a worker thread that dismisses
 * the progress dialog.
 */
package com.by.smart.appkit.configModule;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.WifiModule.ByWiFiManager;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.bean.MatchDeviceBean;
import com.by.smart.appkit.greendao.GreenDaoManager;
import com.by.smart.appkit.greendao.WifiDatabase;
import com.by.smart.appkit.greendao.WifiDatabaseDao;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class DiagnosisActivity extends BYConfigModuleBaseActivity {
    static final String TAG = "DiagnosisActivity";

    private LocalHouseDeviceTypeBean houseDeviceTypeListBean;
    private String mSmartConfig;
    private String deviceConfigAP;
    private String failureValue;
    private String workSSID;
    private String workSSIDPsw;
    private ByWiFiManager mWifiManagerBy;


    private TextView mTVReason;
    private TextView mTvDeviceTitle;
    private TextView mTvDeviceAPName;
    private TextView mWifiInfo;
    private TextView mPingInfo;
    private final String address = "ot.io.mi.com";
    private final String backupAddress = "ott.io.mi.com";

    /**
     * Each constant's ordinal is sent as Message.what and read back with values()[what].
     * Reordering the constants or sending another what value breaks dispatch, and a new constant
     * also needs a case in handleMessage.
     */
    private enum handler_key {

        PING_MI_RESULT,
        UPDATE_PING_INFO,
        GET_MATCH_DEVICE_LIST,
        MATCH_DEVICE_SUCCESS,
        MATCH_DEVICE_FAIL,

        MAX
    }

    /**
     * Created as a field initializer with no Looper argument, so it binds to the thread that
     * constructs the activity, the main thread, and every message is handled there.
     */
    private MyHandler baseHandler = new MyHandler(this);

    private static class MyHandler extends Handler {
        //持有DiagnosisActivity 若弱引用的对象已被回收，则在需要用的时候，则不再继续使用
        private WeakReference<DiagnosisActivity> mActivity;

        public MyHandler(DiagnosisActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A message that arrives after the activity has been collected is dropped here.
            final DiagnosisActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case PING_MI_RESULT: {
                    // The backup host is pinged only when the primary fails, and the toast appears
                    // only if both fail. This also dismisses the progress dialog shown in
                    // onResume. Ping takes seconds per host, so it runs off the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (!activity.pingNetwork(activity.address) && !activity.pingNetwork(activity.backupAddress)) {
                                MyToastUtils.showToast("请检查网络！");
                            }
                            ProgressUtil.dismissProgressDialog();
                        }
                    }).start();
                    break;
                }
                case UPDATE_PING_INFO: {
                    // Runs on the handler's thread, so the ping worker thread never touches the
                    // TextView itself.
                    activity.mPingInfo.append((String) msg.obj);
                    break;
                }

                case GET_MATCH_DEVICE_LIST: {
                    activity.getMatchDeviceList();
                    break;
                }

                case MATCH_DEVICE_SUCCESS:
                // Success and failure share one path: in both, msg.obj holds the text for the
                // parent-device label, and the ping check follows.
                case MATCH_DEVICE_FAIL: {
                    activity.handleParentDeviceInfo((String) msg.obj);
                    break;
                }

            }
        }
    }


    /**
     * 获取当前使用的wifi信息
     */
    private void currentWifiInfo() {

        boolean bWifiConnect = mWifiManagerBy.isWifiConnected();
        String strNetworkInfo = bWifiConnect ? "WIFI" : "移动网络";
        mWifiInfo.setText("当前网络是" + strNetworkInfo + "\n");

        // The connection info may be null. The name below is then empty and the mismatch text is
        // shown.
        WifiInfo wifiInfo = mWifiManagerBy.getConnectionInfo();
        if (wifiInfo != null) {
            ByLog.d(TAG, "currentWifiInfo wifiInfo:" + wifiInfo.toString());
            mWifiInfo.append(wifiInfo.toString());
        } else {
            mWifiInfo.append("WIFI info为空");
        }

        //显示wifi名字
        String currentWifiName = wifiInfo != null ? wifiInfo.getSSID() : "";
        int len = currentWifiName.length();
        if (len > 2) {
            // Drops the first and last characters, which are the quotes WifiInfo.getSSID puts
            // around a UTF-8 name; for example "\"Office\"" (8 chars) becomes Office.
            String formatCurrentSSID = currentWifiName.substring(1, len - 1);
            ByLog.d(TAG, "currentWifiInfo formatCurrentSSID:" + formatCurrentSSID);
            ByLog.d(TAG, "currentWifiInfo workSSID:" + workSSID);

            if (formatCurrentSSID.equals(workSSID)) {
                mWifiInfo.append("\n和本App内设置Wifi名称相匹配");

                // The saved configuration is looked up only for logging and does not change the
                // shown text.
                WifiConfiguration wifiCon = mWifiManagerBy.getConfigFromConfiguredNetworksBySsid(formatCurrentSSID);
                if (wifiCon != null) {
                    ByLog.v(TAG, "currentWifiInfo wifiCon:" + wifiCon.toString());
                }
            } else {
                mWifiInfo.append("\n与本App内设置工作网络Wifi " + workSSID + "名称不匹配，请检查WIFI配置");
            }

        } else {
            // Reached when there is no connection info or the name has two characters or fewer,
            // such as an empty pair of quotes.
            mWifiInfo.append("\n与本App内设置工作网络Wifi " + workSSID + "Wifi名称不匹配，请检查WIFI配置");
        }
    }

    /**
     * 获取父设备同步信息
     */
    private void getMatchDeviceList() {
        String url = "https://appservice.example/smartservice/mobile/housedevice/getmatchdevicelist";
        HashMap<String, Object> params = new HashMap<>();
        // project_id falls back to 0 when no project is saved; house_id is the global current
        // house.
        int projectId_spf = spf.getInt("ProjectId", 0);
        params.put("project_id", projectId_spf);
        params.put("house_id", BYSmartDeploy.gHouseId);
        String postJsonValue = new Gson().toJson(params);

        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, postJsonValue),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "getMatchDeviceList onFailure");
                        Message message = new Message();
                        message.obj = "获取设备同步信息失败";
                        message.what = handler_key.MATCH_DEVICE_FAIL.ordinal();
                        baseHandler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getMatchDeviceList onSuccess");
                        MatchDeviceBean matchDeviceBean = (MatchDeviceBean) responseObj;
                        List<MatchDeviceBean.DataBean> dataBeans = matchDeviceBean.getData();
                        String parentDeviceInfo = "";
                        int nDataSize = -1;
                        // The assignment inside the condition stores the size only when the list
                        // is not null, and nDataSize then bounds the loop below.
                        if (dataBeans == null || (nDataSize = dataBeans.size()) < 1) {
                            ByLog.d(TAG, "getMatchDeviceList onSuccess but data is null or no data");
                            parentDeviceInfo += "";
                            parentDeviceInfo += ", 父设备未匹配";
                        } else {
                            // The wanted entry is the one whose house_type_device_id equals this
                            // device's parent ID. Only the first match is used, and the loop stops
                            // there.
                            String houseDeviceTypeId = houseDeviceTypeListBean.getParent_id();
                            for (int idx = 0; idx < nDataSize; ++idx) {
                                MatchDeviceBean.DataBean deviceBean = dataBeans.get(idx);
                                String deviceTypeId = deviceBean.getHouse_type_device_id();
                                if (deviceTypeId.equals(houseDeviceTypeId)) {
                                    parentDeviceInfo = deviceBean.getDevice_name();

                                    // Status comes from the global device map. If the parent ID is
                                    // not in it, the label shows just the device name; if no entry
                                    // matches at all, the label is empty.
                                    if(BYSmartDeploy.gHDTLMap.containsKey(houseDeviceTypeId)) {
                                        int online_status = BYSmartDeploy.gHDTLMap.get(houseDeviceTypeId).isOnline();
                                        if (online_status == 1) {
                                            parentDeviceInfo += ", 在线";

                                        } else {
                                            int device_status = BYSmartDeploy.gHDTLMap.get(houseDeviceTypeId).getDevice_status();
                                            if (device_status == 3) {
                                                parentDeviceInfo += ", 不在线";

                                            } else if (device_status == 2) {
                                                parentDeviceInfo += ", Mi Iot服务器未找到该设备信息";

                                            } else if (device_status == 1) {
                                                parentDeviceInfo += ", 父设备消息未存储到服务器";

                                            } else {
                                                parentDeviceInfo += ", 父设备未匹配";
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        // Both callbacks post to the handler, so the label is set on the handler's
                        // thread whatever thread runs the callback.
                        Message message = new Message();
                        message.obj = parentDeviceInfo;
                        message.what = handler_key.MATCH_DEVICE_SUCCESS.ordinal();
                        baseHandler.sendMessage(message);
                    }
                }, MatchDeviceBean.class));
    }

    private void handleParentDeviceInfo(String info){
        mTvDeviceAPName.setText(info);
        // Chains the ping check after the parent-device text, so the method-"2" path also ends in
        // the ping thread that dismisses the progress dialog.
        baseHandler.sendEmptyMessageDelayed(handler_key.PING_MI_RESULT.ordinal(), 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis);
        setActionBar(true, true, "诊断详情");
        initData();
        initView();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending delayed messages so none is handled after the activity is destroyed.
        baseHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shown on every resume; the ping thread dismisses it for methods "1" and "2", and any
        // other method dismisses it at once.
        ProgressUtil.showProgressDialog(this, "诊断中");

        // mSmartConfig must be non-null or these equals calls throw. Only method "1" clears
        // mPingInfo; on method "2" each resume appends a new ping log after the old one.
        if(mSmartConfig.equals("1")) {
            mPingInfo.setText("");
            baseHandler.sendEmptyMessageDelayed(handler_key.PING_MI_RESULT.ordinal(), 100);

        } else if(mSmartConfig.equals("2")){
            baseHandler.sendEmptyMessageDelayed(handler_key.GET_MATCH_DEVICE_LIST.ordinal(), 100);
        } else {
            ProgressUtil.dismissProgressDialog();
        }
    }

    private void initData() {
        // Requires the intent extras to carry a HouseDeviceBean; without them this line throws.
        houseDeviceTypeListBean = getIntent().getExtras().getParcelable("HouseDeviceBean");
        mSmartConfig = houseDeviceTypeListBean.getNetworking_method();

        // The device AP name is read only for method "1"; for other methods deviceConfigAP stays
        // null.
        if(mSmartConfig.equals("1")) {
            deviceConfigAP = getIntent().getStringExtra("deviceAp");
            ByLog.d(TAG, "currentWifiInfo deviceConfigAP:" + deviceConfigAP);
        }
        failureValue = getIntent().getStringExtra("failure_value");

        mWifiManagerBy = ByWiFiManager.getInstance();
        // Must run before initView, because currentWifiInfo compares the live SSID with the
        // workSSID loaded here.
        initLocalWifiInfo();
    }

    /**
     * 获取本地配置的工作WIFI信息
     */
    private void initLocalWifiInfo() {
        int projectId = spf.getInt("ProjectId", 0);
        // The mode key joins the project ID and "wifiMode", for example "12wifiMode" for project
        // 12, and defaults to 1 when absent.
        int wifiMode = spf.getInt(projectId + "wifiMode", 1);
        if (wifiMode == 1) {
            // For project 12 the keys are "12_SSID" and "12_SSIDPsw". A missing key leaves that
            // field null.
            String ssid_key = projectId + "_SSID";
            if (spf.contains(ssid_key)) {
                workSSID = spf.getString(ssid_key, "");
            }
            String ssidPsw_key = projectId + "_SSIDPsw";
            if (spf.contains(ssidPsw_key)) {
                workSSIDPsw = spf.getString(ssidPsw_key, "");
            }
        } else { //按项目和房间从数据库读取wifi配置
            // Settings are stored per project and house, for example "projectId_12roomId_7" for
            // project 12 and house 7.
            String wifiConfigKey = "projectId_" + projectId + "roomId_" + BYSmartDeploy.gHouseId;
            try {
                WifiDatabase wifiDatabase = (WifiDatabase) GreenDaoManager.getInstance().getDaoSession()
                        .getWifiDatabaseDao().queryBuilder().where(WifiDatabaseDao.Properties.Key.eq(wifiConfigKey)).build().unique();
                if (wifiDatabase != null) {
                    workSSID = wifiDatabase.getSsid();
                    workSSIDPsw = wifiDatabase.getPassWord();
                }
            } catch (Exception e) {
                // A failed query is only printed, so workSSID and workSSIDPsw stay null.
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        mTVReason = findViewById(R.id.tv_failure_info);
        mTvDeviceTitle = findViewById(R.id.tv_device_ap);
        mTvDeviceAPName = findViewById(R.id.tv_device_ap_name);
        mTVReason.setText(failureValue);

        if (mSmartConfig.equals("1")) {
            mTvDeviceAPName.setText(deviceConfigAP);
        } else if (mSmartConfig.equals("2")) {
            mTvDeviceTitle.setText("父设备详情：");
        }

        mWifiInfo = findViewById(R.id.tv_wifi_info);
        // Writes into mWifiInfo, so it runs only after that view is found. mPingInfo is looked up
        // next, before onResume posts its first message.
        currentWifiInfo();
        mPingInfo = findViewById(R.id.tv_wifi_ping);
    }

    private void initEvent() {
    }

    /**
     * @return 连接是否可用
     */
    private boolean pingNetwork(String address) {
        boolean isNetworkOk = false;

        Process process = null;
        try {
            // Starts the system ping command and blocks while reading its output, so this method
            // must not run on the main thread.
            process = Runtime.getRuntime().exec("ping -c 4 " + address);
            InputStreamReader ireader = new InputStreamReader(process.getInputStream());
            LineNumberReader lineNumberReader = new LineNumberReader(ireader);
            String line = "";
            String pingResult = "";
            // Reads at most 5 output lines: the header and the 4 replies of -c 4. Without replies,
            // ping ends after its 4 packets with the loss summary. The finally block destroys the
            // process.
            int nPingCount = 5;
            while ((line = lineNumberReader.readLine()) != null) {
                Message message = new Message();
                message.obj = line + "\n";
                message.what = handler_key.UPDATE_PING_INFO.ordinal();
                // Each line is appended 100 ms later through the handler, as is the summary below,
                // so on screen the summary follows these lines.
                baseHandler.sendMessageDelayed(message, 100);
                // Lines are joined with no separator; the result is used only for the substring
                // test below.
                pingResult += line;

                --nPingCount;
                if(0 == nPingCount) {
                    break;
                }
            }
            lineNumberReader.close();
            ireader.close();

            String expectedResult = "bytes from" ;
            // The host counts as reachable only if a reply line ("64 bytes from ...") was read; an
            // unknown host prints nothing here. An IOException leaves the result false.
            String summary;
            if (!pingResult.contains(expectedResult)) {
                summary = " 与" + address + " 连接不通畅，请检查是否能连外网\n";
            } else {
                summary = " 与" + address + " 连接通畅\n";
                isNetworkOk = true;
            }
            // Posted with the same 100 ms delay as the lines above, so the summary appears after
            // the ping output.
            baseHandler.sendMessageDelayed(baseHandler.obtainMessage(handler_key.UPDATE_PING_INFO.ordinal(), summary), 100);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        // False when no reply line was seen or the command failed; the caller then tries the
        // backup host.
        return isNetworkOk;
    }

}
