package com.android.ui;

/**
 * 首页 banner 打开的网页（extra url），标题取网页标题
 */
public class WebDetailActivity extends WebViewActivity {
}
