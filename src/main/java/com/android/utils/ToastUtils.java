/*
 * Shows short toasts, with two fixed messages for failed requests and for bad response data.
 */
package com.android.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String msg) {
        // Using the application context keeps the toast from holding the caller's Activity.
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    //请求失败
    public static void showErrorToast(Context context) {
        showToast(context, "网络好像出问题了！");
    }

    //返回数据解析异常
    public static void showExceptionToast(Context context) {
        showToast(context, "数据异常，请稍后再试");
    }
}
