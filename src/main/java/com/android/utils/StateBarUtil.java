/*
 * Sets up an Activity window's status bar in one of three ways: content drawn behind it with dark
 * icons, a transparent bar, or the bar hidden by fullscreen mode.
 */
package com.android.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StateBarUtil {

    //沉浸式状态栏：内容铺到状态栏下，状态栏透明、深色图标
    public static void setCommonUI(Activity activity) {
        // setSystemUiVisibility replaces the whole flag set, so whichever of this and
        // transparencyBar runs last decides whether LIGHT_STATUS_BAR is on.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    //透明状态栏
    public static void transparencyBar(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag has to be cleared and DRAWS_SYSTEM_BAR_BACKGROUNDS added, or
        // setStatusBarColor below has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    //全屏，隐藏状态栏
    public static void hideSystemStatusBar(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
