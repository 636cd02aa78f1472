/*
 * Runs two permission chains for activities that extend this class: one that readies Bluetooth
 * scanning and one that readies camera and file access. Each chain ends by calling a listener that
 * the caller passed in. The Bluetooth chain walks through location services, nearby-device or BLE
 * runtime permissions, location permission and the Bluetooth switch, in an order that depends on
 * whether the device runs Android 12 or later, and each step calls the next one when it passes.
 * Steps that leave the app resume through onActivityResult or onRequestPermissionsResult, keyed by
 * request code. The shared flag mIsUserChecked lets each step prompt once: it is reset when a step
 * passes, and a step that finds it already set reports denial instead of prompting again.
 */
package com.by.smart.appkit.configModule;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.R;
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
 * Subclasses start a chain with checkBlePermission or checkCameraPermission, and may override
 * onCustomActivityResult to receive results whose request codes this class does not handle.
 */
public class BYPermissionRequestBaseActivity extends BYConfigModuleBaseActivity {

    private static final String TAG = "BYPermissionRequestBaseActivity";

    /**
     * Receives the outcome of a chain started by checkBlePermission; the granted call comes only
     * after every step of the chain for the running SDK has passed.
     */
    public interface ByOnBlePermissionListener {
        void onBlePermissionGranted();

        void onBlePermissionDenied();
    }

    /**
     * Receives the outcome of checkCameraPermission; granted is reported once the permissions in
     * the OCR permission constant for the running SDK are held.
     */
    public interface ByOnCameraPermissionListener {
        void onCameraPermissionGranted();

        void onCameraPermissionDenied();
    }

    /**
     * Replaced on each checkBlePermission call; every callback site checks it for null before
     * calling.
     */
    private ByOnBlePermissionListener mBlePermissionListener;

    private ByOnCameraPermissionListener mCameraPermissionListener;

    /**
     * One-prompt guard shared by all Bluetooth steps. False means the current step may still show
     * a prompt; true means it already has, so coming back unresolved reports denial. It is set to
     * true just before a prompt and reset to false when a step passes.
     */
    private Boolean mIsUserChecked = false;
    /**
     * Records which check opened showSettingDialog, so that the return with request code 1315 can
     * retry it: 0 for the BLE runtime permissions, 1 for location.
     */
    private int mPermissionType = 0;

    /**
     * Only ever set to true in this class; it is read after the 10987 result and on the second
     * pass of checkHighSdkBlePermission to choose between the settings dialog and reporting
     * denial.
     */
    private boolean mIsDenniedNearBy = false;

    /**
     * Routes returns from screens this class opened back into the step that opened them. 1314 is
     * location settings, 1315 is AndPermission's app settings, 10999 is privacy settings, 10899 is
     * Bluetooth enable or settings, 10099 is all-files access, and 203 and 20330 are the camera
     * settings screens before and from Android 11.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        ByLog.d(TAG, "onActivityResult requestCode:" + requestCode + ",resultCode:" + resultCode);
        // Back from location source settings. mIsUserChecked is still true here, so if location is
        // still off, checkLocation reports denial instead of showing its dialog again.
        if (requestCode == 1314) {
            checkLocation();
        } else if (requestCode == 1315) {
            // mPermissionType tells which check opened the settings screen. mIsUserChecked is
            // still true, so if the retry is refused it reports denial rather than showing the
            // dialog again.
            if (mPermissionType == 0) {
                checkLowSdkBlePermission();
            } else if (mPermissionType == 1) {
                requestLocationPermission();
            } else {
                MyToastUtils.showToast("invalid type:" + mPermissionType);
            }
        } else if (requestCode == 10999) {
            // Code 10999 only comes from the nearby-device dialog, which is reached on Android 12
            // and later; this guard also satisfies the RequiresApi on checkHighSdkBlePermission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                checkHighSdkBlePermission();
            }
        } else if (requestCode == 10899) {
            // Re-reads the Bluetooth switch whether the user came back from the enable prompt or
            // the settings screen; resultCode is not consulted.
            checkBleIsEnable();
        } else if (requestCode == 10099) {
            // Once access is granted, restarting checkCameraPermission skips the all-files branch
            // and moves on to the runtime permission request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    ByLog.d(TAG, "checkCameraPermission externalStorageManager");
                    checkCameraPermission();
                } else {
                    ByLog.d(TAG, "checkCameraPermission not externalStorageManager");
                    MyToastUtils.showToast("申请读写权限异常！");
                    if (mCameraPermissionListener != null) {
                        mCameraPermissionListener.onCameraPermissionDenied();
                    }
                }
            }
        } else if (requestCode == 203) {
            ByLog.d(TAG, "onActivityResult resultCode:" + resultCode);
            // The settings screen's result code is not relied on; the permissions are checked
            // again directly. No further prompt follows, so a refusal here ends this run.
            boolean userSetAllow = AndPermission.hasPermissions(this, Constants.OCR_ACCESS_PERMISSION);
            if (userSetAllow) {
                if (null != mCameraPermissionListener) {
                    mCameraPermissionListener.onCameraPermissionGranted();
                }
            } else {
                denyCameraPermissionAction();
            }
        } else if (requestCode == 20330) {
            // Same handling as code 203, but for the permission set used from Android 11 on.
            boolean userSetAllow = AndPermission.hasPermissions(this, Constants.OCR_ACCESS_PERMISSION_30);
            if (userSetAllow) {
                if (null != mCameraPermissionListener) {
                    mCameraPermissionListener.onCameraPermissionGranted();
                }
            } else {
                denyCameraPermissionAction();
            }
        } else {
            // Unknown codes go to the parent class first, then to the subclass hook.
            super.onActivityResult(requestCode, resultCode, data);
            onCustomActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hook for subclasses; the base version only logs. It is called only for request codes that
     * the method above does not handle.
     */
    public void onCustomActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        ByLog.d(TAG, "onActivityResult requestCode:" + requestCode + ",resultCode:" + resultCode);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Result of the Android 12+ nearby-device request made in checkHighSdkBlePermission; every
        // listed result must be granted to continue.
        if (requestCode == 10987) {
            ByLog.d(TAG, "onRequestPermissionsResult 10987");
            for (String permission : permissions) {
                ByLog.d(TAG, "onRequestPermissionsResult 10987 permission:" + permission);
            }
            boolean allGranted = true;
            for (int grantResult : grantResults) {
                ByLog.d(TAG, "onRequestPermissionsResult 10987 grantResult:" + grantResult);
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            if (allGranted) {
                ByLog.d(TAG, "android high sdk back");
                // Reset so that the location step gets its own single prompt.
                mIsUserChecked = false;
                requestLocationPermission();
            } else {
                // mIsDenniedNearBy was set before the request when some permission showed no
                // rationale, so the denial may be permanent and only the settings screen can
                // change it.
                if (mIsDenniedNearBy) {
                    showNearByLocationDialog();
                } else {
                    MyToastUtils.showToast("请开启附近设备权限！");
                    if (mBlePermissionListener != null) {
                        mBlePermissionListener.onBlePermissionDenied();
                    }
                }

            }
        }
    }

    /**
     * Entry point for the Bluetooth chain; clears the guard so a fresh run may prompt at each
     * step. On Android 12+ the order is location services, nearby-device permissions, location
     * permission, then the Bluetooth switch. Before Android 12 it is location services, the
     * Bluetooth switch, BLE permissions, then location permission.
     */
    public void checkBlePermission(ByOnBlePermissionListener listener) {
        mBlePermissionListener = listener;
        mIsUserChecked = false;
        checkLocation();
    }

    /**
     * Entry point for the camera chain. Unlike the Bluetooth chain, it neither reads nor changes
     * mIsUserChecked.
     */
    public void checkCameraPermission(ByOnCameraPermissionListener listener) {
        mCameraPermissionListener = listener;
        checkCameraPermission();
    }

    /**
     * First Bluetooth step: checks that the device location service is on. On the first miss it
     * shows a dialog whose settings button returns through code 1314 and whose cancel reports
     * denial. On a later miss it reports denial at once.
     */
    private void checkLocation() {
        ByLog.d(TAG, "checkLocation");
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Both the GPS and the network provider are checked, so location in either mode counts as
        // enabled.
        boolean ok = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        ByLog.d(TAG, "checkLocation ok:" + ok + ", mIsUserChecked:" + mIsUserChecked);
        if (ok) {
            // Passed, so the guard is reset and the next step may prompt.
            mIsUserChecked = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                checkHighSdkBlePermission();
            } else {
                checkBleIsEnable();
            }
        } else {
            if (!mIsUserChecked) {
                mIsUserChecked = true;
                new AlertDialog.Builder(this).setTitle("定位服务未开启").setMessage("请开启定位服务以使用此功能。").setPositiveButton("设置", (dialog, which) -> startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1314)).setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                    MyToastUtils.showToast("请开启定位权限！");
                    if (mBlePermissionListener != null) {
                        mBlePermissionListener.onBlePermissionDenied();
                    }
                }).show();
            } else {
                MyToastUtils.showToast("请开启定位权限！");
                if (mBlePermissionListener != null) {
                    mBlePermissionListener.onBlePermissionDenied();
                }
            }
        }
    }

    /**
     * Android 12+ step: all three nearby-device permissions must be held before the chain moves on
     * to location permission.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private void checkHighSdkBlePermission() {
        int scanPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);
        ByLog.i(TAG, "checkHighSdkBlePermission scanPermission:" + scanPermission);
        int adPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE);
        ByLog.i(TAG, "checkHighSdkBlePermission adPermission:" + adPermission);
        int conPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
        ByLog.i(TAG, "checkHighSdkBlePermission conPermission:" + conPermission);
        if (scanPermission == PackageManager.PERMISSION_GRANTED && adPermission == PackageManager.PERMISSION_GRANTED && conPermission == PackageManager.PERMISSION_GRANTED) {
            mIsUserChecked = false;
            requestLocationPermission();
        } else {
            if (!mIsUserChecked) {
                mIsUserChecked = true;
                // shouldShowRequestPermissionRationale returns false both before a permission was
                // ever asked and after the user chose not to be asked again, so any false among
                // the three sets mIsDenniedNearBy.
                boolean isScanShown = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_SCAN);
                ByLog.i(TAG, "checkHighSdkBlePermission isScanShown:" + isScanShown);
                boolean isAdShown = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_ADVERTISE);
                ByLog.i(TAG, "checkHighSdkBlePermission isAdShown:" + isAdShown);
                boolean isConShown = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_CONNECT);
                ByLog.i(TAG, "checkHighSdkBlePermission isConShown:" + isConShown);
                if (!isScanShown || !isAdShown || !isConShown) {
                    mIsDenniedNearBy = true;
                }
                // The answer comes back in onRequestPermissionsResult with code 10987.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT}, 10987);
            } else {
                // Second pass, for example after returning from privacy settings with code 10999:
                // a flagged request reports denial, otherwise the settings dialog is offered.
                if (mIsDenniedNearBy) {
                    MyToastUtils.showToast("请开启附近设备权限！");
                    if (mBlePermissionListener != null) {
                        mBlePermissionListener.onBlePermissionDenied();
                    }
                } else {
                    showNearByLocationDialog();
                }
            }
        }
    }

    /**
     * Pre-Android 12 step for the permissions in Constants.BLE_PERMISSION, reached after the
     * Bluetooth switch is on; success moves on to requestLocationPermission.
     */
    private void checkLowSdkBlePermission() {
        // 申请权限。
        AndPermission.with(this).runtime().permission(Constants.BLE_PERMISSION).rationale(new Rationale<List<String>>() {
            @Override
            public void showRationale(Context context, List<String> data, RequestExecutor executor) {
                ByLog.d(TAG, "checkLowSdkBlePermission showRationale mIsUserChecked" + mIsUserChecked);
                // On the first rationale, a permanently denied set goes to the settings dialog
                // (type 0, returning via 1315); otherwise the request is repeated once. A later
                // rationale cancels instead of asking again.
                if (!mIsUserChecked) {
                    mIsUserChecked = true;
                    if (AndPermission.hasAlwaysDeniedPermission(BYPermissionRequestBaseActivity.this, data)) {
                        showSettingDialog(data, 0);
                    } else {
                        // 继续第一次请求。
                        executor.execute();
                    }
                } else {
                    executor.cancel();
                }
            }
        }).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // 拿到了权限。
                ByLog.d(TAG, "checkLowSdkBlePermission onGranted");
                mIsUserChecked = false;
                requestLocationPermission();
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // 有权限被拒绝。
                ByLog.d(TAG, "checkLowSdkBlePermission onDenied");
                for (String permission : permissions) {
                    ByLog.w(TAG, "checkLowSdkBlePermission onDenied deniedPermission:" + permission);
                }
                // Stays true unless the settings dialog was just shown, in which case that
                // dialog's buttons report the outcome instead.
                boolean isShowLastTip = true;
                // If the rationale step already ran, mIsUserChecked is true here, so a denial
                // after the repeated request is reported straight away.
                if (!mIsUserChecked) {
                    mIsUserChecked = true;
                    if (AndPermission.hasAlwaysDeniedPermission(BYPermissionRequestBaseActivity.this, permissions)) {
                        // 这些权限被用户永久拒绝。
                        showSettingDialog(permissions, 0);
                        isShowLastTip = false;
                    }
                }
                ByLog.d(TAG, "checkLowSdkBlePermission onDenied isShowLastTip:" + isShowLastTip);
                if (isShowLastTip) {
                    // 用AndPermission默认的提示语。
                    List<String> permissionNames = Permission.transformText(BYPermissionRequestBaseActivity.this, permissions);
                    // Readable permission names are joined one per line into the message, so two
                    // denied permissions give a two-line list.
                    MyToastUtils.showToast(getString(R.string.message_permission_alert_permission, TextUtils.join("\n", permissionNames)));
                    if (mBlePermissionListener != null) {
                        mBlePermissionListener.onBlePermissionDenied();
                    }
                }
            }
        }).start();
    }

    /**
     * Requests the permissions in Constants.ACCESS_LOCATION_PERMISSION with the same rationale and
     * denial handling as checkLowSdkBlePermission. Its settings dialogs use type 1, so the 1315
     * return retries this method.
     */
    private void requestLocationPermission() {
        AndPermission.with(this).runtime().permission(Constants.ACCESS_LOCATION_PERMISSION).rationale(new Rationale<List<String>>() {
            @Override
            public void showRationale(Context context, List<String> data, RequestExecutor executor) {
                ByLog.d(TAG, "requestLocationPermission showRationale mIsUserChecked" + mIsUserChecked);
                if (!mIsUserChecked) {
                    mIsUserChecked = true;
                    if (AndPermission.hasAlwaysDeniedPermission(BYPermissionRequestBaseActivity.this, data)) {
                        showSettingDialog(data, 1);
                    } else {
                        // 继续第一次请求。
                        executor.execute();
                    }
                } else {
                    executor.cancel();
                }
            }
        }).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // 拿到了权限。
                ByLog.d(TAG, "requestLocationPermission onGranted");
                mIsUserChecked = false;
                // On Android 12+ the Bluetooth switch has not been checked yet, so it comes next.
                // Before that, the switch and BLE permissions were checked earlier, so the chain
                // ends here as granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    checkBleIsEnable();
                } else {
                    if (mBlePermissionListener != null) {
                        mBlePermissionListener.onBlePermissionGranted();
                    }
                }
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // 有权限被拒绝。
                ByLog.d(TAG, "requestLocationPermission onDenied");
                for (String permission : permissions) {
                    ByLog.w(TAG, "requestLocationPermission onDenied deniedPermission:" + permission);
                }
                boolean isShowLastTip = true;
                if (!mIsUserChecked) {
                    mIsUserChecked = true;
                    if (AndPermission.hasAlwaysDeniedPermission(BYPermissionRequestBaseActivity.this, permissions)) {
                        // 这些权限被用户永久拒绝。
                        showSettingDialog(permissions, 1);
                        isShowLastTip = false;
                    }
                }
                ByLog.d(TAG, "requestLocationPermission onDenied isShowLastTip:" + isShowLastTip);
                if (isShowLastTip) {
                    // 用AndPermission默认的提示语。
                    List<String> permissionNames = Permission.transformText(BYPermissionRequestBaseActivity.this, permissions);
                    MyToastUtils.showToast(getString(R.string.message_permission_alert_permission, TextUtils.join("\n", permissionNames)));
                    if (mBlePermissionListener != null) {
                        mBlePermissionListener.onBlePermissionDenied();
                    }
                }
            }
        }).start();
    }

    /**
     * Checks the Bluetooth switch. When it is enabled, this is the last step on Android 12+, and
     * before that it leads to the BLE permissions. When it is disabled on the first pass, the
     * system is asked to enable Bluetooth with code 10899; on a later pass denial is reported.
     */
    private void checkBleIsEnable() {
        ByLog.d(TAG, "checkBleIsEnable mIsUserChecked:" + mIsUserChecked);
        boolean isBleEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
        ByLog.d(TAG, "checkBleIsEnable isBleEnabled:" + isBleEnabled);
        if (isBleEnabled) {
            mIsUserChecked = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (null != mBlePermissionListener) {
                    mBlePermissionListener.onBlePermissionGranted();
                }
            } else {
                checkLowSdkBlePermission();
            }
        } else {
            if (!mIsUserChecked) {
                mIsUserChecked = true;
                // If the enable intent cannot start, a dialog offering the Bluetooth settings
                // screen is shown instead.
                try {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, 10899);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    showEnableBleDialog();
                }
            } else {
                MyToastUtils.showToast("请开启蓝牙权限！");
                if (mBlePermissionListener != null) {
                    mBlePermissionListener.onBlePermissionDenied();
                }
            }
        }
    }

    /**
     * Opens AndPermission's app settings screen; the return arrives as request code 1315 and is
     * routed by mPermissionType.
     */
    private void setPermission() {
        ByLog.d(TAG, "setPermission");
        AndPermission.with(this).runtime().setting().start(1315);
    }

    /**
     * Stores type before the dialog appears, since the 1315 return reads it to know which check to
     * retry. The settings button opens the screen; cancel reports Bluetooth denial.
     */
    public void showSettingDialog(List<String> permissions, int type) {
        mPermissionType = type;
        alertTwoButtonPopup(this, "申请权限", getString(R.string.message_permission_always_failed, TextUtils.join("\n", Permission.transformText(this, permissions))), "去设置", "取消", new ByOnClickListener() {
            @Override
            public void onClick(View v) {
                setPermission();
            }
        }, new ByOnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "showSettingDialog cancel");
                if (mBlePermissionListener != null) {
                    mBlePermissionListener.onBlePermissionDenied();
                }
            }
        });
    }

    /**
     * Fallback for when the system enable-Bluetooth intent cannot start. It opens Bluetooth
     * settings with the same code 10899, so checkBleIsEnable runs again on return.
     */
    public void showEnableBleDialog() {
        alertTwoButtonPopup(this, "申请蓝牙权限", "请开启【蓝牙】权限", "去设置", "取消", new ByOnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivityForResult(i, 10899);
                } catch (Exception exception) {
                    ByLog.d(TAG, "showEnableBleDialog " + exception.getMessage());
                    MyToastUtils.showToast("蓝牙权限申请异常！");
                    if (mBlePermissionListener != null) {
                        mBlePermissionListener.onBlePermissionDenied();
                    }
                }
            }
        }, new ByOnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBlePermissionListener != null) {
                    mBlePermissionListener.onBlePermissionDenied();
                }
            }
        });
    }

    /**
     * Not cancelable, so the user must pick a button; the app label is read at runtime to name the
     * app in the message. Settings opens privacy settings with code 10999; if that screen cannot
     * open, the activity is finished without a listener call.
     */
    public void showNearByLocationDialog() {
        ByLog.d(TAG, "showNearByLocationDialog");
        new AlertDialog.Builder(this).setCancelable(false).setTitle("申请【附近的设备】权限").setMessage("请到手机【设置】中【隐私】-【权限管理】-【" + getPackageManager().getApplicationLabel(getApplicationInfo()).toString() + "】开启【附近设备】权限").setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent i = new Intent(android.provider.Settings.ACTION_PRIVACY_SETTINGS);
                    startActivityForResult(i, 10999);
                } catch (Exception exception) {
                    Log.d(TAG, "checkPermission " + exception.getMessage());
                    BYPermissionRequestBaseActivity.this.finish();
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ByLog.d(TAG, "showSettingDialog cancel");
                if (mBlePermissionListener != null) {
                    mBlePermissionListener.onBlePermissionDenied();
                }
            }
        }).show();
    }

    /**
     * Camera chain. From Android 11 it first obtains all-files access through its settings screen
     * (code 10099), then requests the runtime permissions. Before Android 11 it only requests the
     * runtime permissions.
     */
    private void checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Log.d(TAG, "checkCameraPermission sdk >= 30");
            if (!Environment.isExternalStorageManager()) {
                Log.d(TAG, "checkCameraPermission ask MANAGE_EXTERNAL_STORAGE");
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    // The package URI targets this app's own toggle. If that screen cannot start,
                    // the general all-files list is tried next, and denial is reported only if
                    // both fail.
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 10099);
                } catch (Exception exception) {
                    Log.d(TAG, "checkCameraPermission " + exception.getMessage());
                    try {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        startActivityForResult(intent, 10099);
                    } catch (Exception exception1) {
                        Log.e(TAG, "checkCameraPermission " + exception1.getMessage());
                        MyToastUtils.showToast("申请权限异常！");
                        if (mCameraPermissionListener != null) {
                            mCameraPermissionListener.onCameraPermissionDenied();
                        }
                    }
                }
            } else {
                AndPermission.with(this)
                        .runtime()
                        .permission(Constants.OCR_ACCESS_PERMISSION_30)
                        .rationale(new Rationale<List<String>>() {
                            @Override
                            public void showRationale(Context context, List<String> data, RequestExecutor executor) {
                                // The rationale always repeats the request; permanent denial is
                                // handled in onDenied.
                                executor.execute();
                            }
                        })
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> permissions) {
                                ByLog.d(TAG, "checkCameraPermission onGranted >= 30");
                                if (mCameraPermissionListener != null) {
                                    mCameraPermissionListener.onCameraPermissionGranted();
                                }
                            }
                        })
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> permissions) {
                                ByLog.d(TAG, "checkCameraPermission sdk >= 30 onDenied");
                                // Permanent denial offers the settings screen, whose return with
                                // code 20330 re-checks the permissions; otherwise denial is
                                // reported at once.
                                boolean showIn = AndPermission.hasAlwaysDeniedPermission(BYPermissionRequestBaseActivity.this, permissions);
                                if (showIn) {
                                    showRequestCameraDialog(permissions, 20330);
                                } else {
                                    denyCameraPermissionAction();
                                }
                            }
                        })
                        .start();
            }
        } else {
            // Same flow with the pre-Android 11 permission set and return code 203.
            AndPermission.with(this)
                    .runtime()
                    .permission(Constants.OCR_ACCESS_PERMISSION)
                    .rationale(new Rationale<List<String>>() {
                        @Override
                        public void showRationale(Context context, List<String> data, RequestExecutor executor) {
                            executor.execute();
                        }
                    })
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            ByLog.d(TAG, "checkCameraPermission sdk < 30 onGranted");
                            if (mCameraPermissionListener != null) {
                                mCameraPermissionListener.onCameraPermissionGranted();
                            }
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            ByLog.d(TAG, "checkCameraPermission sdk < 30 onDenied");
                            boolean showIn = AndPermission.hasAlwaysDeniedPermission(BYPermissionRequestBaseActivity.this, permissions);
                            if (showIn) {
                                showRequestCameraDialog(permissions, 203);
                            } else {
                                denyCameraPermissionAction();
                            }
                        }
                    })
                    .start();
        }
    }

    /**
     * Common end of a refused camera chain: shows the toast, then calls the listener if one is
     * set.
     */
    private void denyCameraPermissionAction() {
        ByLog.d(TAG, "denyCameraPermissionAction");
        MyToastUtils.showToast("未获取摄像头权限，无法开启此功能！");
        if (mCameraPermissionListener != null) {
            mCameraPermissionListener.onCameraPermissionDenied();
        }
    }

    /**
     * Opens AndPermission's settings screen with the caller's code, so onActivityResult re-checks
     * the matching permission set; cancel ends the chain as refused.
     */
    public void showRequestCameraDialog(List<String> permissions, int requestCode) {
        alertTwoButtonPopup(this, "申请摄像头权限", getString(R.string.message_permission_always_failed, TextUtils.join("\n", Permission.transformText(this, permissions))), "去设置", "取消", new ByOnClickListener() {
            @Override
            public void onClick(View v) {
                AndPermission.with(BYPermissionRequestBaseActivity.this).runtime().setting().start(requestCode);
            }
        }, new ByOnClickListener() {
            @Override
            public void onClick(View v) {
                denyCameraPermissionAction();
            }
        });
    }
}
