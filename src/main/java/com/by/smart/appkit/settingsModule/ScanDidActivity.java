/*
 * Hosts a ZBar barcode scanner that hands the decoded text back to the calling activity. Camera
 * permission is requested through AndPermission. The request is posted through the handler 100 ms
 * after creation and again on every later start, and the camera starts spotting only once the
 * permission is granted. Permission checks and scan results both pass through a weakly referencing
 * handler keyed by handler_key ordinals, and mIsEnd makes that handler drop every message once
 * onBackPrevious has run. A decoded result triggers a vibration and, 200 ms later, is returned
 * with RESULT_OK under the "SCAN_SUCCESS" extra.
 */
package com.by.smart.appkit.settingsModule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.by.smart.appkit.R;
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
import java.util.List;

public class ScanDidActivity extends BYConfigModuleBaseActivity implements QRCodeView.Delegate {

    private static final String TAG = "ScanDidActivity";


    private ZBarView mZBarView;
    private ImageView mIvLight;
    private Button mBtnConfirm;
    /**
     * Tracks the flashlight so the toggle knows whether to open or close it; onStop resets it to
     * false along with the icon.
     */
    private boolean mIsLightOpen = false;
    /**
     * Lets onStart skip its first call, because onCreate already posts the delayed permission
     * check.
     */
    private boolean mIsFirst = true;
    /**
     * Set only by onBackPrevious. Once it is true, onHandleMessage ignores every queued message,
     * so a pending check or scan result cannot act on an activity that is already leaving.
     */
    private boolean mIsEnd = false;

    /**
     * Holds the activity weakly so that delayed messages do not keep it reachable, and drops a
     * message if the activity has already been collected.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ScanDidActivity> mActivity;

        private MyHandler(ScanDidActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ScanDidActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.onHandleMessage(msg);
        }
    }

    private final MyHandler baseHandler = new MyHandler(this);

    /**
     * Each ordinal is sent as msg.what and mapped back in onHandleMessage through values(); MAX
     * has no case there and falls to the default branch.
     */
    private enum handler_key {
        SCAN_SUCCESS,
        CHECK_PERMISSION,
        MAX
    }

    private void onHandleMessage(Message msg) {
        if (mIsEnd) {
            return;
        }
        // For example, what = 1 maps to CHECK_PERMISSION and what = 0 maps to SCAN_SUCCESS.
        handler_key key = handler_key.values()[msg.what];
        switch (key) {
            case CHECK_PERMISSION:
                checkPermission();
                break;
            case SCAN_SUCCESS:
                returnBack((String) msg.obj);
                break;
            default:
                break;
        }
    }

    /**
     * The rationale callback continues the request at once without showing anything. On grant,
     * initData starts scanning. On denial, a permanently denied permission opens the settings
     * dialog; otherwise the user gets a toast and the activity leaves.
     */
    private void checkPermission() {
        AndPermission.with(this)
                .runtime()
                .permission(Constants.OCR_ACCESS_PERMISSION_30)
                .rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, List<String> data, final RequestExecutor executor) {
                        executor.execute();
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        ByLog.d(TAG, "onGranted");
                        initData();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        ByLog.d(TAG, "onDenied");
                        if (AndPermission.hasAlwaysDeniedPermission(ScanDidActivity.this, permissions)) {
                            showSettingDialog(permissions);
                        } else {
                            MyToastUtils.showToast("未获取相机权限，无法开启此功能！");
                            onBackPrevious();
                        }
                    }
                })
                .start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 20330 matches the request code the settings dialog starts the system page with; on
        // return the permission is checked again directly instead of through a new request.
        if (requestCode == 20330) {
            if (AndPermission.hasPermissions(this, Constants.OCR_ACCESS_PERMISSION_30)) {
                initData();
            } else {
                MyToastUtils.showToast("未获取相机权限，无法开启此功能！");
                onBackPrevious();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 用户手动设置
     */
    public void showSettingDialog(List<String> permissions) {
        String message = getString(R.string.message_permission_always_failed,
                TextUtils.join("\n", Permission.transformText(this, permissions)));
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("申请权限")
                .setMessage(message)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AndPermission.with(ScanDidActivity.this)
                                .runtime()
                                .setting()
                                .start(20330);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyToastUtils.showToast("未获取相机权限，无法开启此功能！");
                        onBackPrevious();
                    }
                })
                .show();
    }

    @Override
    public void onBackPrevious() {
        // Must be set before finishing so that any message already queued is ignored.
        mIsEnd = true;
        super.onBackPrevious();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_did);
        setActionBar(true, true, "扫一扫");

        mZBarView = (ZBarView) findViewById(R.id.zbarview);
        mZBarView.setDelegate(this);
        mZBarView.changeToScanBarcodeStyle();
        // Passing null means no extra decode hints are given alongside the all-types setting.
        mZBarView.setType(BarcodeType.ALL, null);

        mIvLight = findViewById(R.id.iv_toggle_light);
        mBtnConfirm = findViewById(R.id.btn_confirm);

        initEvent();

        // The first permission check runs 100 ms after creation through the handler instead of
        // synchronously.
        baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_PERMISSION.ordinal(), 100);
    }

    private void initEvent() {
        mIvLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsLightOpen) {
                    mIvLight.setImageResource(R.drawable.btn_light_default);
                    mZBarView.closeFlashlight();
                    mIsLightOpen = false;
                } else {
                    mZBarView.openFlashlight();
                    mIvLight.setImageResource(R.drawable.btn_light_active);
                    mIsLightOpen = true;
                }
            }
        });
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming returns an empty string with RESULT_OK rather than cancelling.
                returnBack("");
            }
        });
    }

    private void initData() {
        ByLog.d(TAG, "initData");
        // Opens the camera, shows the scan box and begins spotting; this is reached only after the
        // permission is confirmed.
        mZBarView.startSpotAndShowRect();
    }

    @Override
    protected void onStart() {
        ByLog.d(TAG, "onStart");
        super.onStart();
        // the first start is handled by the delayed check posted in onCreate
        if (mIsFirst) {
            mIsFirst = false;
        } else {
            // onStop stopped the camera, so every later start re-checks the permission, which may
            // have changed meanwhile, and restarts scanning through initData.
            baseHandler.sendEmptyMessage(handler_key.CHECK_PERMISSION.ordinal());
        }
    }

    @Override
    protected void onStop() {
        ByLog.d(TAG, "onStop");
        // Stopping the camera here means scanning resumes only through the permission check in
        // onStart; the light state and icon are reset so the toggle starts from off.
        mZBarView.stopCamera();
        mIsLightOpen = false;
        mIvLight.setImageResource(R.drawable.btn_light_default);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZBarView.onDestroy();
        // Clears pending checks and results so no delayed message fires after destruction.
        baseHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void vibrate() {
        ByLog.d(TAG, "vibrate");
        Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        ByLog.i(TAG, "onScanQRCodeSuccess result:" + result);
        vibrate();
        Message msg = new Message();
        msg.what = handler_key.SCAN_SUCCESS.ordinal();
        msg.obj = result;
        // The result is returned 200 ms later, the same length as the vibration; the message is
        // still dropped if mIsEnd was set in between.
        baseHandler.sendMessageDelayed(msg, 200);
    }

    private void returnBack(String result) {
        Intent intent = new Intent();
        intent.putExtra("SCAN_SUCCESS", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // Appends the dark-scene hint once while the scene is dark, and cuts it and anything after
        // it when the scene is bright. For example, a tip "A" becomes "A" plus the hint, then goes
        // back to "A".
        String tipText = mZBarView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                mZBarView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mZBarView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ByLog.w(TAG, "打开相机出错");
        MyToastUtils.showToast("相机异常！");
    }
}
