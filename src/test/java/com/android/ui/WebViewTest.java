/*
 * Launches MainActivity so its privacy dialog appears. For each agreement link in the dialog's
 * text, it finds the link's clickable span and clicks it. It then opens the started
 * WebViewActivity to check its title and the asset URL its WebView loaded.
 */
package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.ralvarex.AppTest;
import com.android.ralvarex.MainActivity;
import com.android.ralvarex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The agreements linked from the privacy dialog open in WebViewActivity under their titles. */
public class WebViewTest extends AppTest {

    @Test
    public void thePrivacyDialogsAgreementsOpenUnderTheirTitles() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView summary = ShadowDialog.getLatestDialog().findViewById(R.id.centertextview);
        open(main, summary, "《用户协议》", "用户协议", "file:///android_asset/registerAgreement.html");
        open(main, summary, "《隐私政策》", "隐私政策", "file:///android_asset/privacyagreement.html");
    }

    private static void open(MainActivity main, TextView summary, String link, String title, String url) {
        Spanned text = (Spanned) summary.getText();
        // The span is searched over exactly the link's characters, located by the link's first
        // occurrence in the text.
        int at = text.toString().indexOf(link);
        ClickableSpan[] spans = text.getSpans(at, at + link.length(), ClickableSpan.class);
        assertEquals(1, spans.length);                                   // the link's span covers the link
        assertEquals(at, text.getSpanStart(spans[0]));
        assertEquals(at + link.length(), text.getSpanEnd(spans[0]));

        // The span's onClick is called directly instead of through a touch. Robolectric only
        // records the started intent, so that intent is built into a real activity here.
        spans[0].onClick(summary);
        Intent intent = shadowOf(main).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(title, ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
