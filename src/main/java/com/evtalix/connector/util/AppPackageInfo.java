/*
 * Reads this app's own package info into a static field and writes its package name and version
 * name to the debug log; when the lookup throws, the trace is printed and the field keeps its
 * earlier value.
 */
package com.evtalix.connector.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppPackageInfo {
    private static PackageInfo packageInfo;

    public static void init(Context context) {
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            H5GameLog.showLogI("AppPackageInfo -> " + packageInfo.packageName + " " + packageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
