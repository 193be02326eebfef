/*
 * Makes a stretch of text tappable: a click opens WebViewActivity with the url and a title in the
 * "url" and "title" extras, and the span is drawn in a fixed color without an underline. The
 * public constructor uses the privacy-policy title, and subclasses pass another title through the
 * protected constructor.
 */
package com.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 隐私弹窗中《隐私政策》的链接：点击后用 WebViewActivity 打开 url
 */
public class CustomUrlSpan extends ClickableSpan {

    private final Context context;
    private final String url;
    private final String title;

    public CustomUrlSpan(Context context, String url) {
        this(context, url, "隐私政策");
    }

    protected CustomUrlSpan(Context context, String url, String title) {
        this.context = context;
        this.url = url;
        this.title = title;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.parseColor("#FF3D54"));
        // Overrides the default link look entirely, so the span shows no underline even though it
        // is clickable.
        ds.setUnderlineText(false);
    }
}
