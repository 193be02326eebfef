/*
 * Opens WXPayEntryActivity with type 1 for the logged-in seed user, the way the profile screen
 * does. BoundScreensTest.assertBound checks its bound fields, the test waits for both tabs, and
 * the back control must finish the activity.
 */
package com.android.ralvarex.wxapi;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.android.ralvarex.AppTest;
import com.android.ralvarex.R;
import com.android.ui.BoundScreensTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The store, opened for VIP as the profile screen opens it: bound fields, and back through its binding. */
public class WXPayEntryActivityBindingTest extends AppTest {

    @Test
    public void opensBoundAndBackCloses() throws Exception {
        BoundScreensTest.logIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtra("type", 1);
        WXPayEntryActivity store = Robolectric.buildActivity(WXPayEntryActivity.class, open).setup().get();
        BoundScreensTest.assertBound(store);
        // Two tabs mean the store has finished building its pager. Idling the main looper then
        // runs any remaining posts before back is tapped.
        waitUntil(() -> store.tab.getTabCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        store.findViewById(R.id.back).performClick();
        assertTrue(store.isFinishing());
    }
}
