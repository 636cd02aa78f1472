/*
 * Settings screen that shows fixed entries, adds entries the server permits, and routes taps to
 * other screens, to a web login, or to logout. Network results come back through a weakly held
 * Handler as messages keyed by enum ordinal, so UI updates run on the activity's looper. Those
 * updates stop once the user backs out. The menu-permission request is sent at once and the
 * version check 300 ms later. Logout wipes the preferences and the WIFI list database before
 * returning to the login screen.
 */
package com.by.smart.appkit.settingsModule;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.add.ResetScanBleActivity;
import com.by.smart.appkit.bean.AppOtaBean;
import com.by.smart.appkit.bean.OnceTokenBean;
import com.by.smart.appkit.bean.UserMenuPermissionBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.greendao.GreenDaoManager;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.userModule.BYUserLoginActivity;
import com.by.smart.appkit.utils.APKVersionCodeUtils;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.version.ProjectDeviceUpgradeActivity;
import com.by.smart.appkit.version.VersionHistoryActivity;
import com.by.smart.appkit.widget.WrapContentLinearLayoutManager;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BYSettingsActivity extends BYConfigModuleBaseActivity {

    private static final String TAG = "BYSettingsActivity";

    @BindView(R.id.logout)
    LinearLayout logout;
    @BindView(R.id.rv_device_list)
    RecyclerView mRv;

    /**
     * These labels double as item identifiers: the click handler routes by comparing the tapped
     * entry's name with these strings, so editing one changes both the displayed text and which
     * branch the entry reaches.
     */
    private static String WIFI_SET_ITME = "WIFI预设";
    private static String VERSION_CHECK_ITEM = "检查更新";
    private static String CHECK_NEW_WIFI_ITEM = "新增WIFI类设备";
    private static String BLE_RESET_ITEM = "近场重置(仅支持无线子设备)";
    private static String ZKP_DID_QUERY = "中控屏重置密码查询";
    private static String UPGRADE_DEVICE = "设备批量升级";
    private static String GO_CMP_WEB="IMS网页端访问";

    /**
     * Message codes for baseHandler; each is sent as its ordinal and decoded with values()[what],
     * which works because the sending and decoding sides use this same enum.
     */
    private enum handler_key {
        CHECK_APK_OTA,
        CHECK_APK_OTA_SUCCESS,
        CHECK_APK_OTA_FAIL,
        GET_BLE_ITEM,
        GET_BLE_ITEM_SUCCESS,
        MAX;

        handler_key() {
        }
    }

    private List<SettingAdapter.SettingEntry> mList;
    private SettingAdapter mAdapter;
    /**
     * Set on back navigation; once true, onHandleMessage drops every queued or late network
     * result.
     */
    private boolean mIsEnd = false;
    private final MyHandler baseHandler = new MyHandler(this);

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a finished
     * activity reachable; a message that arrives after the activity is collected is ignored.
     */
    protected static class MyHandler extends Handler {

        private final WeakReference<BYSettingsActivity> mActivity;

        private MyHandler(BYSettingsActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            BYSettingsActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.onHandleMessage(msg);
        }
    }

    @Override
    public void onBackPrevious() {
        mIsEnd = true;
        super.onBackPrevious();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        setActionBar(true, true, R.string.site);

        // initData must run first: it creates mAdapter, which initView attaches and initEvent
        // registers a click listener on.
        initData();
        initView();
        initEvent();

        // Both requests go through the same queue, so the permission request is always dispatched
        // before the delayed version check.
        baseHandler.sendEmptyMessage(handler_key.GET_BLE_ITEM.ordinal());
        baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_APK_OTA.ordinal(), 300);
    }

    private void initData() {
        mList = new ArrayList<>();

        mList.add(new SettingAdapter.SettingEntry(R.drawable.wifi_icon, WIFI_SET_ITME));

        // Shown as the entry's secondary text, e.g. version name 2.1.0 becomes V2.1.0.
        String curVersionCode = "V" + APKVersionCodeUtils.getVerName(BYSettingsActivity.this);
        mList.add(new SettingAdapter.SettingEntry(R.drawable.baseline_loop_black_24dp, VERSION_CHECK_ITEM,
                curVersionCode));

        mList.add(new SettingAdapter.SettingEntry(R.drawable.icn_wifidevice, CHECK_NEW_WIFI_ITEM));

        mList.add(new SettingAdapter.SettingEntry(R.drawable.icn_wifidevice, GO_CMP_WEB));

        mAdapter = new SettingAdapter(this);
    }

    private void initView() {
        mRv.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mRv.setAdapter(mAdapter);

        mAdapter.setData(mList);
    }

    private void initEvent() {
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences and database are cleared before other activities are finished and
                // the login screen is started.
                logoutToClean();

                AppManager.getAppManager().finishAllActivitys(BYSettingsActivity.class);
                Intent intent = new Intent(BYSettingsActivity.this, BYUserLoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        mAdapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ByLog.d(TAG, "onItemClick position = " + position);
                // Positions outside mList, such as -1, are ignored rather than indexing out of
                // range.
                if (position < 0 || position >= mList.size()) {
                    return;
                }

                String select = mList.get(position).getItemName();
                if (select.equals(WIFI_SET_ITME)) {
                    Intent wifiIntent = new Intent(BYSettingsActivity.this, SelectWifiModeActivity.class);
                    startActivity(wifiIntent);
                } else if (select.equals(CHECK_NEW_WIFI_ITEM)) {
                    startActivity(new Intent(BYSettingsActivity.this, SmartConnectActivity.class));
                } else if (select.equals(VERSION_CHECK_ITEM)) {
                    startActivity(new Intent(BYSettingsActivity.this, VersionHistoryActivity.class));
                } else if (select.equals(BLE_RESET_ITEM)) {
                    startActivity(new Intent(BYSettingsActivity.this, ResetScanBleActivity.class));
                } else if (select.equals(ZKP_DID_QUERY)) {
                    startActivity(new Intent(BYSettingsActivity.this, QueryDidActivity.class));
                } else if(select.equals(UPGRADE_DEVICE)){
                    startActivity(new Intent(BYSettingsActivity.this, ProjectDeviceUpgradeActivity.class));
                } else if(select.equals(GO_CMP_WEB)){
                    // Unlike the other entries this starts a network request, and the browser
                    // opens only when that request succeeds.
                    requestOnceTokenAndOpenCmpWeb();
                }
            }
        });
    }

    /**
     * Clears the WIFI list table, then calls deleSQL on the manager; logoutToClean catches any
     * exception from here so logout still proceeds.
     */
    private void cleanDatabase()
    {
        //删除WIFI列表数据库
        GreenDaoManager.getInstance().getDaoSession().getWifiDatabaseDao().deleteAll();
        GreenDaoManager.getInstance().deleSQL();
    }

    private void logoutToClean() {
        // Project-scoped keys are the project id followed by a suffix, e.g. ProjectId 12 gives
        // 12Build, 12Unit and 12Floor; the three are reset only when the Build key exists.
        if (spf.contains("ProjectId")) {
            int projectId = spf.getInt("ProjectId", 0);
            String build = projectId + "Build";
            String unit = projectId + "Unit";
            String floor = projectId + "Floor";
            if (spf.contains(build)) {
                spf.edit().putInt(build, 0).commit();
                spf.edit().putInt(unit, 0).commit();
                spf.edit().putInt(floor, 0).commit();
            }
            spf.edit().putInt("ProjectId", 0).commit();
        }
        if (spf.contains("ProjectCount")) {
            spf.edit().putInt("ProjectCount", 0).commit();
        }
        if (spf.contains("RcType")) {
            spf.edit().putInt("RcType", 0).commit();
        }
        if (spf.contains("house_num")) {
            spf.edit().putInt("house_num", 0).commit();
        }
        if (spf.contains("SyncFlag")) {
            spf.edit().putBoolean("SyncFlag", false).commit();
        }
        if (spf.contains("HouseId")) {
            spf.edit().putInt("HouseId", 0).commit();
        }
        if (spf.contains("ControlUnitId")) {
            spf.edit().putInt("ControlUnitId", 0).commit();
        }

        spf.edit().putString("UserName", "").commit();
        spf.edit().putString("PassWord", "").commit();
        spf.edit().putString("UserPhone", "").commit();
        spf.edit().putString("UserToken", "").commit();
        spf.edit().putString("ProjectTransfer", "").commit();
        spf.edit().putString("ProjectName", "").commit();
        if (spf.contains("touchSpeakPhase2")) {
            spf.edit().putBoolean("touchSpeakPhase2", true).commit();
        }

        // Removes every key in these preferences, including the ones just reset above, so no login
        // or project state survives logout.
        spf.edit().clear().commit();

        // Database errors are printed and swallowed so the click handler still navigates to the
        // login screen.
        try {
            cleanDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onHandleMessage(@NonNull Message msg) {
        // msg.what is an ordinal produced by this class; the mIsEnd check comes after decoding, so
        // even dropped messages are logged.
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key = " + key);

        if (mIsEnd) return;

        switch (key) {
            case CHECK_APK_OTA:
                checkAppVersion();
                break;
            case CHECK_APK_OTA_SUCCESS:
                checkAppOtaSuccess(msg.obj);
                break;
            case CHECK_APK_OTA_FAIL:
                checkAppOtaFail(msg.obj);
                break;
            case GET_BLE_ITEM:
                getBleItem();
                break;
            case GET_BLE_ITEM_SUCCESS:
                getBleItemSuccess(msg.obj);
                // Refreshes the list after getBleItemSuccess has appended any permitted entries to
                // mList.
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Posts a JSON body with the fixed file tag and the current version name; both callbacks only
     * forward the parsed AppOtaBean or the failure reason to baseHandler, which handles it on the
     * activity's looper.
     */
    private void checkAppVersion() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("file_tag", "bysmart_app_online");
        String curVersionCode = APKVersionCodeUtils.getVerName(BYSettingsActivity.this);
        ByLog.d(TAG, "checkNewAppVersion end verName: " + curVersionCode);
        params.put("version", curVersionCode);

        String url = "https://appservice.example/smartservice/mobile/appupgrade/checkupdate";
        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, gson.toJson(params)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "checkNewAppVersion onSuccess");
                        Message message = new Message();
                        message.obj = responseObj;
                        message.what = handler_key.CHECK_APK_OTA_SUCCESS.ordinal();
                        baseHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        Message message = new Message();
                        message.obj = reasonObj;
                        message.what = handler_key.CHECK_APK_OTA_FAIL.ordinal();
                        baseHandler.sendMessage(message);
                    }
                }, AppOtaBean.class));
    }

    /**
     * need_update 1 marks the version entry with a dot and any other value shows the up-to-date
     * toast; a response whose data is null does neither.
     */
    private void checkAppOtaSuccess(Object obj) {
        ByLog.d(TAG, "checkAppOtaSuccess");

        AppOtaBean appOtaBean = (AppOtaBean) obj;

        if (appOtaBean.getData() != null) {
            int needUpdate = appOtaBean.getData().getNeed_update();

            if (needUpdate == 1) {
                ByLog.d(TAG, "checkAppOtaSuccess show dot");
                mAdapter.updateDot(true);
            } else {
                MyToastUtils.showToast("已经是最新版本！");
            }
        }
    }

    private void checkAppOtaFail(Object obj) {
        handleFailureEvent("检查升级失败", obj);
    }

    /**
     * Posts with no body, and the reply lists the menu resources the user may access; failure is
     * only logged, so the optional entries stay absent.
     */
    private void getBleItem() {
        String url = "https://appservice.example/smartservice/mobile/user/resource";
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getBleItem onSuccess");
                        Message message = new Message();
                        message.obj = responseObj;
                        message.what = handler_key.GET_BLE_ITEM_SUCCESS.ordinal();
                        baseHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "getBleItem onFailure");
                    }
                }, UserMenuPermissionBean.class));
    }

    private void getBleItemSuccess(Object obj) {
        ByLog.d(TAG, "getBleItemSuccess");

        UserMenuPermissionBean resetMenuBean = (UserMenuPermissionBean) obj;

        List<UserMenuPermissionBean.DataBean> dataBeanList = resetMenuBean.getData();
        if (dataBeanList == null || dataBeanList.isEmpty()) {
            return;
        }

        // Each matching resource appends one entry, so duplicate resources produce duplicate rows;
        // blesubDeviceReset must match exactly, while the other two tags match as substrings.
        for (UserMenuPermissionBean.DataBean dataBean : dataBeanList) {
            String urlFor = dataBean.getUrlFor();
            if (urlFor.equals("blesubDeviceReset")) {

                ByLog.d(TAG, "getBleItemSuccess set Reset item visible");
                mList.add(new SettingAdapter.SettingEntry(R.drawable.icn_ble_reset, BLE_RESET_ITEM));
            }else if(urlFor.contains("zkp4Did")){
                mList.add(new SettingAdapter.SettingEntry(R.drawable.query_zkp_did, ZKP_DID_QUERY));
            }else if(urlFor.contains("appDevOtaBatch")){
                mList.add(new SettingAdapter.SettingEntry(R.drawable.query_zkp_did, UPGRADE_DEVICE));
            }
        }
    }

    /**
     * Requests a one-time code for the saved project, sending 0 if no ProjectId is stored, then
     * opens the IMS web login in an external viewer with the trimmed code appended to the login
     * address.
     */
    private void requestOnceTokenAndOpenCmpWeb(){
        Map<String, Integer> params = new HashMap<>();
        params.put("project_id", spf.getInt("ProjectId", 0));

        String url = "https://appservice.example/smartservice/mobile/user/once_code";
        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url,
                gson.toJson(params)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        OnceTokenBean onceToken = (OnceTokenBean) responseObj;

                        // Any null link in the response chain, or a code made only of whitespace,
                        // counts as failure, and nothing is opened.
                        if (onceToken == null || onceToken.getData() == null || onceToken.getData().getCode() == null || onceToken.getData().getCode().trim().isEmpty()) {
                            MyToastUtils.showCustomToast("获取临时登录凭证失败", 2, 1);
                        } else {
                            String HTTP_CMP_WEB_PROJECT = "https://ims.example/#/login?code=";
                            String targetUrl = HTTP_CMP_WEB_PROJECT + onceToken.getData().getCode().trim();
                            Uri targetUri = Uri.parse(targetUrl).buildUpon().build();
                            ByLog.d(TAG, "to IMS project website");
                            Intent intent = new Intent(Intent.ACTION_VIEW, targetUri);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        handleFailureEvent("获取网页临时凭证失败", reasonObj);
                    }
                }, OnceTokenBean.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages, including a not-yet-fired version check, so none are delivered
        // after destruction.
        baseHandler.removeCallbacksAndMessages(null);
    }
}
