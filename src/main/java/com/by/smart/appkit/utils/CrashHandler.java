/*
 * Installs one process-wide handler for uncaught exceptions. getInstance creates the singleton,
 * and init must run before any crash because it stores the Context the collectors use and keeps
 * the earlier default handler. On a crash, collectInfos fills a map keyed by the constants below,
 * the map goes to the uploader, and the package part and trace are passed on to the crash screen.
 * If any of that throws, the earlier handler gets the original exception instead.
 */
package com.by.smart.appkit.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.by.smart.appkit.bean.SerializableConcurrentHashMap;
import com.by.smart.appkit.info.CrashActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Catches uncaught exceptions: collects package, build, system, secure and memory facts with the
 * stack trace, hands them to the CrashUploader, then opens CrashActivity with the package facts
 * (mapPInfo), the stack trace (eInfo) and the crash folder (dirPath); that screen writes the log
 * file and ends the process when the user leaves it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";

    /**
     * Keys of the crash map: keys ending in MAP hold ConcurrentHashMap<String, String> values, and
     * keys ending in STRING hold plain strings.
     */
    public static final String PACKAGE_INFOS_MAP = "PACKAGE_INFOS_MAP";
    public static final String BUILD_INFOS_MAP = "BUILD_INFOS_MAP";
    public static final String SYSTEM_INFOS_MAP = "SYSTEM_INFOS_MAP";
    public static final String SECURE_INFOS_MAP = "SECURE_INFOS_MAP";
    public static final String MEMORY_INFOS_STRING = "MEMORY_INFOS_STRING";
    public static final String EXCEPETION_INFOS_STRING = "EXCEPETION_INFOS_STRING";

    /** Receives the collected facts of one crash. */
    public interface CrashUploader {
        void uploadCrashMessage(ConcurrentHashMap<String, Object> crashInfos);
    }

    /**
     * Only the first getInstance call's crashDir is kept; later arguments are ignored.
     */
    private static CrashHandler sInstance;

    private final String mCrashDir;
    private Context mContext;
    private CrashUploader mUploader;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler(String crashDir) {
        this.mCrashDir = crashDir;
    }

    /**
     * synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized CrashHandler getInstance(String crashDir) {
        if (sInstance == null) {
            sInstance = new CrashHandler(crashDir);
        }
        return sInstance;
    }

    public void init(Context context, CrashUploader uploader) {
        this.mContext = context;
        this.mUploader = uploader;
        // Saved before replacing it, so a failed crash report can still fall back to the earlier
        // handler.
        this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // On success the earlier handler is not called. Only a Throwable from collecting,
        // uploading or starting the screen hands the original exception to it.
        try {
            ConcurrentHashMap<String, Object> infos = collectInfos(ex);
            // The uploader is optional; with null, collection and the crash screen still run.
            if (mUploader != null) {
                mUploader.uploadCrashMessage(infos);
            }
            showCrashActivity(infos);
        } catch (Throwable t) {
            ByLog.e(TAG, "uncaughtException collect failed: " + t);
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, ex);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void showCrashActivity(ConcurrentHashMap<String, Object> infos) {
        SerializableConcurrentHashMap<String, String> pInfo = new SerializableConcurrentHashMap<>();
        // Unchecked cast of an Object value; packageInfos always stores a
        // ConcurrentHashMap<String, String> under this key.
        pInfo.setMap((ConcurrentHashMap<String, String>) infos.get(PACKAGE_INFOS_MAP));
        Intent intent = new Intent(mContext, CrashActivity.class);
        // Needed because mContext need not be an Activity, and starting an activity from any other
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("mapPInfo", pInfo);
        intent.putExtra("eInfo", (String) infos.get(EXCEPETION_INFOS_STRING));
        intent.putExtra("dirPath", mCrashDir);
        mContext.startActivity(intent);
    }

    /** One "key = value" line for each entry of the map. */
    public static StringBuffer getInfosStr(ConcurrentHashMap<String, String> infos) {
        // A null map gives an empty buffer; line order follows the map's iteration order, not
        // insertion order.
        StringBuffer sb = new StringBuffer();
        if (infos == null) {
            return sb;
        }
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            sb.append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
        }
        return sb;
    }

    private ConcurrentHashMap<String, Object> collectInfos(Throwable ex) {
        ConcurrentHashMap<String, Object> infos = new ConcurrentHashMap<>();
        infos.put(PACKAGE_INFOS_MAP, packageInfos());
        infos.put(BUILD_INFOS_MAP, fieldInfos(Build.class));
        infos.put(SYSTEM_INFOS_MAP, fieldInfos(Build.VERSION.class));
        infos.put(SECURE_INFOS_MAP, secureInfos());
        infos.put(MEMORY_INFOS_STRING, memoryInfos());
        infos.put(EXCEPETION_INFOS_STRING, exceptionInfos(ex));
        return infos;
    }

    private ConcurrentHashMap<String, String> packageInfos() {
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // ConcurrentHashMap rejects null values, so a missing versionName is stored as the
            // text "null".
            map.put("versionName", pi.versionName == null ? "null" : pi.versionName);
            map.put("versionCode", String.valueOf(pi.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup still records both keys, with empty strings.
            map.put("versionName", "");
            map.put("versionCode", "");
        }
        return map;
    }

    private static ConcurrentHashMap<String, String> fieldInfos(Class<?> cls) {
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
        // Only static fields are read, since field.get(null) needs no instance; e.g. Build.MODEL
        // and Build.VERSION.SDK_INT.
        for (Field field : cls.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(null);
                // Null values are skipped because ConcurrentHashMap refuses them. String[] fields
                // are printed element by element as "[a, b]" instead of as an array identity
                // string.
                if (value != null) {
                    map.put(field.getName(), value instanceof String[]
                            ? java.util.Arrays.toString((String[]) value) : String.valueOf(value));
                }
            } catch (Exception ignored) {
            }
        }
        return map;
    }

    private ConcurrentHashMap<String, String> secureInfos() {
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
        // Only these two secure settings are read; a failure or null value simply leaves its key
        // out.
        String[] names = {Settings.Secure.ANDROID_ID, Settings.Secure.DEFAULT_INPUT_METHOD};
        for (String name : names) {
            try {
                String value = Settings.Secure.getString(mContext.getContentResolver(), name);
                if (value != null) {
                    map.put(name, value);
                }
            } catch (Exception ignored) {
            }
        }
        return map;
    }

    private String memoryInfos() {
        StringBuilder sb = new StringBuilder();
        Runtime rt = Runtime.getRuntime();
        // Runtime figures describe this process's heap, in bytes; availMem and lowMemory below
        // describe the whole device.
        sb.append("maxMemory = ").append(rt.maxMemory()).append('\n');
        sb.append("totalMemory = ").append(rt.totalMemory()).append('\n');
        sb.append("freeMemory = ").append(rt.freeMemory()).append('\n');
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // getSystemService can return null; the Runtime lines are still kept then.
        if (am != null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            sb.append("availMem = ").append(mi.availMem).append('\n');
            sb.append("lowMemory = ").append(mi.lowMemory).append('\n');
        }
        return sb.toString();
    }

    private static String exceptionInfos(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // printStackTrace writes the full trace including causes; closing the PrintWriter flushes
        // it into writer.
        ex.printStackTrace(printWriter);
        printWriter.close();
        return writer.toString();
    }
}
