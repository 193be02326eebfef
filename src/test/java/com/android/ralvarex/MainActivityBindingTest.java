/*
 * Starts MainActivity and works through the latest dialog it shows: each of the two clickable
 * labels in its centre text must start WebViewActivity with its title and asset URL, and the
 * confirm button must close it. Then the home screen's bound fields are checked through
 * BoundScreensTest, the person button must start PersonalInfoActivity, and the GIF tile's list
 * screen, built from the intent MainActivity started, must show its title and come to hold one
 * item.
 */
package com.android.ralvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.ui.BoundScreensTest;
import com.android.ui.ListStoryActivity;
import com.android.ui.PersonalInfoActivity;
import com.android.ui.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The home screen: its privacy dialog's two links, its bound fields, and clicks through its binding. */
public class MainActivityBindingTest extends AppTest {

    @Test
    public void opensBoundAndItsLinksAndClicksWork() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        TextView text = privacy.findViewById(R.id.centertextview);
        Spanned span = (Spanned) text.getText();
        String[][] links = {{"《用户协议》", "用户协议", "file:///android_asset/registerAgreement.html"},
                {"《隐私政策》", "隐私政策", "file:///android_asset/privacyagreement.html"}};
        for (String[] link : links) {
            // One past the label's first character puts the query point inside the label, away
            // from the boundary it shares with the text before it; if the label were missing,
            // indexOf gives -1 and the query lands at offset 0.
            int at = span.toString().indexOf(link[0]) + 1;
            ClickableSpan[] spans = span.getSpans(at, at, ClickableSpan.class);
            assertEquals(1, spans.length);
            spans[0].onClick(text);
            Intent web = shadowOf(main).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(link[1], web.getStringExtra("title"));
            assertEquals(link[2], web.getStringExtra("url"));
        }
        privacy.findViewById(R.id.confirm).performClick();
        assertFalse(privacy.isShowing());

        BoundScreensTest.assertBound(main);
        // Idling the main looper between clicks, as tap does, lets queued work run so the next
        // click is handled.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.person).performClick();
        assertEquals(PersonalInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();

        // the GIF tile: its category under its title
        main.findViewById(R.id.showCodeViewImage2).performClick();
        // Robolectric only records the started intent; the list screen is built here from that
        // intent so it gets the same extras.
        ListStoryActivity gifs = Robolectric.buildActivity(ListStoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("GIF动图", ((TextView) gifs.findViewById(R.id.title)).getText().toString());
        RecyclerView list = gifs.findViewById(R.id.list_story_container).findViewById(R.id.storyRecycle);
        // The list is filled asynchronously, so the test polls until the adapter is set and holds
        // exactly one item.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1); // the seed's one GIF template
    }
}
