/*
 * Runs a settings screen where the user picks, per project, between project WiFi mode (1) and room
 * mode (2), and in project mode presets an SSID and password. All state lives in the inherited spf
 * preferences under keys that begin with the project id: the mode, the last confirmed SSID and
 * password, and a per-SSID JSON history of passwords. Tapping the list icon runs checkPermission,
 * which makes sure WiFi and location are on, then requests scan permission through AndPermission
 * and finally calls showWifiList. MyHandler delivers delayed scan retries and failures on the main
 * thread, and settings screens opened along the way re-enter the chain through onActivityResult.
 * Confirming saves through toAirlinkReady and leaves through quit, which drops every queued
 * message.
 */
package com.by.smart.appkit.settingsModule;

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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.R;
import com.by.smart.appkit.WifiModule.ByWiFiManager;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.constants.Constants;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description	Lets the user choose between project and room WiFi mode and preset the WiFi SSID and password
 *				*选择房间联网入口
 */

public class SelectWifiModeActivity extends BYConfigModuleBaseActivity{

    private static final String TAG = "SelectWifiModeActivity";

    /**
     * Suffixes joined to the project id to form the keys of the last confirmed password and SSID;
     * project 7 gives "7_SSIDPsw" and "7_SSID".
     */
    private final static String PWD_SUFFIX = "_SSIDPsw";//备份SSID密码使用
    private final static String SSID_SUFFIX = "_SSID";

    @BindView(R.id.tv_room_mode)
    TextView mRoomModeInfo;
    @BindView(R.id.btn_confirm)
    Button mBtnConfirm;
    @BindView(R.id.wifi_spinner)
    Spinner mSpinner;
    @BindView(R.id.etSSID)
    EditText mEtSSID;

    @BindView(R.id.iv_secret_mode)
    ImageView mIvSecret;
    @BindView(R.id.imgWiFiList)
    ImageView mImgWiFiList;
    @BindView(R.id.ll_wifi_edit)
    LinearLayout mLlWifiEdit;
    @BindView(R.id.et_wifi_psw)
    EditText mEtWifiPsw;

    /*for handler event handle*/
    private enum handler_key {
        /**
         * Message codes are the constants' ordinals: senders pass ordinal() as what and
         * onHandleMessage maps it back through values().
         */
        SHOW_WIFI_LIST,
        CHECK_WIFI_PERMISSION_FAIL
    }

    /**
     * Read from the spf key "ProjectId", 0 when absent; it prefixes every key this screen reads or
     * writes.
     */
    private int mProjectId;
    /**
     * 1 for project mode (spinner position 0), 2 for room mode (position 1); copied to spf by
     * showProjectConfig and showRoomConfig.
     */
    private int mWifiMode;
    /**
     * Retry budget for showWifiList; set to 3 before each scan chain and lowered once per empty
     * result until it falls below zero.
     */
    private int mTryTimes;
    /**
     * Filled from the edit fields by makeConfirm just before saving; initLLWifiConfig also stores
     * the current network's SSID here.
     */
    private String mProjectSSID;
    private String mProjectSSIDPsw;

    /**
     * Set only by quit; once true, onHandleMessage ignores every message that still arrives.
     */
    private boolean mIsStop = false;

    /**
     * Created during activity construction, so its Handler uses the main looper and its callbacks
     * may touch views.
     */
    private MyHandler baseHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_wifi_mode);
        ButterKnife.bind(this);
        setActionBar(true,true,"WIFI预设");
        // initData runs before initEvent, so the spinner selection and field values are set before
        // the spinner listener is attached.
        initData();
        initEvent();
    }

    /**
     * Loads the project id and saved mode, writing mode 1 back on the first visit so later reads
     * find a stored value, then builds the spinner from wifi_mode_array and shows the matching
     * panel.
     */
    private void initData() {
        mTryTimes = 3;
        if (spf.contains("ProjectId")) {
            mProjectId = spf.getInt("ProjectId", 0);
        } else {
            mProjectId = 0;
        }

        // The id and text are joined as a string, so project 7 reads the key "7wifiMode".
        if (spf.contains(mProjectId + "wifiMode")) {
            mWifiMode = spf.getInt(mProjectId + "wifiMode", 1);
        } else {
            mWifiMode = 1;
            spf.edit().putInt(mProjectId + "wifiMode", 1).commit();
        }

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.wifi_mode_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);

        if (mWifiMode == 1) {
            showProjectConfig();
            // The panel was already set by the call above; false only skips the selection
            // animation.
            mSpinner.setSelection(0, false);
        } else {
            showRoomConfig();
            mSpinner.setSelection(1, false);
        }

    }

    /**
     * Wires the list icon, the password visibility toggle and the spinner; each spinner selection
     * persists the mode through the show methods.
     */
    private void initEvent() {
        mImgWiFiList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "mImgWiFiList onClick");
                checkPermission();
                // The icon stays disabled for 1000 ms so quick repeated taps do not start another
                // permission check and its dialogs meanwhile.
                mImgWiFiList.setEnabled(false);
                mImgWiFiList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mImgWiFiList.setEnabled(true);
                    }
                }, 1000);
            }
        });
        //设置密码显示/隐藏切换
        toggleCbLaws();
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ByLog.d(TAG, "initEvent onItemSelected position:" + position);
                // Position 0 maps to project mode and 1 to room mode; any other position only
                // hides the edit panel and leaves the stored mode as it was.
                if (position == 0) {
                    showProjectConfig();
                } else if(position == 1) {
                    showRoomConfig();
                }else {
                    mLlWifiEdit.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onBackPrevious() {
        // Leaving through quit also drops queued scan retries, not just the activity.
        quit();
    }

    @OnClick
    public void onViewClicked(View view) {
        // Only the confirm button is acted on; any other view passed here is ignored.
        if (view.getId() == R.id.btn_confirm) {
            makeConfirm();
        }
    }

    /**
     * Reads both fields whatever mode is shown, since the mode itself was already saved by the
     * spinner handlers. An empty SSID stops with a toast. An empty password needs the user's
     * confirmation in a dialog, and cancelling it saves nothing and keeps the screen open;
     * otherwise the values are saved and the screen closes.
     */
    private void makeConfirm(){
        ByLog.d(TAG, "makeConfirm");
        mProjectSSID = mEtSSID.getText().toString();
        mProjectSSIDPsw = mEtWifiPsw.getText().toString();
        ByLog.d(TAG, "onClick mProjectSSID:" + mProjectSSID);
        if (TextUtils.isEmpty(mProjectSSID)) {
            MyToastUtils.showToast(getResources().getString(R.string.choose_wifi_list_title));
            return;
        }

        if(TextUtils.isEmpty(mProjectSSIDPsw)){
            new MaterialDialog.Builder(this).title("提示")
                    .content("确定WIFI密码设置为空吗？")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            toAirlinkReady();
                            quit();
                        }
                    })
                    .show();
        }else{
            toAirlinkReady();
            quit();
        }
    }

    /**
     * Saves the chosen SSID and password in two places: a history entry under the id joined with
     * the SSID, holding a JSON object from SSID to password, and the last-choice keys that
     * initLLWifiConfig reads first. Example: project 7, SSID "Home", password "abc" writes "7Home"
     * = {"Home":"abc"}, "7_SSID" = "Home" and "7_SSIDPsw" = "abc".
     */
    private void toAirlinkReady(){
        ByLog.d(TAG, "toAirlinkReady mProjectSSID:" + mProjectSSID);
        ByLog.d(TAG, "toAirlinkReady mProjectSSIDPsw empty:" + TextUtils.isEmpty(mProjectSSIDPsw));
        try {
            String historyRecordKey = mProjectId + mProjectSSID;//获取以SSID为键的密码存储对象
            ByLog.d(TAG, "toAirlinkReady historyRecordKey:" + historyRecordKey);
            String mypass = spf.getString(historyRecordKey, "");//查看是否存在SSID的密码，如果存在，修改密码
            ByLog.i(TAG, "toAirlinkReady mypass empty:" + TextUtils.isEmpty(mypass));
            // With no history a new object is started; otherwise the stored object is parsed and
            // this SSID's password replaced, keeping any other keys it holds.
            if (TextUtils.isEmpty(mypass)) {
                JSONObject addJson = new JSONObject();
                addJson.put(mProjectSSID, mProjectSSIDPsw);
                spf.edit().putString(historyRecordKey, addJson.toString()).commit();
            } else {
                ByLog.d(TAG, "toAirlinkReady  mypass is not empty");
                JSONObject merge = new JSONObject(mypass);
                merge.put(mProjectSSID, mProjectSSIDPsw);
                spf.edit().putString(historyRecordKey, merge.toString()).commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // commit writes synchronously, so the values are stored before quit finishes the activity.
        spf.edit().putString(mProjectId + SSID_SUFFIX, mProjectSSID).commit();
        spf.edit().putString(mProjectId + PWD_SUFFIX, mProjectSSIDPsw).commit();
        MyToastUtils.showCustomToast("网络配置保存成功", 1, 1);
    }

    /**
     * Fills the fields for project mode. A saved last choice wins; otherwise the current network's
     * SSID is shown and its password looked up in the history entry, and the password field is
     * left as it was when no entry exists. Afterwards the field is shown in clear text when empty
     * and masked when a password is present, with the eye icon matched to it.
     */
    private void initLLWifiConfig(){
        try {
            String macHasBeenInstalled = mProjectId+SSID_SUFFIX;
            // Both checks are needed: a key holding an empty SSID falls through to the current
            // network.
            if (spf.contains(macHasBeenInstalled) && !TextUtils.isEmpty(spf.getString(macHasBeenInstalled,""))) {
                mEtSSID.setText(spf.getString(macHasBeenInstalled, ""));
                if (spf.contains(mProjectId + PWD_SUFFIX)) {
                    mEtWifiPsw.setText(spf.getString(mProjectId + PWD_SUFFIX, ""));
                }
            } else {
                ByLog.d(TAG, "initLLWifiConfig to getCurrentWifiSSID");
                // makeConfirm overwrites this value from the field before any save.
                mProjectSSID = ByWiFiManager.getInstance().getCurrentWifiSSID();
                if (!TextUtils.isEmpty(mProjectSSID)) {
                    mEtSSID.setText(mProjectSSID);
                    String historyRecordKey = mProjectId + mProjectSSID;
                    ByLog.d(TAG, "initLLWifiConfig historyRecordKey:" + historyRecordKey);
                    String historySSID = spf.getString(historyRecordKey, "");
                    ByLog.d(TAG, "initLLWifiConfig historySSID empty:" + TextUtils.isEmpty(historySSID));
                    if (!TextUtils.isEmpty(historySSID)) {
                        JSONObject mypass = new JSONObject(historySSID);
                        if (mypass.has(mProjectSSID)) {
                            ByLog.d(TAG, "initLLWifiConfig  has mProjectSSID:" + mProjectSSID);
                            String myPwd = mypass.getString(mProjectSSID);
                            ByLog.d(TAG, "initLLWifiConfig history pass found");
                            mEtWifiPsw.setText(myPwd);
                        } else {
                            mEtWifiPsw.setText("");
                        }
                    }
                } else {
                    // An empty or null SSID clears the field, so the user must pick from the list
                    // or type one.
                    mEtSSID.setText(mProjectSSID);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The visible variation is set without TYPE_CLASS_TEXT, so it never equals the masked
        // value toggleCbLaws compares against, and the next tap masks it.
        if(TextUtils.isEmpty(mEtWifiPsw.getText().toString())){
            mEtWifiPsw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mIvSecret.setImageResource(R.drawable.button_visible);
        }else {
            mEtWifiPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mIvSecret.setImageResource(R.drawable.button_invisible);
        }
    }

    /*[START]for project net mode*/

    /*
     * 权限检查和权限申请
     */
    private void checkPermission() {
        // First stage of the scan chain: WiFi must be on, then location through GPS or the network
        // provider, and only then is the runtime permission requested. With WiFi off the settings
        // screen opens without a request code, so nothing resumes on return and the user taps the
        // icon again.
        ByLog.d(TAG, "checkPermission");
        /**
         * 如果未打开WiFi就先打开WiFi
         */
        if (!ByWiFiManager.getInstance().isWifiEnabled()) {
            //可能没有打开WLAN，先跳转WLAN设置界面，叫用户打开
            Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(wifiSettingsIntent);
        } else {
            //判断是否开启GPS服务
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // The GPS and the network provider are checked. If both are off, the user must enable
            // location or leave the screen.
            boolean providerEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (providerEnabled) {
                checkWifiPermission();
            } else {
                // Choosing settings waits for request 1314, whose result re-runs this whole check;
                // cancelling closes the screen through quit.
                new AlertDialog.Builder(this).setTitle("定位服务未开启")
                        .setMessage("请开启定位服务以使用此功能。")
                        .setPositiveButton("设置", (DialogInterface dialog, int which) -> {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 1314);
                        })
                        .setNegativeButton("取消", (DialogInterface dialog, int which) -> {
                            dialog.dismiss();
                            MyToastUtils.showToast("未开启定位服务权限，返回上一级界面！");
                            quit();
                        })
                        .show();
            }
        }
    }

    /**
     * Asks for Constants.WIFI_SCAN_PERMISSION, and the rationale step continues the request at
     * once without showing anything. When granted, running WiFi is scanned at once; WiFi that can
     * be switched on gets a 1000 ms delay before the first scan; otherwise Android Q and later
     * open WiFi settings with request 10088, and older versions post the failure message that
     * closes the screen. A denial opens showSettingDialog when the permission was denied for good,
     * and posts that same failure otherwise.
     */
    private void checkWifiPermission() {
        AndPermission.with(this)
                .runtime()
                .permission(Constants.WIFI_SCAN_PERMISSION)//app 必备  ---wifi 权限，
                .rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                        ByLog.d(TAG, "showRationale");
                        executor.execute();
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        ByLog.d(TAG, "onGranted");
                        if (ByWiFiManager.getInstance().isWifiEnabled()) {
                            // Each new scan chain starts with the full budget of 3.
                            mTryTimes =3;
                            showWifiList();
                        } else {
                            if (ByWiFiManager.getInstance().setWifiEnabled(true)) {
                                mTryTimes =3;
                                // Delayed so the scan runs after the adapter has had a second to
                                // come up.
                                baseHandler.sendEmptyMessageDelayed(handler_key.SHOW_WIFI_LIST.ordinal(), 1000);
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    ByLog.d(TAG, "to wifi setting");
                                    startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS),
                                            10088);
                                } else {//低于 Android Q 且无法打开 wifi 时提示失败并退出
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
                        ByLog.d(TAG, "onDenied");
                        for (String permission : permissions) {
                            ByLog.e(TAG, "onDenied permission:" + permission);
                        }
                        if (AndPermission.hasAlwaysDeniedPermission(SelectWifiModeActivity.this, permissions)) {
                            showSettingDialog(SelectWifiModeActivity.this, permissions);
                        } else {
                            baseHandler.sendEmptyMessage(handler_key.CHECK_WIFI_PERMISSION_FAIL.ordinal());
                        }

                    }
                })
                .start();
    }

    /**
     * Lists the localized names of the denied permissions one per line and offers the app's
     * permission settings with request 204, which onActivityResult passes on to the superclass.
     * Cancelling closes the activity with finish directly. setCancelable(false) keeps back presses
     * and outside taps from dismissing it.
     */
    public void showSettingDialog(Context context, List<String> permissions) {
        final String message = context.getString(R.string.message_permission_always_failed,
                TextUtils.join("\n", Permission.transformText(context, permissions)));
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("申请权限")
                .setMessage(message)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AndPermission.with(SelectWifiModeActivity.this)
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

    /**
     * Resumes the chain after a settings screen; resultCode is only logged. 1314 re-runs
     * checkPermission from the start. 10088 schedules a scan after 1000 ms when WiFi is now on and
     * permission is held, re-checks when only permission is missing, and closes the screen when
     * WiFi is still off.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, @Nullable Intent data) {
        ByLog.d(TAG, "onActivityResult requestCode:" + requestCode + ",resultCode:" + resultCode);
        switch (requestCode) {
            case 1314:
                {
                    checkPermission();
                }
                break;
            case 10088:
                //从wifi 设置回来后
                if (ByWiFiManager.getInstance().isWifiEnabled()) {
                    if (AndPermission.hasPermissions(this, Constants.WIFI_SCAN_PERMISSION)) {
                        mTryTimes =3;
                        baseHandler.sendEmptyMessageDelayed(handler_key.SHOW_WIFI_LIST.ordinal(), 1000);
                    } else {
                        checkPermission();
                    }
                } else {
                    MyToastUtils.showCustomToast("请开启WLAN权限!", 3, 2, 1);
                    quit();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Bounds are exclusive: 2412 MHz passes, while 2400 or 2500 would not.
     */
    private boolean is24GHz(int frequency) {
        return frequency > 2400 && frequency < 2500;

    }

    /**
     * Same exclusive test over 4900 to 5900 MHz.
     */
    private boolean is5GHz(int frequency) {
        return frequency > 4900 && frequency < 5900;
    }

    /**
     * Keeps only results with a non-empty SSID on 2.4 GHz, one per SSID. The LinkedHashMap keeps
     * the position where an SSID first appeared, while a later result with the same SSID replaces
     * the value. The list passed in is cleared and refilled, so the caller's list changes and is
     * also returned. Example: [A at 2437, B at 5180, A at 2462] becomes [A at 2462].
     */
    public List<ScanResult> filterScanResult(List<ScanResult> rsList) {
        Map<String, ScanResult> apMap5G;//用于 SSID  的值唯一
        apMap5G = new LinkedHashMap<>(rsList.size());
        for (ScanResult result : rsList) {
            if (!TextUtils.isEmpty(result.SSID) && is24GHz(result.frequency)) {//添加频道过滤
                //此处要把wifi列表过滤
                apMap5G.put(result.SSID, result);
            }
        }
        rsList.clear();
        rsList.addAll(apMap5G.values());
        return rsList;
    }

    private void showProjectConfig() {
        mLlWifiEdit.setVisibility(View.VISIBLE);
        mRoomModeInfo.setVisibility(View.GONE);
        // The mode is persisted on every switch, and the fields are refilled from spf each time,
        // replacing whatever the user had typed.
        spf.edit().putInt(mProjectId + "wifiMode", 1).commit();
        mWifiMode = 1;
        initLLWifiConfig();
    }

    private void showRoomConfig() {
        // The field contents stay as they are; switching back refills them through
        // showProjectConfig anyway.
        mLlWifiEdit.setVisibility(View.GONE);
        mRoomModeInfo.setVisibility(View.VISIBLE);
        spf.edit().putInt(mProjectId + "wifiMode", 2).commit();
        mWifiMode = 2;
    }

    /**
     * Results are whatever getScanResults holds right after startScan, filtered by
     * filterScanResult and stripped of the SSID already in the field, so a list holding only that
     * network counts as empty. With a budget of 3, empty results at 3, 2, 1 and 0 each schedule
     * another try, and the fifth empty result, seen at -1, gives up with a toast.
     */
    private void showWifiList() {
        /**
         * 扫描并弹出Wi-Fi列表供用户选择，未发现新Wi-Fi时延时重试
         */
        ByWiFiManager.getInstance().startScan();
        List<ScanResult> rsList = ByWiFiManager.getInstance().getScanResults();
        if (null != rsList) {
            ByLog.d(TAG, "showWifiList rsList size:" + rsList.size());
        }
        List<ScanResult> wifiList = new ArrayList<>();
        List<String> SSIDList = new ArrayList<>();
        if (null != rsList && rsList.size() > 0) {
            String oldSSID = mEtSSID.getText().toString();
            List<ScanResult> fitWifi = filterScanResult(rsList);
            for (ScanResult result : fitWifi) {
               // wifiList and SSIDList grow together, so a dialog index points at the same network
               // in both.
               if(!result.SSID.equals(oldSSID)){
                   wifiList.add(result);
                   SSIDList.add(result.SSID);
               }
            }
        }
        if (wifiList.size() < 1) {
            if (mTryTimes < 0){
                MyToastUtils.showCustomToast("未发现新WIFI", 3, 1);
                return;
            }
            mTryTimes -= 1;
            baseHandler.sendEmptyMessageDelayed(handler_key.SHOW_WIFI_LIST.ordinal(), 1000);
        }else{
            ByLog.d(TAG, "showWifiList wifiList size:" + wifiList.size());
            new MaterialDialog.Builder(this)
                    .title(R.string.choose_wifi_list_title)
                    .items(SSIDList)
                    .positiveText("选择")
                    .negativeText("取消")
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            return false;
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // -1 is the initial selection given to itemsCallbackSingleChoice and
                            // means no item was chosen.
                            int position = dialog.getSelectedIndex();
                            if (position == -1 )
                            {
                                MyToastUtils.showToast("未选择任何WIFI");
                            } else if (position >= 0) {
                                String sSID = wifiList.get(position).SSID;
                                mEtSSID.setText(sSID);
                                String historyRecordKey = mProjectId + sSID;
                                ByLog.d(TAG, "showWifiList historyRecordKey:" + historyRecordKey);
                                // The password comes from the history entry "<id><SSID>" when it
                                // exists and holds this SSID as a key; otherwise the field is
                                // cleared, except for a stored empty string, which leaves the
                                // field as it was.
                                if (spf.contains(historyRecordKey)) {
                                    String mypass = spf.getString(historyRecordKey, "");
                                    ByLog.i(TAG, "showWifiList mypass empty:" + TextUtils.isEmpty(mypass));
                                    if (!TextUtils.isEmpty(mypass)) {
                                        try {
                                            JSONObject mObject = new JSONObject(mypass);
                                            if (mObject.has(sSID)) {
                                                ByLog.d(TAG, "showWifiList has sSID:" + sSID + " as key");
                                                String his_pwd = mObject.getString(sSID);
                                                ByLog.d(TAG, "showWifiList history pass found");
                                                mEtWifiPsw.setText(his_pwd);
                                            } else {
                                                mEtWifiPsw.setText("");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            mEtWifiPsw.setText("");
                                        }
                                    }
                                } else{
                                    mEtWifiPsw.setText("");
                                }
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Each tap flips between the masked type and the visible variation and swaps the icon. Any
     * input type other than exactly TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD counts as
     * visible. The cursor is then placed at the end of the text.
     */
    private void toggleCbLaws() {
        mIvSecret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEtWifiPsw.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    mEtWifiPsw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mIvSecret.setImageResource(R.drawable.button_visible);
                } else {
                    mEtWifiPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mIvSecret.setImageResource(R.drawable.button_invisible);
                }
                String pwdCache = mEtWifiPsw.getText().toString();
                mEtWifiPsw.setSelection(pwdCache.length());
            }
        });
    }
    /*[END]for project net mode*/

    private static class MyHandler extends Handler {
        /**
         * Held weakly so a delayed message still in the queue does not keep a finished activity in
         * memory.
         */
        private WeakReference<SelectWifiModeActivity> mActivity;

        public MyHandler(SelectWifiModeActivity mActivity) {
            this.mActivity = new WeakReference<SelectWifiModeActivity>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SelectWifiModeActivity activity = mActivity.get();
            if (activity == null) {
                // activity已经被销毁则不再处理消息
                return;
            }
            activity.onHandleMessage(msg);
        }
    }

    /**
     * msg.what is looked up as an ordinal of handler_key, so only values taken from ordinal() may
     * be sent.
     */
    private void onHandleMessage(Message msg) {
        handler_key key = handler_key.values()[msg.what];
        if (mIsStop) {
            //已退出，其它通知全部 return
            return;
        }
        switch (key) {
            case SHOW_WIFI_LIST:
                showWifiList();
                break;
            case CHECK_WIFI_PERMISSION_FAIL:
                // Reached both when WiFi cannot be switched on before Android Q and when
                // permission is denied without the settings dialog.
                MyToastUtils.showCustomToast("请开启WLAN权限!", 3, 2, 1);
                quit();
                break;
            default:
                break;
        }
    }

    /**
     * The flag silences any message handled after this point, and removeCallbacksAndMessages(null)
     * empties the queue of pending scan retries, delayed ones included, before the activity
     * finishes.
     */
    private void quit() {
        mIsStop = true;
        baseHandler.removeCallbacksAndMessages(null);
        finish();
    }

}
