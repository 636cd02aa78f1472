/*
 * Runs a barcode scanner screen that starts ZBar spotting only after the permission checks pass,
 * and sends each decoded code to CurrentConfirmActivity with the device bean and parent id from
 * the launching intent. Scan results and lifecycle events post messages to a main-looper handler,
 * whose callback maps them back to either the permission check or the confirm screen. The check
 * runs from onCreate, from each later onStart, and after returns from the settings screens; only a
 * grant reaches initData, which starts the camera. onStop stops the camera, so each return to the
 * screen goes through the check again.
 */
package com.by.smart.appkit.info;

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
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.add.CurrentConfirmActivity;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.constants.Constants;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

/**
 * 扫一扫
 */
public class ZBarActivity extends BYConfigModuleBaseActivity implements QRCodeView.Delegate{
    /**
     * Message codes for baseHandler: each ordinal is sent as Message.what and turned back into a
     * constant through values(), so reordering the constants changes the codes. MAX has no case,
     * so the callback returns false for it.
     */
    private enum handler_key {
        SCAN_SUCCESS, //扫码成功
        CHECK_PERMISSION, //校验权限
        MAX
    }

    private static final String TAG = "ZBarActivity";

    /**
     * Comes from the launching intent, gives the action bar its title, and is passed on to the
     * confirm screen.
     */
    private LocalHouseDeviceTypeBean houseDeviceTypeListBean;
    private String mParentRealDid;
    private ZBarView mZBarView;
    private ImageView mIvLight;
    private Button mBtnConfirm;
    /**
     * Tracks the flashlight toggle. onStop sets it back to false along with the icon, so after a
     * stop the next tap opens the light again.
     */
    private boolean mIsLightOpen = false;
    /**
     * onCreate already posts the first permission check, so the first onStart skips it. Every
     * later onStart queues a check again; onActivityResult drops it for the settings results it handles.
     */
    private boolean mIsFirst = true; //是否是onStart()第一进入并进行许可申请

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zbar);
        // 接收传递过来的 devices 对象
        LocalHouseDeviceTypeBean listBean = (LocalHouseDeviceTypeBean) getIntent().getExtras().getParcelable("HouseDeviceBean");
        houseDeviceTypeListBean = listBean;
        mParentRealDid = getIntent().getStringExtra("parentRealDid");
        setActionBar(true, true, houseDeviceTypeListBean.getDevice_name());
        mZBarView = findViewById(R.id.zbarview);
        mZBarView.setDelegate(this);
        // Uses the barcode scan-box style and accepts every barcode type, with no extra decoder
        // hints.
        mZBarView.changeToScanBarcodeStyle();
        mZBarView.setType(BarcodeType.ALL, null);
        mIvLight = findViewById(R.id.iv_toggle_light);
        mBtnConfirm = findViewById(R.id.btn_confirm);

        initEvent();
        // The camera is not started here. This delayed check ends in initData only when the
        // permissions are granted.
        baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_PERMISSION.ordinal(), 100);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        mIvLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the icon, the flashlight and the flag together so that all three stay in
                // step.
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
                // Opens the confirm screen with the same extras as a scan, but with an empty
                // barCode, and leaves this screen open underneath.
                Intent intent = new Intent(ZBarActivity.this, CurrentConfirmActivity.class);
                intent.putExtra("HouseDeviceBean", houseDeviceTypeListBean);
                intent.putExtra("parentRealDid",mParentRealDid);
                intent.putExtra("barCode","");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        ByLog.d(TAG, "onStart");
        super.onStart();
        if (mIsFirst) {
            mIsFirst = false;
        } else {
            // Reached on a return, for example from the confirm screen. onStop has stopped the
            // camera, and a passing check restarts it through initData.
            baseHandler.sendEmptyMessage(handler_key.CHECK_PERMISSION.ordinal());
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // Adds the dark-scene hint at most once, and removes it once there is enough light again.
        String tipText = mZBarView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                mZBarView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                // Cuts the text at the hint. For example, "A" followed by the hint becomes "A"
                // again. Any text after the hint is dropped as well.
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mZBarView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    protected void onStop() {
        ByLog.d(TAG, "onStop");
        // Stops the camera, so that onStart has to restart it through the permission check.
        mZBarView.stopCamera();
        mIsLightOpen = false;
        mIvLight.setImageResource(R.drawable.btn_light_default);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZBarView.onDestroy();
        // Drops any pending SCAN_SUCCESS or CHECK_PERMISSION message, so that nothing opens a
        // screen or dialog after this activity is destroyed.
        baseHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 扫码成功回调
     *
     * @param result
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        ByLog.i(TAG, "onScanQRCodeSuccess result:" + result);
        vibrate();
        Message msg = new Message();
        msg.what = handler_key.SCAN_SUCCESS.ordinal();
        msg.obj = result;
        // The confirm screen opens 200 ms later through the handler, not directly from this
        // callback, and the decoded text travels in msg.obj.
        baseHandler.sendMessageDelayed(msg, 200);
    }

    /**
     * 打开相机失败
     */
    @Override
    public void onScanQRCodeOpenCameraError() {
        ByLog.i(TAG, "打开相机出错");
    }

    /**
     * 震动提醒
     */
    private void vibrate() {
        ByLog.d(TAG, "vibrate");
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    private void initData() {
        ByLog.d(TAG, "initData");
        // Starts the camera and spotting. It is called only from the grant callbacks and from the
        // settings-result branches that confirm the permissions.
        mZBarView.startSpotAndShowRect();
    }

    private void intentToConfirmView(String result) {
        Intent intent = new Intent(ZBarActivity.this, CurrentConfirmActivity.class);
        intent.putExtra("HouseDeviceBean", houseDeviceTypeListBean);
        intent.putExtra("parentRealDid",mParentRealDid);
        intent.putExtra("barCode",result);
        startActivity(intent);
    }

    /**
     * 使用关闭返回条形码
     * @param result
     */
    private void returnBack(String result) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("SCAN_SUCCESS", result);

        setResult(RESULT_OK, resultIntent);
        finish();
    }
    /**
     * 处理一些交互事件
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean ret = true;
            // msg.what must be an ordinal of handler_key. Only this class sends messages to the
            // handler, and it always sends such ordinals.
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case SCAN_SUCCESS: {
                    intentToConfirmView((String) msg.obj);
                }
                break;
                case CHECK_PERMISSION: {
                    checkPermission();
                }
                break;
                default:
                    ret = false;
                    break;
            }
            return ret;
        }
    };
    /**
     * Handler: 事件 及 回调
     */
    private Handler baseHandler = new Handler(Looper.getMainLooper(), callback);

    /**
     * 权限申请
     */
    private void checkPermission() {
        // From API 30 on, all-files access is required before the runtime permissions are
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Log.d(TAG, "checkPermission sdk >= 30");
            // 先判断有没有权限 ，没有就在这里进行权限的申请
            if (!Environment.isExternalStorageManager()) {
                Log.d(TAG, "checkPermission ask MANAGE_EXTERNAL_STORAGE");
                // 申请允许【所有文件访问权限】
                try {
                    // Opens the all-files access page for this package with request 10099. If
                    // access is then held, onActivityResult calls checkPermission again.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            Uri.parse("package:" + this.getPackageName()));
                    startActivityForResult(intent, 10099);
                } catch (Exception ex) {
                    Log.d(TAG, "checkPermission " + ex.getMessage());
                    try {
                        // If the per-package page cannot be opened, this falls back to the general
                        // all-files access list. If that also fails, the screen closes.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        startActivityForResult(intent, 10099);
                    } catch (Exception e) {
                        Log.e(TAG, "checkPermission " + e.getMessage());
                        MyToastUtils.showToast("申请权限异常！");
                        finish();
                    }
                }
            } else {
                // All-files access is held, so this requests the runtime set used on API 30 and
                // above. The rationale just re-requests it without showing anything.
                AndPermission.with(this)
                        .runtime()
                        .permission(Constants.OCR_ACCESS_PERMISSION_30)
                        .rationale(new Rationale<List<String>>() {
                            @Override
                            public void showRationale(Context context, List<String> data, RequestExecutor executor) {
                                // 可以在这里向用户显示一个对话框
                                executor.execute();
                            }
                        })
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                // 权限被授予后的处理
                                ByLog.d(TAG, "onGranted");
                                initData();
                            }
                        })
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                // 权限被拒绝后的处理
                                ByLog.d(TAG, "onDenied");
                                // When a permission is denied for good, the user is sent to the
                                // settings dialog. Otherwise the screen shows a toast and closes.
                                if (AndPermission.hasAlwaysDeniedPermission(ZBarActivity.this, data)) {
                                    showSettingDialog(ZBarActivity.this, data);
                                } else {
                                    MyToastUtils.showToast("未获取相机权限，无法开启此功能！");
                                    finish();
                                }
                            }
                        })
                        .start();
            }
        } else {
            // Below API 30 only the runtime set is requested. The grant and deny handling is the
            // same as above.
            AndPermission.with(this)
                    .runtime()
                    .permission(Constants.OCR_ACCESS_PERMISSION)
                    .rationale(new Rationale<List<String>>() {
                        @Override
                        public void showRationale(Context context, List<String> data, RequestExecutor executor) {
                            // 可以在这里向用户显示一个对话框，解释为什么需要权限，然后调用 executor.execute() 重新请求权限
                            executor.execute();
                        }
                    })
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            // 权限被授予后的处理
                            ByLog.d(TAG, "onGranted");
                            initData();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            // 权限被拒绝后的处理
                            ByLog.d(TAG, "onDenied");
                            if (AndPermission.hasAlwaysDeniedPermission(ZBarActivity.this, data)) {
                                showSettingDialog(ZBarActivity.this, data);
                            } else {
                                MyToastUtils.showToast("未获取相机权限，无法开启此功能！");
                                finish();
                            }
                        }
                    })
                    .start();
        }
    }

    /**
     * 显示设置对话框
     *
     * @param context
     * @param permissions
     */
    public void showSettingDialog(Context context, List<String> permissions) {
        // 将权限名称转换成用户看得懂的文字
        List<String> permissionNames = Permission.transformText(context, permissions);
        // Permission.transformText turns the permission names into readable labels, and those
        // labels are put into the string resource one per line.
        String message = context.getString(R.string.message_permission_always_failed, TextUtils.join("\n", permissionNames));

        // The dialog cannot be cancelled, so it ends only through a button: one opens the app
        // settings, the other closes this screen.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("申请权限")
                .setMessage(message)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转到应用设置界面
                        AndPermission.with(ZBarActivity.this).runtime().setting().start(203);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyToastUtils.showToast("未获取相机权限，无法开启此功能！");
                        finish();
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // After the user returns from settings, onStart may already have queued a CHECK_PERMISSION
        // message. These branches handle the result directly, so removing that message keeps the
        // check from running twice.
        if (requestCode == 203 || requestCode == 20330 || requestCode == 10099) {
            baseHandler.removeMessages(handler_key.CHECK_PERMISSION.ordinal());
        }
        if (requestCode == 203) {
            ByLog.d(TAG, "onActivityResult resultCode:" + resultCode);
            // The user may have changed nothing in settings, so the permissions are checked again
            // rather than trusting resultCode.
            if (AndPermission.hasPermissions(this, Constants.OCR_ACCESS_PERMISSION)) {
                initData();
            } else {
                MyToastUtils.showToast("未获取相机权限，无法开启此功能！");
                finish();
            }
        } else if (requestCode == 20330) {
            if (AndPermission.hasPermissions(this, Constants.OCR_ACCESS_PERMISSION_30)) {
                initData();
            } else {
                MyToastUtils.showToast("未获取相机权限，无法开启此功能！");
                finish();
            }
        } else if (requestCode == 10099) {
            // Below API 30 this request code is never sent, so the branch does nothing there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    checkPermission();
                } else {
                    MyToastUtils.showToast("申请读写权限异常！");
                    finish();
                }
            }
        } else {
            // Only request codes this activity does not handle are passed to the parent class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 菜单选择
        if (item.getItemId() == android.R.id.home) {
            // The action bar's back arrow closes the screen, and the event is still passed to
            // super.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
