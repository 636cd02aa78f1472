/*
 * Application subclass that sets up process-wide services at startup. It stores itself in a static
 * context, creates the MessageCenter singleton, and initialises GreenDao, MMKV, Bugly crash
 * reporting, a local crash handler and the toast helper. handleTokenExpired reads that static
 * context, so it works only after onCreate has run. It clears the saved token and opens the login
 * screen in a new task.
 */
package com.by.smart.appkit;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.by.smart.appkit.greendao.GreenDaoManager;
import com.by.smart.appkit.userModule.BYUserLoginActivity;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.CrashHandler;
import com.by.smart.appkit.utils.FileHelper;
import com.hjq.toast.Toaster;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class BYApplication extends Application {
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because initCrashHandler and handleTokenExpired both read mContext.
        mContext = this;
        MessageCenter.getInstance(this);
        GreenDaoManager.initGreenDao();
        MMKV.initialize(this);
        ByLog.BYLOG_WRITE_TO_FILE = false;
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        initCrashHandler();
        // Runs only on API 26 (O) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            closeAndroidPDialog();
        }
        Toaster.init(this);
    }

    /**
     * Both steps reach hidden framework members through reflection. Each one catches its own
     * exceptions, so a missing class, method or field does not stop startup.
     */
    private void closeAndroidPDialog() {
        try {
            Class.forName("android.content.pm.PackageParser$Package").getDeclaredConstructor(new Class[]{String.class})
                    .setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread", new Class[0]);
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver. The object
            // it returns is the one whose field is set below.
            Object activityThread = declaredMethod.invoke(null, new Object[0]);
            Field declaredField = cls.getDeclaredField("mHiddenApiWarningShown");
            declaredField.setAccessible(true);
            declaredField.setBoolean(activityThread, true);
        } catch (Exception e) {
        }
    }

    private void initCrashHandler() {
        ByLog.d("BYApplication", "initCrashHandler");
        // Builds a report map from the crash info maps, looked up by fixed string keys. The nested
        // build, system and secure maps are flattened to strings with CrashHandler.getInfosStr.
        CrashHandler.CrashUploader uploader = new CrashHandler.CrashUploader() {
            @Override
            public void uploadCrashMessage(ConcurrentHashMap<String, Object> crashInfos) {
                ConcurrentHashMap packageInfos = (ConcurrentHashMap) crashInfos.get("PACKAGE_INFOS_MAP");
                HashMap report = new HashMap();
                report.put("versionName", (String) packageInfos.get("versionName"));
                report.put("versionCode", (String) packageInfos.get("versionCode"));
                report.put("exceptionInfo", (String) crashInfos.get("EXCEPETION_INFOS_STRING"));
                report.put("memoryInfo", (String) crashInfos.get("MEMORY_INFOS_STRING"));
                report.put("buildInfo", CrashHandler.getInfosStr((ConcurrentHashMap) crashInfos.get("BUILD_INFOS_MAP")).toString());
                report.put("systemInfo", CrashHandler.getInfosStr((ConcurrentHashMap) crashInfos.get("SYSTEM_INFOS_MAP")).toString());
                report.put("secureInfo", CrashHandler.getInfosStr((ConcurrentHashMap) crashInfos.get("SECURE_INFOS_MAP")).toString());
            }
        };
        // The root path is joined to "crashlog" with no separator added.
        CrashHandler.getInstance(FileHelper.getRootFilePath() + "crashlog").init(mContext, uploader);
    }

    public static void handleTokenExpired() {
        ByLog.d("BYApplication", "handleTokenExpired");
        // commit() writes synchronously, so the emptied token is stored before the login screen
        // starts.
        mContext.getSharedPreferences("BYSmart", Context.MODE_PRIVATE).edit().putString("UserToken", "").commit();
        AppManager.getAppManager();
        // An open login activity is finished first, so the new one does not sit on top of an old
        // one.
        if (AppManager.getActivity(BYUserLoginActivity.class) != null) {
            AppManager.getAppManager().finishActivity(BYUserLoginActivity.class);
        }
        Intent intent = new Intent(mContext, BYUserLoginActivity.class);
        // NEW_TASK is required here because mContext is the Application, not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
