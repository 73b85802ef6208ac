/*
 * Reads the app's version name and label from the package manager, and logs the package and
 * version at start.
 */
package com.tornerel.ads.core.internal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.tornerel.ads.core.api.utils.LogUtil;

public class AppUtil {
    private static final String TAG = "AppUtil";

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Any failure, such as the package not being found, yields "" instead of an exception.
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        // loadLabel returns a CharSequence, which String.valueOf turns into a String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * Logs the app the SDK runs in.
     */
    public static void init(Context context) {
        LogUtil.d(TAG, "App: " + context.getPackageName() + ", version " + getAppVersion(context));
    }
}
