/*
 * Shows a page given by the url extra in a WebView, with a header title and a back button. The
 * title extra is shown if present; otherwise the page's own title fills in once it loads. Back
 * walks the WebView's history before closing the screen, and the WebView is destroyed with the
 * activity.
 */
package com.android.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.ralvarex.R;

/**
 * 网页页面（协议、说明等）：extras url、title；没有 title 时显示网页标题
 */
public class WebViewActivity extends AppCompatActivity {

    protected WebView webView;
    protected TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        title = findViewById(R.id.title);
        webView = findViewById(R.id.webview);
        // Kept final so the chrome client below can read it; a non-empty title extra is never
        // overwritten by the page title.
        final String titleText = getIntent().getStringExtra("title");
        title.setText(titleText);
        // JavaScript and DOM storage are on for pages that rely on them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (TextUtils.isEmpty(titleText)) title.setText(pageTitle);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        String url = getIntent().getStringExtra("url");
        // With no url extra nothing loads, and the screen shows only the header.
        if (url != null) webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back steps through page history first and closes the activity only from the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy finishes tearing down the activity.
        webView.destroy();
        super.onDestroy();
    }
}
