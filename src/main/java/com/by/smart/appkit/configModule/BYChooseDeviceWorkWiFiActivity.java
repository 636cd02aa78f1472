/*
 * Lets the user choose and store the Wi-Fi network and password a device should work on for the
 * current project and room. On the first resume it fills the form from a greenDAO row keyed by
 * project and room. Failing that, it uses a history row keyed by project, room and the phone's
 * current SSID. The list icon runs a chain of checks (Wi-Fi on, location on, runtime permission)
 * before scanning and showing 2.4 GHz networks in a dialog; picking one fills the SSID and any
 * remembered password. Delayed retries and failures pass through a weakly held Handler whose
 * messages are ignored once quit() sets mIsStop, and Next saves two rows and finishes.
 */
package com.by.smart.appkit.configModule;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.WifiModule.ByWiFiManager;
import com.by.smart.appkit.constants.Constants;
import com.by.smart.appkit.greendao.GreenDaoManager;
import com.by.smart.appkit.greendao.WifiDataType;
import com.by.smart.appkit.greendao.WifiDatabase;
import com.by.smart.appkit.greendao.WifiDatabaseDao;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Screen that collects a work SSID and password, offers a scanned network list, and writes the
 * choice to the local Wi-Fi table under a room key and a per-SSID history key.
 */
@SuppressLint("InflateParams")
public class BYChooseDeviceWorkWiFiActivity extends BYConfigModuleBaseActivity implements View.OnClickListener{

    /**
     * Log tag is the fully qualified class name.
     */
    private static final String TAG = BYChooseDeviceWorkWiFiActivity.class.getName();

    @BindView(R.id.etSSID)
    EditText etSSID;
    /**
     * Checked means the password is shown in plain text; onResume ticks it when no password was
     * found, and the listener in initEvent switches the input type.
     */
    @BindView(R.id.cbLaws)
    CheckBox cbLaws;
    @BindView(R.id.etPsw)
    EditText etPsw;
    @BindView(R.id.btnNext)
    Button btnNext;
    @BindView(R.id.imgWiFiList)
    ImageView imgWiFiList;

    /**
     * Values read from the form when Next is pressed; toAirlinkReady stores exactly these, so they
     * must be set before it runs.
     */
    private String workSSID;
    private String workSSIDPsw;

    /**
     * Makes onResume fill the form only once, so coming back from a settings screen keeps whatever
     * the user typed.
     */
    private boolean mIsFirst;
    private int mProjectId;

    /**
     * Remaining rescans when a scan finds no new network; reset to 3 each time a list request
     * starts.
     */
    private int mTryTimes;
    private WifiDatabaseDao mWifiDatabaseDao;
    /**
     * Row key for this project and room, built once in initData.
     */
    private String mKeyDb;
    /**
     * Set by quit(); onHandleMessage ignores any message handled after it.
     */
    private boolean mIsStop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_choose_device_workwifi);
        // Binding has to happen before initEvent, which attaches listeners to the bound views.
        ButterKnife.bind(this);
        setActionBar(true, true, "房间WIFI预设");

        initData();
        initEvent();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //初始化数据
    private void initData() {
        mIsFirst = true;
        mTryTimes = 3;

        // Without a stored ProjectId the project part of both kinds of lookup key is 0.
        if (spf.contains("ProjectId")) {
            mProjectId = spf.getInt("ProjectId", 0);
        } else {
            mProjectId = 0;
        }

        // For example ProjectId 5 and house id 12 give "projectId_5roomId_12"; history keys use a
        // plain underscore format such as "5_12_Home", so the two kinds of row never share a key.
        mKeyDb = "projectId_" + mProjectId + "roomId_" + BYSmartDeploy.gHouseId;
        mWifiDatabaseDao = GreenDaoManager.getInstance().getDaoSession().getWifiDatabaseDao();
    }

    //初始化监听事件
    private void initEvent() {
        btnNext.setOnClickListener(this);
        imgWiFiList.setOnClickListener(this);

        cbLaws.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The text length is read first so the cursor can be put back at the end after the
                // input type changes.
                String psw = etPsw.getText().toString();
                if (isChecked) {
                    // This sets only the visible-password variation with no class bits, while the
                    // masked branch combines TYPE_CLASS_TEXT with the password variation.
                    etPsw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    etPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                etPsw.setSelection(psw.length());
            }
        });
    }

    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        // Back goes through quit() so queued retries are dropped before finishing; returning true
        // consumes the key, and any other key is reported as unhandled.
        if (KeyCode == KeyEvent.KEYCODE_BACK) {
            quit();
            return true;
        }
        return false;
    }
    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        // Same exit path as the back key.
        quit();
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Only the first resume fills the form; later resumes, such as after the Wi-Fi or location
        // settings screens, leave the fields alone.
        if(mIsFirst) {
            mIsFirst = false;
            //首次进入
            try {
                // A row for this room takes priority and supplies both the SSID and the password.
                WifiDatabase wb = queryItemByKey(mKeyDb);
                if (wb == null) {
                    ByLog.d(TAG, "onResume not found in database");
                    // With no room row, the phone's current SSID is used only to look up a
                    // remembered password; the SSID field itself is not filled. For example
                    // project 5, house 12 and SSID "Home" give history key "5_12_Home".
                    workSSID = ByWiFiManager.getInstance().getCurrentWifiSSID();
                    String historyKey = mProjectId + "_" + BYSmartDeploy.gHouseId + "_" + workSSID;
                    ByLog.d(TAG, "onResume found historyKey:" + historyKey);
                    WifiDatabase historyWb = queryItemByKey(historyKey);
                    if (historyWb == null) {
                        etPsw.setText("");
                    } else {
                        ByLog.d(TAG, "onResume found historyKey in database");
                        etPsw.setText(historyWb.getPassWord());
                    }
                } else {
                    ByLog.d(TAG, "onResume found in database");
                    etSSID.setText(wb.getSsid());
                    etPsw.setText(wb.getPassWord());
                }
            } catch (Exception e) {
                // Any failure while reading leaves the fields as they were and is only printed.
                e.printStackTrace();
            }

            //设置密码显示规则
            if(TextUtils.isEmpty(etPsw.getText().toString())) {
                // An empty password starts visible with the checkbox ticked; a loaded password
                // starts masked with the checkbox clear.
                cbLaws.setChecked(true);
                etPsw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }else{
                etPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                cbLaws.setChecked(false);
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext: {
                workSSID = etSSID.getText().toString();
                workSSIDPsw = etPsw.getText().toString();
                ByLog.d(TAG, "onClick workSSIDPsw empty:" + TextUtils.isEmpty(workSSIDPsw));
                // An empty SSID blocks saving with a hint; an empty password only asks for
                // confirmation, in a dialog that tapping outside does not close.
                if (TextUtils.isEmpty(workSSID)) {
                    MyToastUtils.showToast(getResources().getString(R.string.choose_wifi_list_title));
                } else if (TextUtils.isEmpty(workSSIDPsw)) {
                    final AlertDialog dialog = new AlertDialog.Builder(this).create();
                    View viewDialog = getLayoutInflater().inflate(R.layout.alert_smart_empty, null);
                    dialog.setView(viewDialog);
                    dialog.setCanceledOnTouchOutside(false);
                    LinearLayout llNo = (LinearLayout) viewDialog.findViewById(R.id.llNo);
                    LinearLayout llSure = (LinearLayout) viewDialog.findViewById(R.id.llSure);
                    llNo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // Confirming saves with the empty password and leaves the screen, the same as
                    // the non-empty branch below.
                    llSure.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            toAirlinkReady();
                            quit();
                        }
                    });
                    dialog.show();
                } else {
                    toAirlinkReady();
                    quit();
                }
                break;
            }

            case R.id.imgWiFiList:
                // checkPermission may open a settings screen or a permission request; the icon is
                // disabled for one second, so taps within that second are ignored.
                checkPermission();

                imgWiFiList.setEnabled(false);
                imgWiFiList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imgWiFiList.setEnabled(true);
                    }
                }, 1000);
                break;
        }
    }

    /**
     * mIsStop blocks any message already being dispatched, and removeCallbacksAndMessages(null)
     * drops every queued retry before the activity finishes.
     */
    private void quit() {
        mIsStop = true;
        baseHandler.removeCallbacksAndMessages(null);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        ByLog.d(TAG, "onActivityResult requestCode:" + requestCode + ",resultCode:" + resultCode);

            // 1314 comes from the location settings prompt and 10088 from the Wi-Fi settings
            // screen opened on SDK 29 and later; every other code goes to the base class.
            switch(requestCode){
                // The result code is not checked; the whole check chain simply runs again and
                // prompts again if location is still off.
                case 1314:{
                    //GPS
                    checkPermission();
                }
                break;
                case 10088:{
                    //WIFI
                    if(ByWiFiManager.getInstance().isWifiEnabled()){
                        if (!AndPermission.hasPermissions(this, Constants.WIFI_SCAN_PERMISSION)) {
                            //没有权限
                            checkPermission();
                        }else{
                            mTryTimes = 3;
                            baseHandler.sendEmptyMessageDelayed(handler_key.SHOW_WIFI_LIST.ordinal(), 1000);
                        }
                    }else {
                        MyToastUtils.showCustomToast("请开启WLAN权限!", 3, 2, 1);
                        quit();
                    }
                }
                break;
                default:{
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            }
    }

    private void onHandleMessage(Message msg) {
        // msg.what holds a handler_key ordinal, so this lookup relies on every sender passing
        // ordinal() values.
        handler_key key = handler_key.values()[msg.what];
        if (mIsStop) {
            return;
        }
        // A message handled after quit() has already returned above.
        switch (key) {
            case SHOW_WIFI_LIST:{
                showWifiList();
            }
            break;
            case CHECK_WIFI_PERMISSION_FAIL:{
                MyToastUtils.showCustomToast("请开启WLAN权限!", 3, 2, 1);
                finish();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Message kinds sent through baseHandler; senders and this switch both go through the enum, so
     * the ordinals stay consistent.
     */
    private enum handler_key {
        SHOW_WIFI_LIST,
        CHECK_WIFI_PERMISSION_FAIL,
    }

//---------------------handler----------------------
    private MyHandler baseHandler = new MyHandler(this);

    /**
     * Static handler holding the activity weakly, so queued delayed messages don't keep a finished
     * activity reachable; once the activity has been collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<BYChooseDeviceWorkWiFiActivity> mActivity;

        public MyHandler(BYChooseDeviceWorkWiFiActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BYChooseDeviceWorkWiFiActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.onHandleMessage(msg);
        }
    }

    //-----------------------------权限处理--------------------------
    private void checkPermission() {
        ByLog.d(TAG, "checkPermission");
        // Wi-Fi settings are opened with startActivity rather than for a result, so the chain
        // doesn't resume on return; the user taps the list icon again.
        if (!ByWiFiManager.getInstance().isWifiEnabled()) {
            // wifi没有打开，先跳转到设置打开
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
            return;
        }
        // 判断GPS是否开启，GPS没有开启跳转到设置界面
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Scan results need location turned on, which is why the GPS and network providers are
        // checked first.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // Either provider is enough; cancelling the prompt below leaves the screen instead.
            checkWifiPermission();
        } else {
            // 没有开启GPS
            new AlertDialog.Builder(BYChooseDeviceWorkWiFiActivity.this)
                    .setTitle("定位服务未开启")
                    .setMessage("请开启定位服务以使用此功能。")
                    .setPositiveButton("设置", (dialog, which) -> {
                        // Returns with request code 1314, which re-runs this whole check in
                        // onActivityResult.
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1314);
                    })
                    .setNegativeButton("取消", (dialog, which) -> {
                        dialog.dismiss();
                        MyToastUtils.showToast("未开启定位服务权限，返回上一级界面！");
                        quit();
                    })
                    .show();
        }
    }

    private void checkWifiPermission() {
        // The rationale continues the request at once without showing anything to the user.
        Rationale<List<String>> rationaleListener = new Rationale<List<String>>() {
            @Override
            public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                ByLog.d(TAG, "showRationale");
                executor.execute();
            }
        };
        //开启动作授权
        AndPermission.with(this)
                .runtime()
                .permission(Constants.WIFI_SCAN_PERMISSION)
                .rationale(rationaleListener)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        ByLog.d(TAG, "onGranted");
                        // With the permission granted, the list is shown straight away if Wi-Fi is
                        // on; otherwise ByWiFiManager is asked to enable Wi-Fi, up to twice, and
                        // the scan waits one second.
                        if (ByWiFiManager.getInstance().isWifiEnabled()) {
                            mTryTimes = 3;
                            showWifiList();
                        } else {
                            if (ByWiFiManager.getInstance().setWifiEnabled(true)) {
                                mTryTimes = 3;
                                baseHandler.sendEmptyMessageDelayed(handler_key.SHOW_WIFI_LIST.ordinal(), 1000);
                            } else {
                                if (ByWiFiManager.getInstance().setWifiEnabled(true)) {
                                    mTryTimes = 3;
                                    baseHandler.sendEmptyMessageDelayed(handler_key.SHOW_WIFI_LIST.ordinal(), 1000);
                                } else {
                                    //android Q版本无权限打开
                                    if (Build.VERSION.SDK_INT >= 29) {
                                        ByLog.d(TAG, "to wifi setting");
                                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                        startActivityForResult(intent, 10088);
                                        return;
                                    }
                                    ByLog.d(TAG, "to finish");
                                    baseHandler.sendEmptyMessage(handler_key.CHECK_WIFI_PERMISSION_FAIL.ordinal());
                                }
                            }
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        ByLog.d(TAG, "onFailed");
                        ByLog.d(TAG, "onDenied");
                        for (String permission : permissions) {
                            ByLog.e(TAG, "onDenied permission:" + permission);
                        }
                        // Permanently denied permissions get the settings dialog; otherwise the
                        // fail message shows a toast and finishes.
                        if (AndPermission.hasAlwaysDeniedPermission(BYChooseDeviceWorkWiFiActivity.this, permissions)) {
                            // These permissions are denied permanently, you can open the dialog of authorization settings
                            showSettingDialog(BYChooseDeviceWorkWiFiActivity.this, permissions);
                        } else {
                            baseHandler.sendEmptyMessage(handler_key.CHECK_WIFI_PERMISSION_FAIL.ordinal());
                        }
                    }
                })
                .start();
    }

    /**
     * Display setting dialog.
     */
    public void showSettingDialog(Context context, final List<String> permissions) {
        // The message fills the resource's placeholder with the readable permission names, one per
        // line. The dialog can't be cancelled, so the user must either open the app's permission
        // settings (request code 204) or cancel, which finishes the screen.
        final String message = context.getString(R.string.message_permission_always_failed,
                TextUtils.join("\n", Permission.transformText(context, permissions)));
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("申请权限")
                .setMessage(message)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AndPermission.with(BYChooseDeviceWorkWiFiActivity.this)
                                .runtime()
                                .setting()
                                .start(204);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyToastUtils.showToast("未获取位置、WIFI权限，无法开启此功能！");
                        finish();
                    }
                })
                .show();
    }
    //------------------------WIFI列表---------------------------
    private void showWifiList() {
        // Results are read right after a scan is requested, then reduced to distinct, non-empty
        // 2.4 GHz SSIDs.
        ByWiFiManager.getInstance().startScan();
        List<ScanResult> scanResultList = ByWiFiManager.getInstance().getScanResults();
        scanResultList = filterScanResult(scanResultList);
        // The SSID already in the field is left out, so the dialog offers only other networks.
        final String connectedSSID = etSSID.getText().toString();
        final ArrayList<ScanResult> xpgList = new ArrayList<>();
        for (ScanResult scanResult : scanResultList) {
            ByLog.d(TAG, "showWifiList ScanResult sss:" + scanResult.SSID);
            if(!scanResult.SSID.equals(connectedSSID)) {
                xpgList.add(scanResult);
            }
        }
        // With mTryTimes at 3, empty results reschedule at 3, 2, 1 and 0, so four retries follow
        // the first attempt one second apart, and the toast appears on the fifth empty result.
        if (xpgList.size() < 1) {
            if (mTryTimes >= 0) {
                mTryTimes--;
                baseHandler.sendEmptyMessageDelayed(handler_key.SHOW_WIFI_LIST.ordinal(), 1000);
            } else {
                MyToastUtils.showCustomToast("未发现新WIFI", 3, 1);
            }
            return;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        final View view = View.inflate(this, R.layout.alert_wifi_list, null);
        alertDialog.setView(view);
        ListView mAPListView = (ListView) view.findViewById(R.id.wifi_list);

        mAPListView.setAdapter(new WifiListAdapter(xpgList));

        // Picking a network fills the SSID and looks up its history key; with no remembered
        // password the password field is cleared rather than kept.
        mAPListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String ssid = xpgList.get(position).SSID;
                etSSID.setText(ssid);
                String historyKey = mProjectId + "_" + BYSmartDeploy.gHouseId + "_" + ssid;
                WifiDatabase wb = queryItemByKey(historyKey);
                if (wb == null) {
                    etPsw.setText("");
                } else {
                    etPsw.setText(wb.getPassWord());
                }
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    //-----------------------------greendao处理-------------------------------
    private void addOneItemToDb(String keyDb, String workSSID, String workSSIDPsw) {
        ByLog.d(TAG, "addOneItemToDb roomKey:" + keyDb + ", SSID:" + workSSID);

        WifiDatabase wifiDatabase = new WifiDatabase();
        wifiDatabase.setKey(keyDb);
        wifiDatabase.setSsid(workSSID);
        wifiDatabase.setPassWord(workSSIDPsw);

        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        ByLog.d(TAG, "addOneItemToDb date:" + dateString);
        wifiDatabase.setDate(currentTime);
        wifiDatabase.setType(WifiDataType.UNIQUENAME);
        mWifiDatabaseDao.insert(wifiDatabase);

        ByLog.d(TAG, "addOneItemToDb new Item, ID:" + wifiDatabase.getId());
    }
    /**
     * Deletes the single row with this key by its id; a missing key does nothing, and any query
     * error, such as more than one matching row, is printed.
     */
    private void deleteOneItemBean(String keyDb) {
        try {
            WifiDatabase set = mWifiDatabaseDao.queryBuilder().where(WifiDatabaseDao.Properties.Key.eq(keyDb)).build().unique();
            if (set != null) {
                mWifiDatabaseDao.deleteByKey(set.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Overwrites the SSID and password of the row with this key and keeps its date and type; with
     * no such row nothing is written.
     */
    private void updateDbBean(String keyDb, String workSSID, String workSSIDPsw) {
        ByLog.d(TAG, "updateDbBean roomKey:" + keyDb + ", SSID:" + workSSID);
        try {
            WifiDatabase set = mWifiDatabaseDao.queryBuilder().where(WifiDatabaseDao.Properties.Key.eq(keyDb)).build().unique();
            if (set != null) {
                set.setSsid(workSSID);
                set.setPassWord(workSSIDPsw);
                mWifiDatabaseDao.update(set);
            }else{
                ByLog.d(TAG, "not exist roomKey:" + keyDb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reports whether a row with this key exists; a query error also reports false, which makes
     * toAirlinkReady insert.
     */
    private boolean isExistInDb(String keyDb) {
        ByLog.d(TAG, "isExistInDb roomKey:" + keyDb);
        try {
            WifiDatabase wb = mWifiDatabaseDao.queryBuilder().where(WifiDatabaseDao.Properties.Key.eq(keyDb)).build().unique();
            if (wb != null) {
                ByLog.d(TAG, "isExistInDb true");
                return true;
            } else {
                ByLog.d(TAG, "isExistInDb false");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Returns the row with this key, or null both when it is absent and when the query throws;
     * callers treat either case as no saved value.
     */
    private WifiDatabase queryItemByKey(String key){
        ByLog.d(TAG, "queryItemByKey roomKey:" + key);
        try {
            WifiDatabase wb = mWifiDatabaseDao.queryBuilder().where(WifiDatabaseDao.Properties.Key.eq(key)).build().unique();
            if (wb != null) {
                return wb;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    //保存WIFI配置到数据库
    private void toAirlinkReady() {
        ByLog.d(TAG, "toAirlinkReady workSSID:" + workSSID);
        if (isExistInDb(mKeyDb)) {
            updateDbBean(mKeyDb, workSSID, workSSIDPsw);
        } else {
            addOneItemToDb(mKeyDb, workSSID, workSSIDPsw);
        }
        String historyKey = mProjectId + "_" + BYSmartDeploy.gHouseId + "_" + workSSID;
        if (isExistInDb(historyKey)) {
            updateDbBean(historyKey, workSSID, workSSIDPsw);
        } else {
            addOneItemToDb(historyKey, workSSID, workSSIDPsw);
        }
        MyToastUtils.showCustomToast("网络配置保存成功", 1, 1);
    }
    //----------------------------------私有类---------------------------------
    //2.4G频段：频率在2400~2500MHz之间
    private boolean is24GHz(int freq) {
        if (freq > 2400 && freq < 2500) {
            return true;
        }
        return false;
    }
    /**
     * Caches a row's SSID TextView, found on first use, so recycled rows skip findViewById.
     */
    class Holder {
        View view;
        TextView textView;

        public Holder(View view) {
            super();
            this.view = view;
        }

        public TextView getTextView() {
            if (textView == null) {
                textView = (TextView) view.findViewById(R.id.SSID_text);
            }
            return textView;
        }
    }

    /**
     * Adapter over the filtered scan list whose rows show only the SSID; getItem and getItemId
     * return fixed values, so the click handler reads the list by position instead.
     */
    class WifiListAdapter extends BaseAdapter {
        ArrayList<ScanResult> xpgList;

        public WifiListAdapter(ArrayList<ScanResult> xpgList) {
            this.xpgList = xpgList;
        }

        @Override
        public int getCount() {
            return xpgList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder h;
            View view;

            // Rows are inflated once and then recycled through convertView, with the Holder kept
            // in the view's tag.
            if (convertView == null) {
                view = LayoutInflater.from(BYChooseDeviceWorkWiFiActivity.this).inflate(R.layout.item_smart_wifi_list, null);
                h = new Holder(view);
                view.setTag(h);
            } else {
                view = convertView;
                h = (Holder) view.getTag();
            }
            String apName = xpgList.get(position).SSID;
            h.getTextView().setText(apName);
            return view;
        }
    }
    // ------------------------------过滤WIFI列表------------------------------------
    public List<ScanResult> filterScanResult(List<ScanResult> list) {
        LinkedHashMap<String, ScanResult> map = new LinkedHashMap<>(list.size());
        for (ScanResult result : list) {
            if (!TextUtils.isEmpty(result.SSID) && is24GHz(result.frequency)) {
                map.put(result.SSID, result);
            }
        }
        list.clear();
        list.addAll(map.values());
        return list;
    }
}
