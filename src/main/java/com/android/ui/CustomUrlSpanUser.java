/*
 * Keeps CustomUrlSpan's click and style, changing only the title sent to the web page.
 */
package com.android.ui;

import android.content.Context;

/**
 * 隐私弹窗中《用户协议》的链接
 */
public class CustomUrlSpanUser extends CustomUrlSpan {
    public CustomUrlSpanUser(Context context, String url) {
        super(context, url, "用户协议");
    }
}
