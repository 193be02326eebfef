/*
 * Starts the app as a user would, drawing real pixels on a 400 by 900 dp screen, and sends plain
 * HTTP through a proxy at the port of okgo.baseUrl so image loads reach the same local server.
 * After confirming the first dialog it waits until the home tabs and the first page's list are
 * filled, prints the tab titles and the first list's item titles, and saves a PNG of the whole
 * window to target/home.png.
 */
package com.android.ralvarex;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.widget.CustomTabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The README's start command: the app as Android starts it, against the backend stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // Glide fetches the app's image hosts itself: the backend stand-in also answers as their HTTP proxy
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", System.getProperty("okgo.baseUrl").replaceAll(".*:", ""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.confirm).performClick();
        CustomTabLayout tab = main.findViewById(R.id.tab);
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Tabs and list come from network answers, so the test polls until both have content.
        waitUntil(() -> tab.getTabCount() > 0 && firstList(pager) != null && firstList(pager).getAdapter().getItemCount() > 0);
        // One extra 200 ms pause inside the wait, whose condition then holds at once.
        waitUntil(() -> { Thread.sleep(200); return true; });
        StringBuilder out = new StringBuilder("Home tabs:");
        for (int i = 0; i < tab.getTabCount(); i++) out.append(' ').append(tab.getTitleView(i).getText());
        RecyclerView list = firstList(pager);
        out.append("\nFirst tab's templates:");
        for (int i = 0; i < list.getChildCount(); i++) {
            // Items without a title view are skipped instead of failing.
            TextView name = list.getChildAt(i).findViewById(R.id.title);
            if (name != null) out.append("\n  ").append(name.getText());
        }
        System.out.println(out);
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw()
        // produce real pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/home.png");
        try (FileOutputStream o = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        assertTrue(tab.getTabCount() > 0);
    }

    private static RecyclerView firstList(ViewPager pager) {
        // Only the pager's first child view is searched; null while the pager has no children yet.
        View page = pager.getChildCount() > 0 ? pager.getChildAt(0) : null;
        return page == null ? null : findList(page);
    }

    /**
     * Depth first, returning the first RecyclerView found, or null when the tree has none.
     */
    private static RecyclerView findList(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = findList(g.getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }
}
