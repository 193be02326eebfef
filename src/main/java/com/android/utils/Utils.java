/*
 * Returns true only when READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE are both granted; if
 * either one is denied the result is false.
 */
package com.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class Utils {

    //是否已有读写存储权限（只检查，不申请）
    public static boolean checkStoragePermissions(Activity activity) {
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
