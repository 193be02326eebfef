package com.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class MarketUtils {

    /**
     * 打开应用市场的应用详情页
     * @param appPkg    应用包名
     * @param marketPkg 指定的应用市场包名，空则由系统选择
     * @return 没有能打开的市场时为 false
     */
    public static boolean launchAppDetail(String appPkg, String marketPkg, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            // Checking resolution first turns a missing store into a false result instead of an
            // ActivityNotFoundException.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return false;
            }
            if (context instanceof Activity) {
                // 由 TaskActivity 的 onActivityResult(102) 记下评论任务（新任务栈会立刻返回结果，故不加 NEW_TASK）
                ((Activity) context).startActivityForResult(intent, 102);
            } else {
                // A context that is not an Activity has no task to start into, so the intent needs
                // NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
