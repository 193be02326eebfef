package com.android.ralvarex;

import static com.android.ralvarex.UiHelp.networkIdle;
import static com.android.ralvarex.UiHelp.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.android.ui.TemplatePageStyleDetailActivity;
import com.android.ui.WebDetailActivity;
import com.android.utils.PreferencesMgr;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

/** The home banner: the index banners, a template id opens its detail, a URL opens the web page. */
public class BannerTest extends AppTest {

    @Test
    public void theBannerShowsTheIndexBannersAndOpensWhatTheyPointAt() throws Exception {
        PreferencesMgr.setBoolean("is_privacy_agree", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        networkIdle();
        Banner banner = main.findViewById(R.id.banner);
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        assertEquals(2, pages.getAdapter().getCount());

        tap(pages.getChildAt(0));                                         // value "3002"
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(TemplatePageStyleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3002", detail.getStringExtra("id"));
        assertEquals(Collections.singletonList(3002), detail.getIntegerArrayListExtra("ids"));

        pages.setCurrentItem(1, false);
        tap(pages.getChildAt(1));                                         // a URL
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.clipstudio.example/activity.html", web.getStringExtra("url"));

        // the detail page takes the banner's id as a String
        TemplatePageStyleDetailActivity page = Robolectric.buildActivity(TemplatePageStyleDetailActivity.class, detail).setup().get();
        RecyclerView pageList = (RecyclerView) ((ViewPager2) page.findViewById(R.id.vp_container)).getChildAt(0);
        waitUntil(() -> pageList.getChildCount() > 0
                && "生日快乐".contentEquals(((TextView) pageList.getChildAt(0).findViewById(R.id.item_tile)).getText()));
    }
}
