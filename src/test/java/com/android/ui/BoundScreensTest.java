/*
 * Screen tests for activities whose view bindings are set without generated code. Each test builds
 * the screen, uses assertBound to require that its @BindView fields and any listed extra fields
 * are non-null, then taps one control and checks what the handler did. Examples are starting an
 * activity, finishing, showing a toast or changing a view. logIn seeds the prefs with user 10001
 * and is also called from other test classes.
 */
package com.android.ui;

import static com.android.ui.RegistActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.android.bean.ProductInfoBean;
import com.android.ralvarex.AppTest;
import com.android.ralvarex.R;
import com.android.utils.PreferencesMgr;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import butterknife.BindView;

/** The screens whose ButterKnife bindings were written by hand: each opens with its fields bound, and a click reaches its handler. */
public class BoundScreensTest extends AppTest {

    /** Fails unless every @BindView field of the screen, and each named one, is set. */
    public static void assertBound(Object screen, String... named) throws Exception {
        // Only fields declared on the screen's own class are checked. Fields inherited from a
        // superclass are not visited.
        for (Field f : screen.getClass().getDeclaredFields()) {
            // A field counts if it has @BindView or if its name is passed in named. That covers
            // fields bound without the annotation.
            if (f.isAnnotationPresent(BindView.class) || Arrays.asList(named).contains(f.getName())) {
                f.setAccessible(true);
                // The field name is the failure message, so a failure says which binding is
                // missing.
                assertNotNull(f.getName(), f.get(screen));
            }
        }
    }

    /** Logged in as seed user 10001, the way LoginActivity leaves the prefs. */
    public static void logIn() {
        // Phone, token, uid and login flag are written in the order LoginActivity leaves them.
        // is_vip is not written.
        PreferencesMgr.setString("phone", "13800000001");
        PreferencesMgr.setString("token", "seed-token-10001");
        PreferencesMgr.setInt("uid", 10001);
        PreferencesMgr.setBoolean("isLogin", true);
    }

    @Test
    public void login() throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The named fields are the ones this screen binds without @BindView and are checked in
        // addition to the annotated ones.
        assertBound(screen, "phone", "password", "login", "close", "regist", "forgetPsw", "privacy_checkbox");
        click(screen.findViewById(R.id.XY));
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The agreement link opens WebViewActivity on a bundled asset page.
        assertEquals("file:///android_asset/registerAgreement.html", web.getStringExtra("url"));
        click(screen.findViewById(R.id.close));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void myBill() throws Exception {
        logIn();
        MyBillActivity screen = Robolectric.buildActivity(MyBillActivity.class).setup().get();
        assertBound(screen, "back", "tabLayout", "viewpager");
        // The bill screen fills its two tabs after loading, so the test waits before tapping back.
        waitUntil(() -> screen.tabLayout.getTabCount() == 2);
        click(screen.back);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void task() throws Exception {
        logIn();
        TaskActivity screen = Robolectric.buildActivity(TaskActivity.class).setup().get();
        assertBound(screen);
        click(screen.btn_qiandao);
        // The sign-in button is marked selected after it is tapped.
        assertTrue(screen.btn_qiandao.isSelected()); // signing in
        click(screen.findViewById(R.id.back));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void templateSearch() throws Exception {
        TemplateSearchActivity screen = Robolectric.buildActivity(TemplateSearchActivity.class).setup().get();
        assertBound(screen);
        EditText search = screen.editSearchView;
        search.setText("文字");
        // The clear control empties the search field.
        click(screen.findViewById(R.id.clear_text));
        assertEquals("", search.getText().toString());
    }

    @Test
    public void templateDetail() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TemplatePageStyleDetailActivity.class)
                .putExtra("id", 3002).putIntegerArrayListExtra("ids", new ArrayList<>(Arrays.asList(3001, 3002, 3003)));
        TemplatePageStyleDetailActivity screen = Robolectric.buildActivity(TemplatePageStyleDetailActivity.class, open).setup().get();
        assertBound(screen, "page_info", "back", "collet", "vp_container");
        // No logIn here, so the like button sends the user to LoginActivity instead of liking.
        click(screen.findViewById(R.id.btn_like)); // logged out: to the login
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(screen.findViewById(R.id.btn_back));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void saveAndShare() throws Exception {
        File work = new File(RuntimeEnvironment.getApplication().getCacheDir(), "work.jpg");
        try (FileOutputStream o = new FileOutputStream(work)) {
            // Writes a real 72×128 JPEG into the cache directory as the finished work the screen
            // receives.
            Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        ProductInfoBean picture = new ProductInfoBean();
        // Type 1 on the ProductInfoBean is the case in which the title reads "作品".
        picture.setType(1);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SaveAndShareActivity.class)
                .putExtra("width", 720).putExtra("height", 1280).putExtra("inputTypeVideo", work.getAbsolutePath())
                .putExtra("personInfo", picture);
        SaveAndShareActivity screen = Robolectric.buildActivity(SaveAndShareActivity.class, open).setup().get();
        assertBound(screen);
        assertEquals("作品", screen.title.getText().toString());
        click(screen.save);
        // Saving the picture shows the saved-to-gallery toast.
        assertEquals("成功保存到相册文件夹", ShadowToast.getTextOfLatestToast());
        click(screen.back);
        assertTrue(screen.isFinishing());
    }
}
