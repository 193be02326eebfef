/*
 * Drives TemplatePageStyleDetailActivity through Robolectric against the test BackendServer. It
 * checks what each template page shows, category paging, collecting, the designer link and the
 * one-tap make flow. open builds the activity from a start id and the list of ids the pager holds.
 * pages, page and shown then find a bound page by its title inside the ViewPager2's inner
 * RecyclerView, waiting until it is there. Several tests hold the BackendServer class monitor so
 * the server cannot answer while they act on a pending request. make taps the make control,
 * records every label the button shows and returns the editor intent that ends the flow.
 */
package com.android.ui;

import static com.android.ralvarex.UiHelp.networkIdle;
import static com.android.ralvarex.UiHelp.tap;
import static com.android.ralvarex.UiHelp.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.backend.BackendServer;
import com.android.bean.ProductInfoBean;
import com.android.constant.ApiConstant;
import com.android.ralvarex.AppTest;
import com.android.ralvarex.R;
import com.android.utils.PreferencesMgr;
import com.android.utils.SceneDao;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.ralvarex.video.ZZGLRender;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dispatcher;

/** The template detail pages: what each shows, paging, like, designer, and one-tap make. */
public class TemplateDetailTest extends AppTest {

    /**
     * Builds the screen from an Intent carrying the template id to show and the ids the pager
     * holds. A null cateId leaves out "cate_id", so the screen gets no category. setup() takes the
     * activity through create, start, resume and visible before it is returned.
     */
    private static TemplatePageStyleDetailActivity open(String cateId, int id, Integer... ids) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplatePageStyleDetailActivity.class)
                .putExtra("id", id).putIntegerArrayListExtra("ids", new ArrayList<>(Arrays.asList(ids)));
        if (cateId != null) intent.putExtra("cate_id", cateId);
        return Robolectric.buildActivity(TemplatePageStyleDetailActivity.class, intent).setup().get();
    }

    /**
     * ViewPager2 keeps its pages in a RecyclerView that is its first child, so the bound page
     * views are that RecyclerView's children.
     */
    private static RecyclerView pages(Activity a) {
        return (RecyclerView) ((ViewPager2) a.findViewById(R.id.vp_container)).getChildAt(0);
    }

    /** The bound page whose title starts with name, or null. */
    private static View page(Activity a, String name) {
        // Only children currently attached are searched, so a page that is not yet bound gives
        // null rather than an error.
        RecyclerView pages = pages(a);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (text(pages.getChildAt(i), R.id.item_tile).startsWith(name)) return pages.getChildAt(i);
        }
        return null;
    }

    /**
     * The lookup is repeated after the wait, since the condition only reports whether a match
     * exists.
     */
    private static View shown(Activity a, String name) throws Exception {
        waitUntil(() -> page(a, name) != null);
        return page(a, name);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Marks the seeded user as logged in by writing the login flag, token and uid straight into
     * preferences. Tests call it before opening the screen.
     */
    private static void logIn() {
        PreferencesMgr.setBoolean("isLogin", true);
        PreferencesMgr.setString("token", "seed-token-10001");
        PreferencesMgr.setInt("uid", 10001);
    }

    /**
     * Grants both storage permissions on the application shadow. Without them the make tap only
     * asks for storage, as the last test shows.
     */
    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void eachPageShowsItsTemplate() throws Exception {
        TemplatePageStyleDetailActivity a;
        synchronized (BackendServer.class) {   // the server answers once all three pages are bound, as over a slow network
            a = open(null, 3002, 3001, 3002, 3003);
        }
        View birthday = shown(a, "生日快乐");
        assertEquals("简影官方", text(birthday, R.id.user_name));
        assertEquals("时长: 00:05", text(birthday, R.id.duration_time));
        // The summary ends with a space after the text clause, and the assertion keeps that space.
        assertEquals("替换1处素材,修改2处文字 ", text(birthday, R.id.item_message));
        // the neighbours are filled too
        assertEquals("替换2处素材,修改1处文字 ", text(shown(a, "旅行日记"), R.id.item_message));
        assertEquals("小影设计", text(shown(a, "毕业季"), R.id.user_name));
    }

    @Test
    public void theTitleAndSummaryFollowTheTemplatesTypeAndInputs() throws Exception {
        TemplatePageStyleDetailActivity a = open(null, 3005, 3005, 3401, 3501);
        assertEquals("替换3处素材", text(shown(a, "萌宠相册"), R.id.item_message));           // pictures only
        assertEquals("修改1处文字 ", text(shown(a, "点赞动图（GIF动图）"), R.id.item_message));  // text only
        // With both kinds of input the picture clause comes first, then a comma and the text
        // clause with its trailing space.
        assertEquals("替换1处素材,修改1处文字 ", text(shown(a, "海报（图片）"), R.id.item_message));
    }

    @Test
    public void nearTheEndTheNextPageOfTheCategoryIsLoaded() throws Exception {
        TemplatePageStyleDetailActivity a = open("1", 3001, 3001, 3002, 3003, 3004, 3005, 3006);
        // Six ids were passed, so a count of eight means exactly two templates came from the
        // category's next page.
        waitUntil(() -> pages(a).getAdapter().getItemCount() == 8);   // + 3007, 3008
    }

    @Test
    public void theLikeCollectsAndUncollectsAndTheStateSurvivesAReload() throws Exception {
        logIn();
        TemplatePageStyleDetailActivity a = open(null, 3002, 3002);
        shown(a, "生日快乐");
        networkIdle();
        // The tap comes after the detail has arrived; a later test shows that a tap before that
        // produces no toast at all.
        tap(a.findViewById(R.id.btn_like));
        waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh activity fetches the detail again, so the second tap's toast shows the collected
        // state came back from the server.
        TemplatePageStyleDetailActivity again = open(null, 3002, 3002);
        shown(again, "生日快乐");
        networkIdle();
        tap(again.findViewById(R.id.btn_like));                  // has_collect came back 1, so this uncollects
        waitUntil(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));

        // A third round checks that uncollecting was stored too, since this tap collects again.
        TemplatePageStyleDetailActivity third = open(null, 3002, 3002);
        shown(third, "生日快乐");
        networkIdle();
        tap(third.findViewById(R.id.btn_like));
        waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theLikeBeforeThePageHasLoadedDoesNothing() throws Exception {
        logIn();
        TemplatePageStyleDetailActivity a;
        synchronized (BackendServer.class) {   // the page's detail is still on its way
            a = open(null, 3002, 3002);
            // Idling the main looper while the monitor is held runs the activity's pending UI
            // tasks. The tap therefore lands on a ready button while only the detail is missing.
            shadowOf(Looper.getMainLooper()).idle();
            tap(a.findViewById(R.id.btn_like));
        }
        shown(a, "生日快乐");
        networkIdle();
        // Once the detail arrives and the network settles, the early tap must have left no toast
        // of either kind.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDesignersHeadOpensTheDesignerPage() throws Exception {
        logIn();
        TemplatePageStyleDetailActivity a = open(null, 3003, 3003);
        tap(shown(a, "毕业季").findViewById(R.id.headlayout));
        Intent designer = shadowOf(a).getNextStartedActivity();
        assertEquals(DesignerPageActivity.class.getName(), designer.getComponent().getClassName());
        assertEquals(2, designer.getIntExtra("designer_id", 0));
    }

    @Test
    public void loggedOutTheLikeAndTheDesignersHeadOpenLogin() throws Exception {
        TemplatePageStyleDetailActivity a = open(null, 3003, 3003);
        View page = shown(a, "毕业季");
        tap(a.findViewById(R.id.btn_like));
        // Each getNextStartedActivity takes the intent out of the shadow's queue, so the second
        // check sees only the login started by the head tap.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        tap(page.findViewById(R.id.headlayout));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps 一键制作 on the page and returns what the button showed until an editor was started. */
    private static Intent make(Activity a, View page, List<String> shown) throws Exception {
        // The watcher only records label texts. It is removed once the editor starts, so later
        // label changes on the same page view are not appended to the caller's list.
        TextView button = page.findViewById(R.id.button_make);
        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        };
        button.addTextChangedListener(watcher);
        // A one-element array lets the lambda keep the intent it pulled. getNextStartedActivity
        // consumes the intent, so calling it again after the wait would give null.
        Intent[] started = new Intent[1];
        tap(page.findViewById(R.id.download_layout));
        waitUntil(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        button.removeTextChangedListener(watcher);
        assertEquals(MakeNormalActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    @Test
    public void oneTapDownloadsUnzipsRecordsAndOpensTheEditorAndASecondTapOpensAtOnce() throws Exception {
        grantStorage();
        TemplatePageStyleDetailActivity a = open(null, 3002, 3002);
        View page = shown(a, "生日快乐");
        List<String> shown = new ArrayList<>();
        Intent editor = make(a, page, shown);
        // The first recorded label is the download at 0%, and some label must reach 100% before
        // the editor opens; afterwards the button is back to its resting label.
        assertEquals("下载中 0%", shown.get(0));
        assertTrue(shown.toString(), shown.contains("下载中 100%"));
        assertEquals("一键制作", text(page, R.id.button_make));

        assertTrue(new File(ZZGLRender.MultiSceneSceneROOT + "3002/3002.json").isFile());
        // The scene record keeps the path with the $(multiSceneSceneROOT) placeholder, not the
        // absolute path checked just above.
        assertEquals("$(multiSceneSceneROOT)/3002/3002.json", new SceneDao(a).getSignScene("3002").get(0).scenePlistPath);
        ProductInfoBean bean = (ProductInfoBean) editor.getSerializableExtra("personInfo");
        assertEquals(3002, bean.getId());
        assertEquals(bean.getMaterial(), editor.getStringExtra("json"));
        assertTrue(editor.getStringExtra("json").contains("userInputArray"));
        assertEquals(720, editor.getIntExtra("width", 0));
        assertEquals(1280, editor.getIntExtra("height", 0));

        // The same list is cleared and reused. This proves that an already unzipped and recorded
        // template opens the editor with no label change, that is, with no download.
        shown.clear();
        make(a, page, shown);
        assertEquals("no download the second time", new ArrayList<String>(), shown);
    }

    @Test
    public void aGroupTemplateUnzipsIntoTheTemplateRootWithItsScenes() throws Exception {
        grantStorage();
        TemplatePageStyleDetailActivity a = open(null, 3008, 3008);
        View page = shown(a, "四季变换");
        make(a, page, new ArrayList<>());
        // Unlike a single template, a group lands under MultiSceneTemplateROOT and is looked up
        // with getScene. Each of its scenes still gets its own getSignScene record.
        assertTrue(new File(ZZGLRender.MultiSceneTemplateROOT + "3008/group.json").isFile());
        SceneDao dao = new SceneDao(a);
        assertEquals("$(MultiSceneTemplateROOT)/3008/group.json", dao.getScene("3008").get(0).scenePlistPath);
        assertNotNull(dao.getSignScene("300801"));
        assertNotNull(dao.getSignScene("300802"));

        List<String> shown = new ArrayList<>();
        make(a, page, shown);
        assertEquals("no download the second time", new ArrayList<String>(), shown);
    }

    @Test
    public void swipingToAnotherPageStopsItsDownload() throws Exception {
        grantStorage();
        TemplatePageStyleDetailActivity a = open(null, 3002, 3002, 3001);
        View page = shown(a, "生日快乐");
        networkIdle();
        // The OkGo client is one shared instance, so its dispatcher limit affects every later
        // request. The finally block restores 64, OkHttp's default.
        Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        calls.setMaxRequests(1);   // one request at a time, as over a slow network
        try {
            synchronized (BackendServer.class) {   // the server holds a request of no page's, so the download waits behind it
                // The callback does nothing; the call exists only to take the single running slot
                // while the server holds it.
                OkGo.<String>post(ApiConstant.INDEX).upJson("{}").execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                    }
                });
                // performClick queues the download behind that post, and setCurrentItem(1, false)
                // jumps to the other page without animation, both before the server can answer.
                page.findViewById(R.id.download_layout).performClick();
                ((ViewPager2) a.findViewById(R.id.vp_container)).setCurrentItem(1, false);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            calls.setMaxRequests(64);
        }
        networkIdle();
        // Leaving the page must have stopped the download: no editor, no scene record for 3002,
        // and the resting label.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(new SceneDao(a).getSignScene("3002"));
        assertEquals("一键制作", text(page, R.id.button_make));
    }

    @Test
    public void makeAsksForStorageAndRefusesATemplateTooNewForTheEngine() throws Exception {
        TemplatePageStyleDetailActivity a = open(null, 3701, 3701);   // min_version 2.5, the engine is 2.2
        View page = shown(a, "全息投影");
        // Without storage permission the tap shows a confirm dialog and leaves the button's label
        // unchanged.
        tap(page.findViewById(R.id.download_layout));
        assertNotNull(withText(a.getWindow().getDecorView(), "确认"));   // asks for storage
        assertEquals("一键制作", text(page, R.id.button_make));

        grantStorage();
        // With permission the version check refuses the template, leaving no started editor and no
        // scene folder for 3701.
        tap(page.findViewById(R.id.download_layout));
        assertEquals("你当前App版本过低，无法支持此模板，请前往应用市场更新最新版本App！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        networkIdle();
        assertEquals("一键制作", text(page, R.id.button_make));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(new File(ZZGLRender.MultiSceneSceneROOT + "3701").exists());
    }
}
