/*
 * Tests the favourites screen. A template liked on its detail page joins the list, and tapping a
 * row opens that template's detail with every listed id. Manage mode selects, deletes and clears
 * items. Login state is written straight into preferences. open waits for both the adapter count
 * and the laid-out rows, and each tap waits once after clicking.
 */
package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.ralvarex.AppTest;
import com.android.ralvarex.R;
import com.android.utils.PreferencesMgr;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MyCollectActivity: the user's favourites from collectlist; 管理, 删除(n) and 清空 through collectdel. */
public class MyCollectTest extends AppTest {

    /** The logged-in state LoginActivity leaves. */
    static void logIn(int uid, String token) {
        // Token, uid and the login flag are the three values this test sets to count as logged in.
        PreferencesMgr.setString("token", token);
        PreferencesMgr.setInt("uid", uid);
        PreferencesMgr.setBoolean("isLogin", true);
    }

    private static MyCollectActivity open(int count) throws Exception {
        MyCollectActivity a = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Waits for the adapter count and the laid-out children to agree, so titles reads every
        // row.
        waitUntil(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return a;
    }

    /**
     * Reads only the rows laid out as children.
     */
    private static List<String> titles(MyCollectActivity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    private static void tapItem(MyCollectActivity a, int i) throws Exception {
        ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(i).performClick();
        // The same empty wait after the click that tap takes.
        waitUntil(() -> true);
    }

    private static void tap(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        waitUntil(() -> true); // lets ButterKnife's debounce reset
    }

    @Test
    public void collectedOnTheDetailPageIsListedAndOpensItsDetail() throws Exception {
        logIn(10001, "seed-token-10001");
        // Gives any media a 5000 ms duration, so the detail page's preview can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0)); // the preview video
        // The detail page opens on 3002, with a list holding only that id.
        Intent detail = new Intent().putExtra("id", 3002).putIntegerArrayListExtra("ids", new ArrayList<>(Arrays.asList(3002)));
        TemplatePageStyleDetailActivity page = Robolectric.buildActivity(TemplatePageStyleDetailActivity.class,
                detail.setClass(RuntimeEnvironment.getApplication(), TemplatePageStyleDetailActivity.class))
                .setup().get();
        // Waits for the page to load the 生日快乐 title before liking it.
        waitUntil(() -> findText(page.getWindow().getDecorView(), "生日快乐") != null);
        page.findViewById(R.id.btn_like).performClick();
        waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        // Three favourites now, with the newly liked one first.
        MyCollectActivity a = open(3);
        assertEquals(Arrays.asList("生日快乐", "萌宠相册", "旅行日记"), titles(a));
        tapItem(a, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TemplatePageStyleDetailActivity.class.getName(), next.getComponent().getClassName());
        // Row 1 is 3005, and the intent carries every id in list order.
        assertEquals(3005, next.getIntExtra("id", 0));
        assertEquals(Arrays.asList(3002, 3005, 3001), next.getIntegerArrayListExtra("ids"));
    }

    @Test
    public void manageDeletesTheChosenThenClearsAllFromTheStandIn() throws Exception {
        logIn(10001, "seed-token-10001");
        MyCollectActivity a = open(2);
        assertEquals(Arrays.asList("萌宠相册", "旅行日记"), titles(a));
        tap(a, R.id.manager);
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottomView).getVisibility());
        assertEquals("取消", ((TextView) a.findViewById(R.id.manager)).getText().toString());
        // Each selected row adds to the count on the delete button.
        tapItem(a, 0);
        assertEquals("删除(1)", ((TextView) a.findViewById(R.id.delete)).getText().toString());
        tapItem(a, 0); // a second tap unselects it
        assertEquals("删除(0)", ((TextView) a.findViewById(R.id.delete)).getText().toString());
        tapItem(a, 0);
        tap(a, R.id.delete);
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("旅行日记"), titles(a));

        // Clear-all asks for confirmation in a dialog, found here by its 清空 text.
        tap(a, R.id.delete_all);
        TextView clear = findText(a.getWindow().getDecorView(), "清空");
        assertNotNull("清空 dialog", clear);
        ((View) clear).performClick();
        waitUntil(() -> ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 0);
        // Emptying the list also hides the bottom bar.
        assertEquals(View.GONE, a.findViewById(R.id.bottomView).getVisibility());

        MyCollectActivity empty = open(0); // the stand-in has none left: 删除(1) took one, 清空 the rest
        tap(empty, R.id.manager);
        // With nothing to manage, a toast appears instead of manage mode, and the bottom bar stays
        // hidden.
        assertEquals("您还未收藏任何内容呢.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, empty.findViewById(R.id.bottomView).getVisibility());
    }

    /**
     * Searches depth-first, checking each view before its children, and returns the first TextView
     * whose text equals any of the given strings; returns null when nothing matches or no strings
     * are given.
     */
    static TextView findText(View v, String... texts) {
        if (v instanceof TextView) {
            String s = ((TextView) v).getText().toString();
            for (String t : texts) if (s.equals(t)) return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView r = findText(g.getChildAt(i), texts);
                if (r != null) return r;
            }
        }
        return null;
    }
}
