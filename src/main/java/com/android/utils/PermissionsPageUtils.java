/*
 * Opens the system settings details page for the host app, where the user can change its
 * permissions, using the Activity given at construction.
 */
package com.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionsPageUtils {
    private final Activity activity;

    public PermissionsPageUtils(Activity activity) {
        this.activity = activity;
    }

    //跳转到本应用的设置页（权限在这里打开）
    public void jumpPermissionPage() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
