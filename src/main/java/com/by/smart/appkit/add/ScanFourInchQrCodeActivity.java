/*
 * Scans a device QR code with the HMS RemoteView camera widget, checks that it has the form
 * "mac:<12 hex digits>,mod:<model>" and names the expected model, and turns the digits into a
 * colon-separated upper-case MAC. The integer "type" extra then sets the titles and tips, and
 * decides where a good scan goes: a local duplicate check, a server check, a Wi-Fi config screen,
 * or a result back to the caller. Lifecycle steps, scan results and network callbacks all post
 * messages to one Handler, keyed by handler_key ordinals, so the work runs on the thread that
 * built the activity. The camera view is built only after camera permission is granted from
 * onStart. Scanning pauses on each result and resumes on a RESCAN message, and mValidMac carries
 * the parsed MAC from the parse step to the checks and the intents.
 */
package com.by.smart.appkit.add;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.ble.FourInchConfigWifiActivity;
import com.by.smart.appkit.change.ChangeFourInchSpeakerBleActivity;
import com.by.smart.appkit.change.ChangeFourInchSpeakerLanActivity;
import com.by.smart.appkit.configModule.BYPermissionRequestBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.view.ByScanBoxView;
import com.google.gson.Gson;
import com.huawei.hms.hmsscankit.OnLightVisibleCallBack;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen flow: onStart asks for permission, initStart builds the camera view, a scan result goes
 * to checkSqContent, and that routes by mFunctionType. Most error paths end in RESCAN so the user
 * can scan again.
 */
public class ScanFourInchQrCodeActivity extends BYPermissionRequestBaseActivity {
    private final static String TAG = "ScanFourInchQrCodeActivity";
    private FrameLayout mFrameLayout;
    private ByScanBoxView mScanBoxView;
    private RemoteView mRemoteView;
    /**
     * Side of the square scan area in dp. initRemoteView multiplies it by screen density, so
     * density 3 gives a 720 px square.
     */
    final int SCAN_FRAME_SIZE = 240;
    /**
     * Read from the "type" extra, default 0. It picks the title, the tip text, whether the manual
     * button shows, and the action after a valid scan.
     */
    private int mFunctionType;
    /**
     * Kept from onCreate because the RemoteView is built later, after permission, and its onCreate
     * needs this bundle.
     */
    private Bundle mSavedInstanceState;
    private ImageView mIvLight;
    private Button mBtnManual;
    /**
     * Required for every type except 16. It supplies the model that a scan must contain and is
     * forwarded to the follow-on screens.
     */
    protected LocalHouseDeviceTypeBean houseDeviceItem;
    /**
     * While true, onHandleMessage drops every message before the switch.
     */
    private boolean mIsEnd = false;
    /**
     * Empty until a scan parses, then holds a MAC such as "A1:B2:C3:D4:E5:F6". The type 10 manual
     * path resets it to empty.
     */
    private String mValidMac;

    /**
     * Built during field initialisation, so it binds to the Looper of the thread that creates the
     * activity.
     */
    private MyHandler baseHandler = new MyHandler(this);

    /**
     * Holds the activity through a weak reference, so delayed messages such as the 3-second RESCAN
     * do not keep a finished activity in memory. Once the activity has been collected, a message
     * is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ScanFourInchQrCodeActivity> mActivity;

        private MyHandler(ScanFourInchQrCodeActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ScanFourInchQrCodeActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.onHandleMessage(msg);
        }
    }

    /**
     * Each constant's ordinal is used as Message.what. onHandleMessage indexes values() with what,
     * so a what outside 0..MAX would throw. MAX has no case and falls to default.
     */
    private enum handler_key {
        SCAN_SUCCESS,
        CHECK_PERMISSION,
        ON_RESUME,
        RESCAN,
        CHECK_DUPLICATE,
        CHECK_DUPLICATE_SUCCESS,
        CHECK_DUPLICATE_ERR,
        MAX,
    }

    /**
     * The server accepted the MAC, so the confirm screen opens with it.
     */
    private void checkDuplicateSuccess() {
        intentToPlcCheckActivity();
    }

    /**
     * A HttpStrResult with result code "7001" shows an alert whose button resumes scanning at
     * once. Any other code, or any other failure object, reports the error and resumes scanning
     * after 3 seconds.
     */
    private void checkDuplicateFailed(Object obj) {
        ByLog.d(TAG, "checkDuplicateFailed");
        if (obj instanceof HttpStrResult) {
            HttpStrResult httpStrResult = (HttpStrResult) obj;
            if (httpStrResult != null && httpStrResult.getResult_code().equals("7001")) {
                ByLog.d(TAG, "checkDuplicateFailed 7001");
                noIDAlert(ScanFourInchQrCodeActivity.this, httpStrResult.getResult_message(), "我知道了", new ByOnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseHandler.sendEmptyMessage(handler_key.RESCAN.ordinal());
                    }
                });
            } else {
                ByLog.d(TAG, "checkDuplicateFailed other code");
                handleFailureEvent("校验MAC失败", obj);
                baseHandler.sendEmptyMessageDelayed(handler_key.RESCAN.ordinal(), 3000);
            }
        } else {
            ByLog.d(TAG, "checkDuplicateFailed other object!!!!");
            handleFailureEvent("校验MAC失败", obj);
            baseHandler.sendEmptyMessageDelayed(handler_key.RESCAN.ordinal(), 3000);
        }
    }

    /**
     * Used for type 16. isReturn true comes from the manual button and gives RESULT_CANCELED.
     * Otherwise the MAC goes back under the "SCAN_SUCCESS" extra with RESULT_OK. Both paths finish
     * this screen.
     */
    private void backToQueryDidActivity(boolean isReturn, String scanDid) {
        if (isReturn) {
            setResult(RESULT_CANCELED);
        } else {
            Intent intent = new Intent();
            intent.putExtra("SCAN_SUCCESS", scanDid);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Posts JSON holding project_id (read from preferences, 0 if absent) and mac_addr, and parses
     * the reply as HttpStrResult. Both callbacks close the progress dialog and hand the object to
     * the Handler, so the follow-up runs through onHandleMessage.
     */
    private void checkPlcDeviceFromServer() {
        ByLog.d(TAG, "checkPlcDeviceFromServer");

        ProgressUtil.showProgressDialog(this, "校验Mac中");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("project_id", spf.getInt("ProjectId", 0));
        params.put("mac_addr", mValidMac);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smarthome.example/smartservice/mobile/housedevice/projectmaccheck",
                        new Gson().toJson(params)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ProgressUtil.dismissProgressDialog();
                        Message message = new Message();
                        message.obj = responseObj;
                        message.what = ScanFourInchQrCodeActivity.handler_key.CHECK_DUPLICATE_SUCCESS.ordinal();
                        baseHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(Object failObj) {
                        ProgressUtil.dismissProgressDialog();
                        Message message = new Message();
                        message.obj = failObj;
                        message.what = handler_key.CHECK_DUPLICATE_ERR.ordinal();
                        baseHandler.sendMessage(message);
                    }
                }, HttpStrResult.class));
    }

    /**
     * For every type except 16, a missing HouseDeviceBean shows a parameter-error toast and
     * finishes before any view is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr_code);

        mFunctionType = getIntent().getIntExtra("type", 0);
        if (mFunctionType != 16) {
            houseDeviceItem = getIntent().getExtras().getParcelable("HouseDeviceBean");
            if (houseDeviceItem == null) {
                MyToastUtils.showCustomToast("参数错误", 2, 1);
                finish();
                return;
            }
        }

        mValidMac = "";
        if (mFunctionType == 4) {
            setActionBar(true, true, "扫码连接WIFI");
        } else if (mFunctionType == 16) {
            setActionBar(true, true, "扫一扫");
        } else {
            setActionBar(true, true, "扫描设备二维码");
        }

        // Only the views are looked up here. The camera view is added to mFrameLayout later by
        // initRemoteView.
        mFrameLayout = findViewById(R.id.rim);
        mScanBoxView = findViewById(R.id.by_scan_area);
        if (mFunctionType == 0 || mFunctionType == 4) {
            mScanBoxView.setTipText("请扫描设备屏上配网二维码");
        } else if (mFunctionType == 2) {
            mScanBoxView.setTipText("请扫描4寸中控屏 \n [配置]-[扫码配置无线网络]二维码 \n （v_0153版本以上支持）");
        } else if (mFunctionType == 16) {
            mScanBoxView.setTipText("请扫描中控屏重置界面二维码");
        } else {
            mScanBoxView.setTipText("请扫描设备标签二维码");
        }
        mSavedInstanceState = savedInstanceState;
        mIvLight = findViewById(R.id.iv_toggle_light);
        mBtnManual = findViewById(R.id.btn_manual);

        ByLog.d(TAG, "mFunctionType:" + mFunctionType);
        // The manual button shows only for types 4, 10 and 16, the three types that initEvent
        // handles for that button.
        if (mFunctionType == 4 || mFunctionType == 10
                || mFunctionType == 16) {
            mBtnManual.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Whatever screen returns and whatever its result code, scanning resumes, as long as the
     * camera view exists.
     */
    @Override
    public void onCustomActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        ByLog.d(TAG, "onCustomActivityResult resultCode:" + resultCode);
        if (mRemoteView != null) {
            mRemoteView.resumeContinuouslyScan();
        }
    }

    /**
     * A grant builds and starts the camera. A denial closes the screen.
     */
    private void checkPermission() {
        ByLog.d(TAG, "checkPermission");
        checkCameraPermission(new ByOnCameraPermissionListener() {
            @Override
            public void onCameraPermissionGranted() {
                ByLog.d(TAG, "onCameraPermissionGranted");
                initStart();
            }

            @Override
            public void onCameraPermissionDenied() {
                ByLog.d(TAG, "onCameraPermissionDenied");
                finish();
            }
        });
    }

    /**
     * Removing all queued messages stops pending RESCAN, SCAN_SUCCESS or ON_RESUME work from
     * reaching the destroyed view.
     */
    @Override
    protected void onDestroy() {
        if (mRemoteView != null) {
            mRemoteView.onDestroy();
        }
        baseHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The key is resolved and logged before the mIsEnd check, so dropped messages still appear in
     * the log.
     */
    void onHandleMessage(Message msg) {
        ScanFourInchQrCodeActivity.handler_key key = ScanFourInchQrCodeActivity.handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + key);
        if (mIsEnd) {
            return;
        }
        switch (key) {
            case SCAN_SUCCESS:
                checkSqContent((String) msg.obj);
                break;
            case CHECK_PERMISSION:
                checkPermission();
                break;
            case ON_RESUME:
                initResume();
                break;
            case RESCAN:
                ByLog.d(TAG, "RESCAN");
                MyToastUtils.cancelToast();
                if (mRemoteView != null) {
                    mRemoteView.resumeContinuouslyScan();
                }
                break;
            case CHECK_DUPLICATE_ERR:
                checkDuplicateFailed(msg.obj);
                break;
            case CHECK_DUPLICATE_SUCCESS:
                checkDuplicateSuccess();
                break;
            case CHECK_DUPLICATE:
                checkPlcDeviceFromServer();
                break;
            default:
                break;
        }
    }

    /**
     * The lifecycle forwarders below do nothing until initRemoteView has built the view.
     */
    @Override
    protected void onPause() {
        ByLog.d(TAG, "onPause");
        super.onPause();
        if (mRemoteView != null) {
            mRemoteView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ByLog.d(TAG, "onResume");
        if (mRemoteView != null) {
            mRemoteView.onResume();
        }
    }

    /**
     * On the first start there is no camera view yet, so a CHECK_PERMISSION message is posted. The
     * permission request then runs after onStart returns, not inside it. Later starts just forward
     * to the view.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ByLog.d(TAG, "onStart");
        if (mRemoteView == null) {
            baseHandler.sendEmptyMessage(handler_key.CHECK_PERMISSION.ordinal());
        } else {
            mRemoteView.onStart();
        }
    }

    @Override
    protected void onStop() {
        ByLog.d(TAG, "onStop");
        super.onStop();
        if (mRemoteView != null) {
            mRemoteView.onStop();
        }
        MyToastUtils.cancelToast();
    }

    /**
     * Despite the name, the check uses the local BYSmartDeploy.gHDTLMap and makes no request. A
     * matching device with status 16 or 17 shows a dialog naming its room. Otherwise type 0 opens
     * the add screen and other types open the BLE change screen.
     */
    private void checkValidFromServer() {
        ByLog.d(TAG, "checkValidFromServer");
        String duplicateRoomName = "";
        // Only the first device whose name equals the scanned MAC is checked
        for (Map.Entry<String, LocalHouseDeviceTypeBean> houseDevcie : BYSmartDeploy.gHDTLMap.entrySet()) {
            LocalHouseDeviceTypeBean device = houseDevcie.getValue();
            if (!device.getDevice_name().equals(mValidMac)) {
                continue;
            }
            if (device.getDevice_status() == 16
                    || device.getDevice_status() == 17) {
                duplicateRoomName = "该设备已经添加在："+device.getRoom_name()+"名称为："+device.getDevice_name()+"，请前往删除再操作";
            }
            break;
        }

        if (TextUtils.isEmpty(duplicateRoomName)) {
            if (mFunctionType == 0) {
                intentAddActivity();
            } else {
                intentToChangeActivity(ChangeFourInchSpeakerBleActivity.class);
            }
        } else {
            showDeleteDuplicateDeviceDialog("发现相同Mac设备", duplicateRoomName);
        }
    }

    /**
     * Needs both a regex match and the model text somewhere in the content. Type 16 expects
     * "bymiot" because it has no HouseDeviceBean. Example: "mac:a1b2c3d4e5f6,mod:x.y" yields
     * "A1:B2:C3:D4:E5:F6".
     */
    private void checkSqContent(String sqContent) {
        try {
            ByLog.d(TAG, "checkSqContent sqContent:" + sqContent);
            // The pattern is anchored at both ends: 12 hex digits, then a model of 3 to 60
            // characters drawn from digits, lower-case letters and dots.
            Pattern pattern = Pattern.compile("^mac:[a-fA-F0-9]{12},mod:[0-9a-z.]{3,60}$");
            Matcher matcher = pattern.matcher(sqContent);
            boolean res = matcher.matches();
            ByLog.e(TAG, "checkSqContent res:" + res);
            boolean isLoginExactMatchModule = false;
            String deviceModel;
            if (mFunctionType == 16) {
                deviceModel = "bymiot";
            } else {
                deviceModel = houseDeviceItem.getModel();
            }
            ByLog.d(TAG, "checkSqContent device model:" + deviceModel);
            if (res && sqContent.contains(deviceModel)) {
                isLoginExactMatchModule = true;
            }
            if (isLoginExactMatchModule) {
                // Characters 4 to 15 are the 12 hex digits after "mac:". The regex allows no
                // whitespace, so trim changes nothing.
                String macpre = sqContent.substring(4, 16).trim();
                ByLog.d(TAG, "checkSqContent macpre:"+macpre+",length:"+macpre.length());
                StringBuilder builder = new StringBuilder(macpre);
                // Colons are inserted from the right end first, so earlier indices stay valid.
                // "a1b2c3d4e5f6" becomes "a1b2c3d4e5:f6", then "a1b2c3d4:e5:f6", and so on up to
                // "a1:b2:c3:d4:e5:f6".
                builder.insert(10, ":");
                builder.insert(8, ":");
                builder.insert(6, ":");
                builder.insert(4, ":");
                builder.insert(2, ":");
                String macAdd = builder.toString().toUpperCase();
                ByLog.e(TAG, "checkSqContent macAdd:"+macAdd);

                mValidMac = macAdd;
                // Types 0 and 4 check for a local duplicate, type 2 opens Wi-Fi config, type 10
                // posts CHECK_DUPLICATE for the server check, and type 16 returns the MAC. Any
                // other type does nothing here.
                if (mFunctionType == 0 || mFunctionType == 4) {
                    checkValidFromServer();
                } else if (mFunctionType == 2) {
                    intentToConfigActivity();
                } else if (mFunctionType == 10) {
                    baseHandler.sendEmptyMessage(handler_key.CHECK_DUPLICATE.ordinal());
                } else if (mFunctionType == 16) {
                    backToQueryDidActivity(false, macAdd);
                }
            } else {
                // A bad format or a wrong model lands here. Scanning resumes 3 seconds after the
                // user taps the alert button.
                noIDAlert(ScanFourInchQrCodeActivity.this, "与配网设备类型不一致，请重新扫描", "我知道了", new ByOnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseHandler.sendEmptyMessageDelayed(handler_key.RESCAN.ordinal(), 3000);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            noIDAlert(ScanFourInchQrCodeActivity.this, "扫码异常，请重新扫描", "我知道了", new ByOnClickListener() {
                @Override
                public void onClick(View view) {
                    baseHandler.sendEmptyMessageDelayed(handler_key.RESCAN.ordinal(), 3000);
                }
            });
        }
    }

    /**
     * Centres a square bounding box on the screen and limits decoding to QR codes. Example:
     * 1080x2340 px at density 3 gives a 720 px side, so left=180, right=900, top=810, bottom=1530.
     */
    private void initRemoteView(Bundle savedInstanceState) {
        float density = getResources().getDisplayMetrics().density;
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        Rect rect = new Rect();
        rect.left = width / 2 - (int) (SCAN_FRAME_SIZE * density) / 2;
        rect.right = width / 2 + (int) (SCAN_FRAME_SIZE * density) / 2;
        rect.top = height / 2 - (int) (SCAN_FRAME_SIZE * density) / 2;
        rect.bottom = height / 2 + (int) (SCAN_FRAME_SIZE * density) / 2;
        mRemoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(HmsScanBase.QRCODE_SCAN_TYPE).build();
        mRemoteView.onCreate(savedInstanceState);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mFrameLayout.addView(mRemoteView, params);
    }

    /**
     * Confirm, cancel and dismiss all resume scanning after 3 seconds. The dialog itself removes
     * nothing.
     */
    private void showDeleteDuplicateDeviceDialog(String title, String householdName) {
        new MaterialDialog.Builder(this)
                .title(title)
                .content(householdName)
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        baseHandler.sendEmptyMessageDelayed(handler_key.RESCAN.ordinal(), 3000);
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        baseHandler.sendEmptyMessageDelayed(handler_key.RESCAN.ordinal(), 3000);
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        baseHandler.sendEmptyMessageDelayed(handler_key.RESCAN.ordinal(), 3000);
                    }
                })
                .show();
    }

    /**
     * Dereferences mRemoteView without a null check. It is reached only through the ON_RESUME
     * message that initStart posts after building the view.
     */
    private void initResume() {
        ByLog.d(TAG, "initResume");
        mRemoteView.onResume();
    }

    /**
     * The activity's own onResume ran while mRemoteView was still null, so the view missed its
     * resume. The ON_RESUME message posted 300 ms after onStart supplies it. The view must be
     * built before initEvent wires callbacks onto it.
     */
    private void initStart() {
        ByLog.d(TAG, "initStart");
        initRemoteView(mSavedInstanceState);
        initEvent();
        mRemoteView.onStart();

        baseHandler.sendEmptyMessageDelayed(ScanFourInchQrCodeActivity.handler_key.ON_RESUME.ordinal(), 300);
    }

    /**
     * Wires the torch icon, the camera callbacks and the manual button. It needs mRemoteView to
     * exist.
     */
    private void initEvent() {
        mIvLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The torch state is read before switching, so the icon reflects the new state: if
                // the light was on, the default icon is shown.
                boolean isLightOpen = mRemoteView.getLightStatus();
                ByLog.d(TAG, "onClick isLightOpen:" + isLightOpen);
                mRemoteView.switchLight();
                if (isLightOpen) {
                    mIvLight.setImageResource(R.drawable.btn_light_default);
                } else {
                    mIvLight.setImageResource(R.drawable.btn_light_active);

                }
            }
        });

        // 灯光自动打开后，更新UI显示
        mRemoteView.setOnLightVisibleCallback(new OnLightVisibleCallBack() {
            @Override
            public void onVisibleChanged(boolean visible) {
                // The icon is only ever made visible here and never hidden again.
                if (visible) {
                    mIvLight.setVisibility(View.VISIBLE);
                }
            }
        });

        // 注册扫描结果回调
        mRemoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                ByLog.d(TAG, "mRemoteView onResult");
                // A usable result vibrates, posts SCAN_SUCCESS 200 ms later and pauses continuous
                // scanning. No further result arrives until a RESCAN or an activity result resumes
                // it. An empty result closes the screen.
                if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                    vibrate();
                    Message msg = new Message();
                    msg.what = ScanFourInchQrCodeActivity.handler_key.SCAN_SUCCESS.ordinal();
                    msg.obj = result[0].getOriginalValue();
                    baseHandler.sendMessageDelayed(msg, 200);
                    mRemoteView.pauseContinuouslyScan();
                } else {
                    MyToastUtils.showCustomToast("扫描数据为空,请重新扫描", 2, 1);
                    finish();
                }
            }
        });

        mBtnManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 10 clears any scanned MAC, so the confirm screen opens with an empty
                // deviceMac.
                if (mFunctionType == 10) {
                    mValidMac = "";
                    intentToPlcCheckActivity();
                } else if (mFunctionType == 16) {
                    backToQueryDidActivity(true, "");
                } else if (mFunctionType == 4) {
                    // The replacement over the LAN finds the screen by its UDP announcement, so it
                    // needs no scanned MAC.
                    intentToChangeActivity(ChangeFourInchSpeakerLanActivity.class);
                }
            }
        });
    }

    /**
     * Passes the house device and the parsed MAC to the BLE add screen.
     */
    private void intentAddActivity() {
        Intent intent = new Intent(this, AddFourInchSpeakerBleActivity.class);
        intent.putExtra("HouseDeviceBean", houseDeviceItem);
        intent.putExtra("deviceMac", mValidMac);
        startActivity(intent);
    }

    /**
     * Shared by the BLE change path and the LAN change path. Both receive the same two extras.
     */
    private void intentToChangeActivity(Class<?> target) {
        Intent intent = new Intent(this, target);
        intent.putExtra("HouseDeviceBean", houseDeviceItem);
        intent.putExtra("deviceMac", mValidMac);
        startActivity(intent);
    }

    /**
     * Sends only the model and the MAC, not the whole house device bean.
     */
    private void intentToConfigActivity() {
        Intent intent = new Intent(this, FourInchConfigWifiActivity.class);
        intent.putExtra("model", houseDeviceItem.getModel());
        intent.putExtra("deviceMac", mValidMac);
        startActivity(intent);
    }

    /**
     * Opened for a result with request code 10088, so this screen stays below it and can scan
     * again after it returns.
     */
    private void intentToPlcCheckActivity() {
        Intent intent = new Intent(this, ScanCodeConfirmActivity.class);
        intent.putExtra("HouseDeviceBean", houseDeviceItem);
        intent.putExtra("deviceMac", mValidMac);
        startActivityForResult(intent, 10088);
    }

    /**
     * Vibrates for 200 ms as feedback that a code was read.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }
}
