/*
 * Opens the category list screen with an id and title extra, checks the title view, waits for the
 * list to fill and compares its item titles, then taps the first item and inspects the intent the
 * screen started.
 */
package com.android.ui;

import static com.android.ralvarex.UiHelp.list;
import static com.android.ralvarex.UiHelp.tap;
import static com.android.ralvarex.UiHelp.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.ralvarex.AppTest;
import com.android.ralvarex.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

/** A category's own screen, as the home tiles open it. */
public class ListStoryTest extends AppTest {

    @Test
    public void showsTheCategorysTemplatesAndAnItemOpensTheDetail() throws Exception {
        // The id 26 comes back in the detail intent as the string "26" under cate_id, even though
        // it is put here as an int.
        Intent open = new Intent().putExtra("id", 26).putExtra("title", "GIF动图");
        ListStoryActivity screen = Robolectric.buildActivity(ListStoryActivity.class, open).setup().get();
        assertEquals("GIF动图", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // The list is empty right after setup, so its items are read only after waitUntil sees at
        // least one child.
        waitUntil(() -> list(screen.findViewById(R.id.list_story_container)).getChildCount() > 0);
        RecyclerView items = list(screen.findViewById(R.id.list_story_container));
        assertEquals(Collections.singletonList("点赞动图（GIF动图）"), texts(items, R.id.title));

        tap(items.getChildAt(0));
        // Robolectric records the intent the tap started; ids holds only 3401, which matches the
        // list's single item.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(TemplatePageStyleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3401, detail.getIntExtra("id", 0));
        assertEquals("26", detail.getStringExtra("cate_id"));
        assertEquals(Collections.singletonList(3401), detail.getIntegerArrayListExtra("ids"));
    }
}
