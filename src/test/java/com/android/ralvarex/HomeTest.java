package com.android.ralvarex;

import static com.android.ralvarex.UiHelp.drag;
import static com.android.ralvarex.UiHelp.list;
import static com.android.ralvarex.UiHelp.networkIdle;
import static com.android.ralvarex.UiHelp.texts;
import static com.android.ralvarex.UiHelp.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.backend.BackendServer;
import com.android.utils.PreferencesMgr;
import com.android.utils.SceneDao;
import com.android.widget.CustomTabLayout;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The home screen: privacy consent, the feed in tabs, refresh and paging, the kept feed, the update check, configure. */
public class HomeTest extends AppTest {
    private static final List<String> TABS = Arrays.asList("热门", "节日", "表白");

    /**
     * setup() drives the activity through create, start, resume and visible, so the privacy dialog
     * is already showing when this returns.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Null until the pager has added a page, so waiting code must check for null before reading
     * the adapter.
     */
    private static RecyclerView firstList(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        return pager.getChildCount() > 0 ? list(pager.getChildAt(0)) : null;
    }

    /**
     * The feed arrives asynchronously, so its checks wait; the privacy checks need no wait.
     */
    @Test
    public void agreeingShowsTheFeedThroughTheStandInInOneTabPerCategory() throws Exception {
        MainActivity main = start();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // Confirming must store the consent flag and initialise UMConfigure before any feed is
        // expected.
        privacy.findViewById(R.id.confirm).performClick();
        assertFalse(privacy.isShowing());
        assertTrue(PreferencesMgr.getBoolean("is_privacy_agree", false));
        assertTrue(UMConfigure.getInitStatus());

        CustomTabLayout tab = main.findViewById(R.id.tab);
        waitUntil(() -> firstList(main) != null && firstList(main).getAdapter().getItemCount() > 0);
        assertEquals(TABS, titles(tab));           // 测试 has no tab
        assertEquals(6, firstList(main).getAdapter().getItemCount());
        assertEquals(Arrays.asList("旅行日记", "生日快乐"), texts(firstList(main), R.id.title).subList(0, 2));
    }

    @Test
    public void cancellingThePrivacyDialogClosesTheApp() {
        MainActivity main = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // The flag stays false, so the privacy dialog comes back at the next start.
        assertTrue(main.isFinishing());
        assertFalse(PreferencesMgr.getBoolean("is_privacy_agree", false));
    }

    @Test
    public void theLastFeedIsShownAtTheNextStartBeforeTheNetworkAnswers() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        networkIdle();
        first.pause().stop().destroy();
        int dialogs = ShadowDialog.getShownDialogs().size();

        // An unreachable base URL, so anything the second start shows can only come from what the
        // first start kept.
        System.setProperty("okgo.baseUrl", "http://127.0.0.1:1");   // nothing answers
        MainActivity second = start();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no privacy dialog the second time
        assertEquals(TABS, titles(second.findViewById(R.id.tab)));
    }

    @Test
    public void theNetworkFeedReplacesTheTabsOfAnOlderKeptFeed() throws Exception {
        PreferencesMgr.setBoolean("is_privacy_agree", true);
        SceneDao dao = new SceneDao(RuntimeEnvironment.getApplication());
        dao.initTable();
        // Seeds the kept home feed with a tab the network feed lacks; after the network answers,
        // that tab must be gone and the row rewritten.
        dao.execSQL("insert into homedate (sId, info) values('-10000', "
                + "'{\"cate_list\":[{\"id\":1,\"name\":\"热门\"},{\"id\":9,\"name\":\"往期\"}],\"banner_list\":[]}')");
        MainActivity main = start();
        networkIdle();
        assertTrue(dao.getHomeDate("-10000").contains("节日"));
        assertEquals(TABS, titles(main.findViewById(R.id.tab)));
    }

    @Test
    public void pullingDownReloadsAndPullingUpAppendsUntilThereIsNoMore() throws Exception {
        PreferencesMgr.setBoolean("is_privacy_agree", true);
        MainActivity main = start();
        View refresh = main.findViewById(R.id.refresh);
        waitUntil(() -> firstList(main) != null && firstList(main).getAdapter().getItemCount() == 6);
        RecyclerView before = firstList(main);

        // A positive drag pulls down to reload; the pages are rebuilt, so a new RecyclerView
        // instance is the sign the reload finished.
        drag(refresh, 600);
        waitUntil(() -> firstList(main) != before && firstList(main) != null && firstList(main).getAdapter().getItemCount() == 6);
        assertEquals(TABS, titles(main.findViewById(R.id.tab)));

        RecyclerView list = firstList(main);
        // Loading more depends on the list being at its end, so it is scrolled there and laid out
        // before each pull up.
        list.scrollToPosition(5);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        drag(refresh, -600);
        waitUntil(() -> list.getAdapter().getItemCount() == 8);   // cate 1 has 8 templates
        list.scrollToPosition(7);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The second pull up finds no more: a toast, and the count stays 8.
        drag(refresh, -600);
        waitUntil(() -> "没有更多了哦".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(8, list.getAdapter().getItemCount());
    }

    /** The list of the page that the pager shows. */
    private static RecyclerView shownList(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only the page whose left edge equals the pager's scroll is on screen; the neighbours
            // the pager keeps sit a page width away.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return list(pager.getChildAt(i));
        }
        return null;
    }

    // The pull is decided by the list under the finger: the first tab's list, off screen, is at its top and not at its end.
    @Test
    public void pullingOnTheSecondTabLoadsAndRefreshesByItsOwnList() throws Exception {
        PreferencesMgr.setBoolean("is_privacy_agree", true);
        MainActivity main = start();
        View refresh = main.findViewById(R.id.refresh);
        waitUntil(() -> firstList(main) != null && firstList(main).getAdapter().getItemCount() == 6);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView shown = shownList(main);
        assertEquals(2, shown.getAdapter().getItemCount());   // cate 2 has 2 templates
        // 20 px above the layout's bottom, so the drag starts over the list rather than over the
        // tabs.
        float overList = refresh.getHeight() - 20;

        drag(refresh, overList, -600);
        waitUntil(() -> "没有更多了哦".equals(ShadowToast.getTextOfLatestToast()));
        // The first tab's list is moved off its top, so the pull down below can only refresh if
        // the shown list decides it.
        firstList(main).scrollToPosition(5);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        drag(refresh, overList, 600);
        waitUntil(() -> shownList(main) != shown && shownList(main) != null);
    }

    @Test
    public void aNewerVersionShowsTheUpdatePopupWithItsRemark() throws Exception {
        PreferencesMgr.setBoolean("is_privacy_agree", true);
        BackendServer.setLatestVersion("3.1.1", "新增模板搜索", true);
        start();
        networkIdle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertEquals("新增模板搜索", ((TextView) content.findViewById(R.id.story)).getText().toString());
        // A forced update hides the cancel button.
        assertEquals(View.GONE, content.findViewById(R.id.cancleUpdate).getVisibility());   // forced
    }

    @Test
    public void aVersionOlderInAnEarlierPartShowsNoPopup() throws Exception {
        PreferencesMgr.setBoolean("is_privacy_agree", true);
        // Versions compare part by part: 2 < 3 decides, although 9 > 1 in the later parts.
        BackendServer.setLatestVersion("2.9.9", "旧版本", false);   // the app is 3.1.0
        start();
        networkIdle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void configureStoresItsFlags() throws Exception {
        PreferencesMgr.setBoolean("is_privacy_agree", true);
        start();
        networkIdle();
        // Each default is the opposite of the expected value, so a flag that was never stored
        // fails its check.
        assertTrue(PreferencesMgr.getBoolean("isTextCheck", false));
        assertTrue(PreferencesMgr.getBoolean("androidEnableTaskCenter", false));
        assertEquals(3235, PreferencesMgr.getInt("xiuchangid", 0));
        assertEquals(5, PreferencesMgr.getInt("androidBannerAdWeight", 0));
        assertFalse(PreferencesMgr.getBoolean("androidIsOpenRewardVideo", true));
    }
}
