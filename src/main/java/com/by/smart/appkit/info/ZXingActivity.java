/*
 * Runs a barcode scanning screen that first checks permissions, then starts the ZXingView camera
 * and continuous decoding. A delayed message starts the permission check. On Android 11 and later
 * it first routes the user to the all-files access settings page, then requests the runtime
 * permissions. A decoded result vibrates the device, and after a 200 ms delayed handler message it
 * goes back to the caller as the SCAN_SUCCESS extra with RESULT_OK. One main-looper Handler
 * carries both the permission-check and scan-success messages, and onDestroy clears it. onStart
 * restarts scanning when permissions are already held, and onStop stops the camera and resets the
 * flashlight state.
 */
package com.by.smart.appkit.info;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.by.smart.appkit.CommonModule.BYBaseActivity;
import com.by.smart.appkit.R;
import com.by.smart.appkit.constants.Constants;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * description:app ZXing 二维码扫描
 */
public class ZXingActivity extends BYBaseActivity implements QRCodeView.Delegate {
    private static final String TAG = ZXingActivity.class.getSimpleName();

    private ZXingView mZXingView;
    private ImageView mIvLight;

    /**
     * Tracks whether the flashlight is on; the icon toggle flips it and onStop resets it to false
     * along with the default icon.
     */
    private boolean mIsLightOpen = false;

    /**
     * Each constant's ordinal is used as Message.what, and the callback maps it back by indexing
     * values(), e.g. what 1 becomes CHECK_PERMISSION.
     */
    private enum handler_key {
        SCAN_SUCCESS,
        CHECK_PERMISSION,
        MAX
    }

    //处理扫描结果与权限检查消息
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handler_key index = handler_key.values()[msg.what];
            switch (index) {
                case SCAN_SUCCESS:
                    returnBack((String) msg.obj);
                    break;
                case CHECK_PERMISSION:
                    checkPermission();
                    break;
                // Returning false for unmatched codes lets the Handler fall back to its own
                // handleMessage; handled codes return true.
                default:
                    return false;
            }
            return true;
        }
    };

    //消息处理
    private Handler baseHandler = new Handler(Looper.getMainLooper(), callback);

    /**
     * 检查权限
     */
    private void checkPermission() {
        //分版本处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Log.d(TAG, "checkPermission sdk >= 30");
            // On API 30 and above, the runtime request only happens once all-files access is
            // granted. Otherwise the settings page opens with request code 10099, and
            // onActivityResult calls this method again after the user returns.
            if (!Environment.isExternalStorageManager()) {
                Log.d(TAG, "checkPermission ask MANAGE_EXTERNAL_STORAGE");
                try {
                    // Tries the per-app all-files page for this package first; if starting it
                    // throws, the generic list page is tried, and if that also throws the screen
                    // shows a toast and finishes.
                    startActivityForResult(new Intent(
                            android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + getPackageName())), 10099);
                } catch (Exception e) {
                    Log.d(TAG, "checkPermission " + e.getMessage());
                    //回退到通用的所有文件访问权限设置页
                    try {
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), 10099);
                    } catch (Exception e1) {
                        Log.e(TAG, "checkPermission " + e1.getMessage());
                        MyToastUtils.showToast("申请权限异常！");
                        finish();
                    }
                }
            } else {
                //申请权限 并禁止弹框询问
                AndPermission.with(this)
                        .runtime()
                        .permission(Constants.OCR_ACCESS_PERMISSION_30)
                        .rationale(new Rationale<List<String>>() {
                            @Override
                            public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                                // Continues the request immediately instead of showing an
                                // explanation to the user first.
                                executor.execute();
                            }
                        })
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> permissions) {
                                ByLog.d(TAG, "onGranted >= 30");
                                initData();
                            }
                        })
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> permissions) {
                                ByLog.d(TAG, "onDenied");
                                // When permissions are permanently denied the system dialog can no
                                // longer appear, so the settings dialog is offered instead; an
                                // ordinary denial shows a toast and ends the screen.
                                if (AndPermission.hasAlwaysDeniedPermission(ZXingActivity.this, permissions)) {
                                    showSettingDialog(ZXingActivity.this, permissions);
                                } else {
                                    MyToastUtils.showToast("未获取相机权限，无法开启此功能！");
                                    finish();
                                }
                            }
                        }).start();
            }
        } else {
            // Below API 30 the request uses OCR_ACCESS_PERMISSION but has the same rationale,
            // grant and denial handling as the branch above.
            AndPermission.with(this)
                    .runtime()
                    .permission(Constants.OCR_ACCESS_PERMISSION)
                    .rationale(new Rationale<List<String>>() {
                        @Override
                        public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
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
                            if (AndPermission.hasAlwaysDeniedPermission(ZXingActivity.this, permissions)) {
                                showSettingDialog(ZXingActivity.this, permissions);
                            } else {
                                MyToastUtils.showToast("未获取相机权限，无法开启此功能！");
                                finish();
                            }
                        }
                    }).start();
        }
    }

    /**
     * Starts the camera preview and then continuous decoding. It is called from the grant
     * callbacks, onActivityResult and onStart, so it may run again while the screen is already
     * scanning.
     */
    private void initData() {
        ByLog.d(TAG, "initData");
        mZXingView.startCamera();
        mZXingView.startSpot();
    }

    /**
     * Each tap on the light icon switches the flashlight, swapping the icon drawable and the
     * mIsLightOpen flag together so they stay in step.
     */
    private void initEvent() {
        mIvLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsLightOpen) {
                    mIvLight.setImageResource(R.drawable.btn_light_default);
                    mZXingView.closeFlashlight();
                    mIsLightOpen = false;
                } else {
                    mZXingView.openFlashlight();
                    mIvLight.setImageResource(R.drawable.btn_light_active);
                    mIsLightOpen = true;
                }
            }
        });
    }

    /**
     * 进入系统权限设置引导页弹框
     */
    public void showSettingDialog(Context context, List<String> deniedPermissions) {
        // Converts permission identifiers into readable names and joins them one per line into the
        // string resource's placeholder.
        List<String> permissionNames = Permission.transformText(context, deniedPermissions);
        String message = getString(R.string.message_permission_always_failed, TextUtils.join("\n", permissionNames));

        // The dialog cannot be cancelled, so the user must choose. Settings opens the app's
        // permission page with request code 203, which onActivityResult handles; Cancel shows a
        // toast and ends the screen.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("申请权限")
                .setMessage(message)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转到系统设置界面
                        AndPermission.with(ZXingActivity.this)
                                .runtime()
                                .setting()
                                .start(203);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyToastUtils.showToast("未获取相机权限，无法开启此功能！");
                        finish();
                    }
                })
                .show();
    }

    /**
     * 携带值返回
     */
    private void returnBack(String msg) {
        // The scanned text goes back under the key SCAN_SUCCESS with RESULT_OK, for the caller to
        // read in its own onActivityResult.
        Intent intent = new Intent();
        intent.putExtra("SCAN_SUCCESS", msg);
        setResult(Activity.RESULT_OK, intent);
        //关闭
        finish();
    }

    /**
     * 调用震动
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request 203 comes from the settings dialog. The resultCode is only logged; whether
        // scanning starts depends solely on OCR_ACCESS_PERMISSION now being held.
        if (requestCode == 203) {
            ByLog.d(TAG, "onActivityResult resultCode:" + resultCode);
            if (AndPermission.hasPermissions(this, Constants.OCR_ACCESS_PERMISSION)) {
                initData();
            } else {
                MyToastUtils.showToast("未获取相机权限，无法开启此功能！");
                finish();
            }
        } else if (requestCode == 20330) {
            // Same decision as above, checked against the API 30 permission set.
            if (AndPermission.hasPermissions(this, Constants.OCR_ACCESS_PERMISSION_30)) {
                initData();
            } else {
                MyToastUtils.showToast("未获取相机权限，无法开启此功能！");
                finish();
            }
        } else if (requestCode == 10099) {
            // Request 10099 returns from the all-files access page. If access was granted,
            // checkPermission runs again and now takes the runtime-permission branch; below API 30
            // this code does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    checkPermission();
                } else {
                    MyToastUtils.showToast("申请读写权限异常！");
                    finish();
                }
            }
        } else {
            // Request codes not handled here go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // Appends the darkness hint to the scan box tip at most once and strips it again when
        // light returns; e.g. tip "A" becomes "A" plus the hint in the dark, then "A" again. The
        // light icon is shown on darkness but not hidden here.
        String tipText = mZXingView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            mIvLight.setVisibility(View.VISIBLE);
            if (!tipText.contains(ambientBrightnessTip)) {
                mZXingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                // Cutting at indexOf keeps only the text before the hint, so anything after the
                // hint is dropped as well.
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mZXingView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing);
        setActionBar(true, true, "扫描二维码");

        mZXingView = findViewById(R.id.zxingview);
        mZXingView.setDelegate(this);
        mZXingView.changeToScanQRCodeStyle();

        // The decoder tries only QR, UPC-A, EAN-13 and Code 128, with TRY_HARDER trading speed for
        // accuracy and UTF-8 as the character set; BarcodeType.CUSTOM makes the view use this map.
        Map<DecodeHintType, Object> hintMap = new EnumMap<>(DecodeHintType.class);

        // 可能的编码格式
        List<BarcodeFormat> formatsList = new ArrayList<>();
        formatsList.add(BarcodeFormat.QR_CODE);
        formatsList.add(BarcodeFormat.UPC_A);
        formatsList.add(BarcodeFormat.EAN_13);
        formatsList.add(BarcodeFormat.CODE_128);
        // 扫描格式
        hintMap.put(DecodeHintType.POSSIBLE_FORMATS, formatsList);
        // 花更多的时间用于寻找图上的编码，优化准确性，但不优化速度
        hintMap.put(DecodeHintType.TRY_HARDER, true);
        // Character set
        hintMap.put(DecodeHintType.CHARACTER_SET, "utf-8");
        mZXingView.setType(BarcodeType.CUSTOM, hintMap);

        // mIvLight must be assigned before initEvent attaches its listener. The permission check
        // is then posted 100 ms later through the handler instead of running inline.
        mIvLight = findViewById(R.id.iv_toggle_light);

        //事件初始化
        initEvent();
        //权限申请
        baseHandler.sendEmptyMessageDelayed(ZXingActivity.handler_key.CHECK_PERMISSION.ordinal(), 100L);
    }

    @Override
    protected void onDestroy() {
        // Releases the scanner view and drops pending handler messages, so a delayed scan result
        // or permission check cannot run after the activity is destroyed.
        mZXingView.onDestroy();
        baseHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without setting a result, so the caller receives the
        // default cancelled result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Camera open failures are only logged; the screen stays open with no scanning.
        ByLog.e(TAG, "onScanQRCodeOpenCameraError 打开相机出错");
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        ByLog.d(TAG, "result:" + result);
        // The result is posted with a 200 ms delay in a new Message whose obj carries the text, so
        // returnBack runs on the main looper after the vibration starts.
        vibrate();
        Message msg = new Message();
        msg.what = handler_key.SCAN_SUCCESS.ordinal();
        msg.obj = result;
        baseHandler.sendMessageDelayed(msg, 200L);
    }


    @Override
    protected void onStart() {
        ByLog.d(TAG, "onStart");
        super.onStart();
        // On API 30 and above, both all-files access and the API 30 permission set must be
        // present; below that only the older set is checked. When they are missing nothing starts
        // here, and on first launch the delayed check posted in onCreate requests them.
        boolean granted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? Environment.isExternalStorageManager() && AndPermission.hasPermissions(this, Constants.OCR_ACCESS_PERMISSION_30)
                : AndPermission.hasPermissions(this, Constants.OCR_ACCESS_PERMISSION);
        if (granted) {
            initData();
        }
    }

    @Override
    protected void onStop() {
        ByLog.d(TAG, "onStop");
        // The flag and icon are reset together with the camera stop, so the light toggle starts
        // from off when the screen comes back.
        mZXingView.stopCamera();
        mIsLightOpen = false;
        mIvLight.setImageResource(R.drawable.btn_light_default);
        super.onStop();
    }
}
