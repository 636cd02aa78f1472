/*
 * Screen that scans a device QR code, checks that it matches the device passed in, and has a
 * server check the MAC for duplicates before opening the add-device screen. Lifecycle callbacks,
 * scan results, network replies and dialog buttons all post enum-ordinal messages to one handler,
 * and onHandleMessage routes each to a step method. The flow runs permission check, then scan view
 * setup, scan, content check, duplicate check and either the add screen or a delete-duplicate
 * dialog. Every rejection posts RESCAN after three seconds, which resumes the scanning that was
 * paused when the code was read. The fields mValidMac and mDuplicateBean carry state from one step
 * to the next.
 */
package com.by.smart.appkit.qinlian;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.QingHouseAreaDeviceListBean;
import com.by.smart.appkit.bean.QingMacCheckBean;
import com.by.smart.appkit.configModule.BYPermissionRequestBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;
import com.huawei.hms.hmsscankit.OnLightVisibleCallBack;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 扫二维码准入
 */
public class ScanQrCodeActivity extends BYPermissionRequestBaseActivity {
    private static final String TAG = ScanQrCodeActivity.class.getSimpleName();

    /**
     * Side of the square scan area in density-independent units, turned into pixels in
     * initRemoteView.
     */
    final int SCAN_FRAME_SIZE = 240;

    private FrameLayout mFrameLayout;
    private ImageView mIvLight;
    private RemoteView mRemoteView;

    /**
     * Holds the scanned MAC in colon-separated uppercase form once checkSqContent accepts a code,
     * and stays empty until then. It is sent to the server check and handed on to the add-device
     * screen.
     */
    private String mValidMac;
    private String areaName;

    /**
     * Kept because the scan view is only built after camera permission is granted, and its
     * onCreate still needs this bundle then.
     */
    private Bundle mSavedInstanceState;

    /**
     * Supplies the model that a scanned code must contain, plus the ids sent in the duplicate
     * check. The screen closes at once if it is absent.
     */
    protected QingHouseAreaDeviceListBean.DataBean.HouseRoomDeviceListBean.DeviceListBean qingDeviceItem;
    /**
     * Filled only when the server answers 7001. Its data gives the id and MAC that
     * deleteDuplicateDevice sends.
     */
    private QingMacCheckBean mDuplicateBean;


    /**
     * Created while the activity is being constructed, so messages are handled on the main thread.
     * It holds the activity only weakly.
     */
    private MyHandler baseHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr_code);
        // The extras must carry a parcelable under "HouseDeviceBean". If it is missing, a toast is
        // shown and the rest of setup is skipped.
        qingDeviceItem = getIntent().getExtras().getParcelable("HouseDeviceBean");
        if (qingDeviceItem == null) {
            MyToastUtils.showCustomToast("参数错误",2,1);
            finish();
            return;
        }
        areaName = getIntent().getStringExtra("areaName");
        mValidMac = "";

        setActionBar(true,true,"扫描设备二维码");

        mFrameLayout = (FrameLayout) findViewById(R.id.rim);

        mSavedInstanceState = savedInstanceState;

        mIvLight = findViewById(R.id.iv_toggle_light);
    }

    /**
     * Forwards each message to the activity while it is still reachable. Once the activity has
     * been collected, messages are dropped.
     */
    static private class MyHandler extends Handler {
        private final WeakReference<ScanQrCodeActivity> mActivity;

        private MyHandler(ScanQrCodeActivity activity) {
            mActivity = new WeakReference<ScanQrCodeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ScanQrCodeActivity theActivity = mActivity.get();
            if (theActivity == null) return;

            theActivity.onHandleMessage(msg);
        }
    }

    /**
     * Message codes are the ordinals of these constants. Sender and receiver both use ordinal(),
     * so reordering the constants keeps them in step.
     */
    private enum handler_key {
        SCAN_SUCCESS,
        CHECK_PERMISSION,
        ON_RESUME,
        CHECK_DUPLICATE,
        CHECK_DUPLICATE_SUCCESS,
        CHECK_DUPLICATE_ERR,
        RESCAN,
        DELETE_DUPLICATE_DEVICE,
        DELETE_DUPLICATE_DEVICE_SUCCESS,
        DELETE_DUPLICATE_DEVICE_ERR,
        MAX,
    }

    /**
     * Maps msg.what back to a constant by index. A what outside 0..MAX would throw, so every
     * sender must use an ordinal. MAX and any code without a case fall to default and are ignored.
     */
    void onHandleMessage(Message msg) {
        handler_key key = handler_key.values()[msg.what];
        switch (key) {
            case SCAN_SUCCESS:
                String mSqContent = (String) msg.obj;
                checkSqContent(mSqContent);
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
                // Undoes the pauseContinuouslyScan done when the code was read, so the camera
                // starts recognising again.
                mRemoteView.resumeContinuouslyScan();
                break;
            case CHECK_DUPLICATE:
                checkValidFromServer();
                break;
            case CHECK_DUPLICATE_SUCCESS:
                checkDuplicateSuccess();
                break;
            case CHECK_DUPLICATE_ERR:
                checkDuplicateFailed(msg.obj);
                break;
            case DELETE_DUPLICATE_DEVICE:
                deleteDuplicateDevice();
                break;
            case DELETE_DUPLICATE_DEVICE_SUCCESS:
                handleDeleteDuplicateMacSuccess();
                break;
            case DELETE_DUPLICATE_DEVICE_ERR:
                handleDeleteDuplicateMacFail(msg.obj);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (mRemoteView != null) {
            mRemoteView.onDestroy();
        }
        // Drops the pending delayed messages, such as RESCAN or ON_RESUME, so none run against a
        // destroyed scan view.
        baseHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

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

    @Override
    protected void onStart() {
        super.onStart();
        ByLog.d(TAG, "onStart");
        // Every start with no scan view yet goes through the permission check. Later starts only
        // forward the lifecycle call, as onPause, onResume and onStop also do.
        if (mRemoteView == null) {
            // 扫码视图尚未创建，先检查相机权限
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
     * Runs only after permission is granted. It builds the view, wires its callbacks and starts
     * it.
     */
    private void initStart() {
        ByLog.d(TAG, "initStart");
        initRemoteView(mSavedInstanceState);
        initEvent();
        mRemoteView.onStart();

        // onResume already ran while the view was still null, so resume is sent to the view here,
        // 300 ms later, instead.
        baseHandler.sendEmptyMessageDelayed(handler_key.ON_RESUME.ordinal(), 300);
    }

    private void initResume() {
        ByLog.d(TAG, "initResume");
        mRemoteView.onResume();
    }


    private void initRemoteView(Bundle savedInstanceState) {
        // 获取屏幕密度
        float density = getResources().getDisplayMetrics().density;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        Rect rect = new Rect();
        // Centres a square on the screen. For example, at density 3.0 the side is 720 px, and on a
        // 1080x2340 screen that gives left 180, right 900, top 810 and bottom 1530.
        rect.left = screenWidth / 2 - (int) (density * SCAN_FRAME_SIZE) / 2;
        rect.right = screenWidth / 2 + (int) (density * SCAN_FRAME_SIZE) / 2;
        rect.top = screenHeight / 2 - (int) (density * SCAN_FRAME_SIZE) / 2;
        rect.bottom = screenHeight / 2 + (int) (density * SCAN_FRAME_SIZE) / 2;

        // Limits recognition to QR codes inside the bounding box.
        mRemoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(HmsScanBase.QRCODE_SCAN_TYPE).build();

        mRemoteView.onCreate(savedInstanceState);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The scan view fills the frame layout, and the box above is only the area where codes are
        // recognised.
        mFrameLayout.addView(mRemoteView, params);
    }

    private void initEvent() {
        // 自定义按钮切换闪光灯
        mIvLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is read before switching, so an open light gets the default icon and
                // a closed one gets the active icon, matching the new state.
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

        // 闪光灯可用时显示按钮
        mRemoteView.setOnLightVisibleCallback(new OnLightVisibleCallBack() {
            @Override
            public void onVisibleChanged(boolean visible) {
                // The button is only shown, never hidden again, once the scan view reports a
                // usable light.
                if (visible) {
                    mIvLight.setVisibility(View.VISIBLE);
                }
            }
        });

        // 扫码结果回调
        mRemoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                ByLog.d(TAG, "mRemoteView onResult");
                // 判断是否有扫描结果
                if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                    // For a non-empty first result, the device vibrates and the text goes to
                    // checkSqContent through the handler. Only result[0] is used.
                    vibrate();
                    Message smsg = new Message();
                    smsg.what = handler_key.SCAN_SUCCESS.ordinal();
                    smsg.obj = result[0].getOriginalValue();
                    // The 200 ms delay runs the check slightly after the callback. Pausing
                    // recognition below stops further results until RESCAN.
                    baseHandler.sendMessageDelayed(smsg,200);
                    mRemoteView.pauseContinuouslyScan();  // 暂停识别

                } else {
                    MyToastUtils.showCustomToast("扫描数据为空,请重新扫描",2,1);
                    // An empty read closes the screen instead of scanning again.
                    finish();
                }
            }
        });
    }

    private void checkPermission() {
        ByLog.d(TAG, "checkPermission");
        // Granting builds the scan view, and denying closes the screen.
        checkCameraPermission(new BYPermissionRequestBaseActivity.ByOnCameraPermissionListener() {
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

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 ms.
        vibrator.vibrate(200);
    }

    /**
     * Posts the house, device type, room name, scanned MAC and model as JSON, then shows a
     * progress dialog until the reply arrives.
     */
    private void checkValidFromServer() {
        ByLog.d(TAG, "checkValidFromServer");
        ProgressUtil.showProgressDialog(this, "校验Mac中");
        HashMap<String, Object> map = new HashMap<>();
        map.put("house_id", BYSmartDeploy.gHouseId);
        map.put("housetype_device_id", qingDeviceItem.getHousetype_device_id());
        map.put("room_name", areaName);
        map.put("mac_addr", mValidMac);
        map.put("model", qingDeviceItem.getModel());

        String url = "https://appservice.vendor.example/smartservice/mobile/housedevice/ql/mac_exist/check";
        // Both callbacks close the progress dialog and post the reply to the handler, so the next
        // step runs on the main thread through onHandleMessage.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, new Gson().toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ProgressUtil.dismissProgressDialog();

                        Message smsg = new Message();
                        smsg.obj = responseObj;
                        smsg.what = handler_key.CHECK_DUPLICATE_SUCCESS.ordinal();
                        baseHandler.sendMessage(smsg);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ProgressUtil.dismissProgressDialog();

                        Message smsg = new Message();
                        smsg.obj = reasonObj;
                        smsg.what = handler_key.CHECK_DUPLICATE_ERR.ordinal();
                        baseHandler.sendMessage(smsg);
                    }
                }, HttpStrResult.class));

    }

    /**
     * Opens the add-device screen with the device bean, the formatted MAC and the area name. This
     * screen stays open behind it with scanning paused.
     */
    private void checkDuplicateSuccess() {
        ByLog.d(TAG, "checkDuplicateSuccess");

        Intent intent = new Intent(ScanQrCodeActivity.this, QingAddDeviceActivity.class);
        intent.putExtra("HouseDeviceBean", qingDeviceItem);
        intent.putExtra("deviceMac", mValidMac);
        intent.putExtra("areaName", areaName);
        startActivity(intent);
    }

    /**
     * A 7001 reply with data that can be parsed opens the delete dialog. Any other reply, a
     * non-HttpStrResult object or a failed parse shows the failure and posts RESCAN after three
     * seconds.
     */
    private void checkDuplicateFailed(Object object) {
        ByLog.d(TAG, "checkDuplicateFailed");
        if (object instanceof HttpStrResult) {
            HttpStrResult base = (HttpStrResult) object;
            // Code 7001 means a device with this MAC already exists.
            if (base != null && base.getResult_code().equals("7001")) {
                //存在
                ByLog.d(TAG, "checkDuplicateFailed 7001");
                try {
                    Gson gson = new Gson();
                    // Converts the result to JSON and back so that its data can be read as a
                    // QingMacCheckBean.
                    mDuplicateBean = gson.fromJson(gson.toJson(object), QingMacCheckBean.class);
                    if (mDuplicateBean != null) {
                        showDeleteDuplicateDeviceDialog("发现相同Mac设备", mDuplicateBean.getResult_message());
                        // Scanning stays paused until the dialog is answered or cancelled.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mDuplicateBean == null) {
                    handleFailureEvent("校验MAC失败", object);
                    baseHandler.sendEmptyMessageDelayed(handler_key.RESCAN.ordinal(), 3000);
                }
            } else {
                ByLog.d(TAG, "checkDuplicateFailed other code");
                handleFailureEvent("校验MAC失败", object);
                baseHandler.sendEmptyMessageDelayed(handler_key.RESCAN.ordinal(), 3000);
            }
        } else {
            ByLog.d(TAG, "checkDuplicateFailed other object!!!!");
            handleFailureEvent("校验MAC失败", object);
            baseHandler.sendEmptyMessageDelayed(handler_key.RESCAN.ordinal(), 3000);
        }
    }

    /**
     * Accepts the text only if it has the expected layout and contains the device's model. It then
     * formats the MAC and starts the server check; otherwise it toasts and rescans after three
     * seconds.
     */
    private void checkSqContent(String sqContent) {
        ByLog.d(TAG, "checkSqContent sqContent:" + sqContent);

        boolean res;
        {
            // The whole text must be "mac:", 12 hex digits, ",mod:" and 3 to 60 lowercase letters,
            // digits or dots. For example, "mac:a1b2c3d4e5f6,mod:ab.1" matches.
            String pat = "^mac:[a-fA-F0-9]{12},mod:[0-9a-z.]{3,60}$";
            res = Pattern.compile(pat).matcher(sqContent).matches();
            ByLog.e(TAG, "checkSqContent res:" + res);
        }

        String model = qingDeviceItem.getModel();
        ByLog.d(TAG, "checkSqContent device model:" + model);

        // The scanned text must match the mac/mod layout and contain the device's model string,
        // or it is rejected.
        if (res && sqContent.contains(model)) {
            // Takes the 12 characters after a leading "mac:". The layout check above guarantees
            // they exist. Example: "mac:a1b2c3d4e5f6,mod:…" gives "a1b2c3d4e5f6".
            String macpre = sqContent.substring(4, 16).trim();
            ByLog.d(TAG, "checkSqContent macpre:" + macpre + ",length:" + macpre.length());
            // Colons are inserted from the highest index down so each earlier index still points
            // into the unshifted text.
            StringBuilder mac = new StringBuilder(macpre);
            mac.insert(10, ":");
            mac.insert(8, ":");
            mac.insert(6, ":");
            mac.insert(4, ":");
            mac.insert(2, ":");
            // For "a1b2c3d4e5f6" the inserts give "a1:b2:c3:d4:e5:f6", and this step turns it into
            // "A1:B2:C3:D4:E5:F6".
            String macAdd = mac.toString().toUpperCase();
            ByLog.e(TAG, "checkSqContent macAdd:" + macAdd);
            mValidMac = macAdd;
            baseHandler.sendEmptyMessage(handler_key.CHECK_DUPLICATE.ordinal());
        } else {
            MyToastUtils.showToast("扫码产品不一致，请重新扫描");
            // The mismatch check also covers the case where the model does not appear anywhere in
            // the text.
            baseHandler.sendEmptyMessageDelayed(handler_key.RESCAN.ordinal(), 3000);
        }
    }

    /**
     * Confirming asks for the existing device to be deleted. Declining or cancelling the dialog
     * resumes scanning after three seconds.
     */
    private void showDeleteDuplicateDeviceDialog(String title, String content) {
        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        baseHandler.sendEmptyMessage(handler_key.DELETE_DUPLICATE_DEVICE.ordinal());
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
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
     * Needs mDuplicateBean, which is set before the dialog that leads here is shown. Its data
     * gives the id and the stored MAC that are sent for deletion.
     */
    private void deleteDuplicateDevice() {
        ByLog.d(TAG, "deleteDuplicateDevice");
        ProgressUtil.showProgressDialog(this, "校验Mac中");
        HashMap<String, Object> map = new HashMap<>();
        map.put("house_device_id", mDuplicateBean.getData().getHouse_device_id());
        map.put("mac_addr", mDuplicateBean.getData().getMac_addr());

        String url = "https://appservice.vendor.example/smartservice/mobile/housedevice/ql/mac_repeat/del";
        // As with the duplicate check, both replies close the progress dialog and are routed back
        // through the handler.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, new Gson().toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ProgressUtil.dismissProgressDialog();

                        Message smsg = new Message();
                        smsg.obj = responseObj;
                        smsg.what = handler_key.DELETE_DUPLICATE_DEVICE_SUCCESS.ordinal();
                        baseHandler.sendMessage(smsg);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ProgressUtil.dismissProgressDialog();

                        Message smsg = new Message();
                        smsg.obj = reasonObj;
                        smsg.what = handler_key.DELETE_DUPLICATE_DEVICE_ERR.ordinal();
                        baseHandler.sendMessage(smsg);
                    }
                }, HttpStrResult.class));

    }

    /**
     * After the old device is deleted, the add-device screen opens with the newly scanned MAC, as
     * it does for a MAC that was not a duplicate.
     */
    private void handleDeleteDuplicateMacSuccess() {
        checkDuplicateSuccess();
    }

    /**
     * Shows the failure, then resumes scanning after three seconds so another code can be tried.
     */
    private void handleDeleteDuplicateMacFail(Object object) {
        handleFailureEvent("删除设备失败", object);
        baseHandler.sendEmptyMessageDelayed(handler_key.RESCAN.ordinal(), 3000);
    }

}
