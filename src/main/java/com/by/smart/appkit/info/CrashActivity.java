/*
 * Shows a crash screen and writes a crash report to external storage. onCreate reads the device
 * info map, the error text and the target directory from the intent extras, then after 100 ms the
 * handler runs checkPermission. That method saves the file when storage access is available and
 * otherwise finishes all activities. On Android 11 and later it checks all-files access directly;
 * on older versions it asks for the runtime permissions through AndPermission and saves in the
 * granted callback. crashClick finishes every activity and kills the process.
 */
package com.by.smart.appkit.info;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.View;

import com.by.smart.appkit.CommonModule.BYBaseActivity;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.SerializableConcurrentHashMap;
import com.by.smart.appkit.constants.Constants;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.CrashHandler;
import com.by.smart.appkit.utils.RuntimeRationale;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CrashActivity extends BYBaseActivity {

    static final String TAG = "CrashActivity";

    private enum handler_key {
        CHECK_FILE_WRITE_PERMISSION,
        MAX
    }

    String dirPath;
    String eInfo;
    /**
     * Names files CrashLog-yyyy-MM-dd-HH-mm-ss.log, so two saves in the same second get the same
     * name and the second write replaces the first.
     */
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    /**
     * Replaced in onCreate by the map from the intent; its entries are written before eInfo in the
     * report.
     */
    private ConcurrentHashMap<String, String> pInfo = new ConcurrentHashMap<>();

    /**
     * Only the Android 11 and later branch decides immediately; the older branch returns at once
     * and the save or shutdown happens later in the permission callbacks. When access is missing
     * or denied, no file is written and all activities are finished.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ByLog.d(TAG, "checkPermission sdk >= 30");
            if (Environment.isExternalStorageManager()) {
                saveCrashInfo2File();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                AppManager.getAppManager().finishAllActivity();
            }
        } else {
            AndPermission.with(this).runtime().permission(Constants.WRITE_READ_EXTERNAL_PERMISSION)
                    .rationale(new RuntimeRationale())
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            ByLog.d(TAG, "onGranted ");
                            saveCrashInfo2File();
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            ByLog.d(TAG, "onDenied");
                            AppManager.getAppManager().finishAllActivity();
                        }
                    })
                    .start();
        }
    }

    /**
     * Builds the report as CrashHandler's formatted device info followed by the exception text and
     * writes it to dirPath in a single write. Returns the file name, or null when storage is not
     * mounted or the write fails; the callers here ignore the return value.
     */
    private String saveCrashInfo2File() {
        ByLog.d(TAG, "saveCrashInfo2File");
        StringBuffer mSb;
        mSb = CrashHandler.getInfosStr(pInfo);
        mSb.append(eInfo);
        String mFileName = "CrashLog-" + formatter.format(new Date()) + ".log";

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File mDirectory = new File(dirPath);
                ByLog.v(TAG, mDirectory.toString());
                // The result of mkdirs is not checked; if the directory still does not exist, the
                // stream constructor throws FileNotFoundException and the method returns null.
                if (!mDirectory.exists()) {
                    mDirectory.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(mDirectory + File.separator + mFileName);
                try {
                    // getBytes uses the platform default charset, and the finally block closes the
                    // stream even when the write throws.
                    fos.write(mSb.toString().getBytes());
                } finally {
                    fos.close();
                }
                ByLog.d(TAG, "mFileName = " + mFileName);
                ByLog.d(TAG, "mDirectory = " + mDirectory);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return mFileName;
        } else
            return null;
    }

    /**
     * Takes a View so it can be wired as a click handler; finishing all activities first and then
     * killing this process stops the app entirely.
     */
    public void crashClick(View view) {
        AppManager.getAppManager().finishAllActivity();
        Process.killProcess(Process.myPid());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash);
        setActionBar(true, true, "异常");
        if (null != getIntent()) {
            Bundle mBundle = getIntent().getExtras();
            // The extras must contain mapPInfo as a SerializableConcurrentHashMap; its map
            // replaces the empty pInfo created with the field.
            pInfo = ((SerializableConcurrentHashMap) mBundle.get("mapPInfo")).getMap();
            eInfo = mBundle.getString("eInfo");
            dirPath = mBundle.getString("dirPath");
        }
        // The storage check is posted 100 ms later through the handler, so it runs after onCreate
        // has returned.
        baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_FILE_WRITE_PERMISSION.ordinal(), 100);
    }

    private final MyHandler baseHandler = new MyHandler(this);

    /**
     * Static, with only a weak reference to the activity, so a pending check does not keep a
     * destroyed activity alive; messages that arrive after it is collected are ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CrashActivity> mActivity;

        private MyHandler(CrashActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final CrashActivity activity = mActivity.get();
            if (activity == null) return;
            //noinspection EnumSwitchStatementWhichMissesCases
            switch (handler_key.values()[msg.what]) {
                case CHECK_FILE_WRITE_PERMISSION:
                    activity.checkPermission();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pInfo != null)
            pInfo.clear();
        // Drops any still-queued permission check so it cannot run after the activity is
        // destroyed.
        baseHandler.removeCallbacksAndMessages(null);
    }
}
