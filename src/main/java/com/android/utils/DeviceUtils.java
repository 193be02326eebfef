/*
 * Small device and app lookups: the app's version name, a device identifier, and whether a network
 * connection is up.
 */
package com.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUtils {

    public static String getVersionName(Context context) {
        try {
            // Returns the versionName of this app's own package; an empty string comes back only
            // when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 设备号：有电话权限时取 IMEI，取不到（无权限或系统不再开放）时用 ANDROID_ID
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        String imei = null;
        // Any failure here, including a missing service or missing permission, is caught and
        // leaves imei null, so the fallback below runs.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty IMEI is treated like a missing one.
        if (imei == null || imei.length() == 0) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // The result is never null; "0" is returned when neither the IMEI nor ANDROID_ID is
        // available.
        return imei == null ? "0" : imei;
    }

    /**
     * True only when an active network exists and reports itself connected; a missing
     * ConnectivityManager counts as no network.
     */
    public static boolean isTrueNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
