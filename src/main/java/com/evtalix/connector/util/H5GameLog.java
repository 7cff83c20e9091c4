/*
 * Debug-only logging under one tag: each method forwards to android.util.Log or shows a short
 * toast only while the static flag is set, so setDebug must run before the calls it should affect.
 */
package com.evtalix.connector.util;

import android.content.Context;
import android.util.Log;

/**
 * 游戏壳日志，setDebug(1) 打开
 */
public class H5GameLog {
    private static final String TAG = "H5GameLog";
    /**
     * Set by setDebug: 1 turns it on, and any other value, such as 0 or 2, turns it off.
     */
    private static boolean isDebug = false;

    public static void setDebug(int debug) {
        isDebug = debug == 1;
    }

    public static void showLogD(String msg) {
        if (isDebug) Log.d(TAG, msg);
    }

    public static void showLogI(String msg) {
        if (isDebug) Log.i(TAG, msg);
    }

    public static void showLogW(String msg) {
        if (isDebug) Log.w(TAG, msg);
    }

    public static void showLogE(String msg) {
        if (isDebug) Log.e(TAG, msg);
    }

    public static void Toast(Context context, String msg) {
        if (isDebug) android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
    }
}
