/*
 * Reads versionName from the PackageManager entry of the calling app's own package, and gives an
 * empty string when that lookup throws NameNotFoundException.
 */
package com.by.smart.appkit.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed app's own version.
 */
public class APKVersionCodeUtils {

    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
