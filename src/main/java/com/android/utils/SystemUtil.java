/*
 * Reads the screen size in pixels from the context's display metrics, and the device model, brand
 * and OS release string from Build.
 */
package com.android.utils;

import android.content.Context;
import android.os.Build;

public class SystemUtil {

    public static int getScreenWidth(Context context) {
        // Follows the context's current configuration, so width and height swap when the screen
        // rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    //手机型号
    public static String getSystemModel() {
        return Build.MODEL;
    }

    //系统版本号
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    //手机品牌
    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
