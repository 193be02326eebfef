/*
 * Checks template search. A keyword sent with the keyboard's search action fills the list, and
 * tapping an item opens the detail screen with that template's id. An empty keyword changes
 * nothing and starts no screen. A keyword with no match shows the hint over an empty list. tap,
 * texts and networkIdle come from UiHelp.
 */
package com.android.ui;

import static com.android.ralvarex.UiHelp.networkIdle;
import static com.android.ralvarex.UiHelp.tap;
import static com.android.ralvarex.UiHelp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.android.ralvarex.AppTest;
import com.android.ralvarex.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Template search: matches, an item opens the detail, an empty keyword, no match. */
public class SearchTest extends AppTest {

    @Test
    public void aKeywordShowsTheMatchingTemplatesAndAnItemOpensTheDetail() throws Exception {
        TemplateSearchActivity search = Robolectric.buildActivity(TemplateSearchActivity.class).setup().get();
        EditText keyword = search.findViewById(R.id.editSearchView);
        RecyclerView found = search.findViewById(R.id.recyclerView);
        keyword.setText("生日");
        // Sends the search action as the keyboard's search key would.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The results arrive asynchronously, so the test waits until the adapter holds items.
        waitUntil(() -> found.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("生日快乐"), texts(found, R.id.title));
        assertEquals(View.GONE, search.findViewById(R.id.tishi_text).getVisibility());

        tap(found.getChildAt(0));
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(TemplatePageStyleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3002, detail.getIntExtra("id", 0));
        // The detail screen gets the tapped id and an ids list holding only the matches, here the
        // single template 3002.
        assertEquals(Arrays.asList(3002), detail.getIntegerArrayListExtra("ids"));
    }

    @Test
    public void anEmptyKeywordDoesNothingAndNoMatchShowsTheHint() throws Exception {
        TemplateSearchActivity search = Robolectric.buildActivity(TemplateSearchActivity.class).setup().get();
        EditText keyword = search.findViewById(R.id.editSearchView);
        View hint = search.findViewById(R.id.tishi_text);
        // The hint's starting visibility is recorded because the test requires only that an empty
        // search leaves it unchanged.
        int hintAtStart = hint.getVisibility();
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Tapping cancel_search also runs the search; the second half of the test relies on it to
        // search with a keyword.
        tap(search.findViewById(R.id.cancel_search));
        // Waits for any request either action may have sent, before anything is checked.
        networkIdle();
        assertEquals(hintAtStart, hint.getVisibility());   // an empty search would answer nothing and show the hint
        assertNull(shadowOf(search).getNextStartedActivity());

        keyword.setText("没有这个模板");
        tap(search.findViewById(R.id.cancel_search));
        networkIdle();
        assertEquals(View.VISIBLE, hint.getVisibility());
        // No match leaves the list empty while the hint shows.
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
