/*
 * Converts dp to pixels and builds two untitled dialogs on a transparent window that stay open on
 * outside touches: a spinner and a horizontal download bar. The download dialog's text and bar are
 * held in static weak references, so setProgress updates whichever progress dialog was made last
 * and does nothing once its views are gone.
 */
package com.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class UIUtils {
    //最近一次创建的下载进度框里的文字和进度条，setProgress 更新它们
    private static WeakReference<TextView> progressText;
    private static WeakReference<ProgressBar> progressBar;

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the int cast rounds to nearest: 5 dp at density 2.75 is 13.75, plus
        // 0.5 is 14.25, cast to 14.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int Dp2Px(Context context, int dp) {
        return dipToPx(context, dp);
    }

    //加载中
    public static Dialog initDialog(Context context) {
        LinearLayout layout = new LinearLayout(context);
        int padding = dipToPx(context, 20);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        return makeDialog(context, layout);
    }

    //下载进度
    public static Dialog initProgrssDialog(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = dipToPx(context, 20);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xCC000000);
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A max of 100 lets the progress value read directly as the percent that setProgress also
        // writes into the text.
        bar.setMax(100);
        layout.addView(bar, new LinearLayout.LayoutParams(dipToPx(context, 160), LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        layout.addView(text);
        // A newer call replaces both references, so only one download dialog is tracked at a time.
        progressText = new WeakReference<>(text);
        progressBar = new WeakReference<>(bar);
        // The text shows 0% at once instead of starting empty.
        setProgress(0);
        return makeDialog(context, layout);
    }

    /**
     * Expects a percent from 0 to 100 to match the bar's max, and must be called on the UI thread
     * because it changes views.
     */
    public static void setProgress(int progress) {
        TextView text = progressText == null ? null : progressText.get();
        ProgressBar bar = progressBar == null ? null : progressBar.get();
        if (text != null) {
            text.setText("下载中 " + progress + "%");
        }
        if (bar != null) {
            bar.setProgress(progress);
        }
    }

    private static Dialog makeDialog(Context context, LinearLayout layout) {
        Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, or Dialog throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // With a transparent window background, only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
