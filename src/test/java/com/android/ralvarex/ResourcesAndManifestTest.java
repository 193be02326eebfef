/*
 * Checks the built app against its resources: every file in src/main/res/layout must inflate under
 * AppTheme, a fixed set of screens must bind with ButterKnife against their layouts, and every
 * Activity class the sources name as X.class must resolve through the manifest. Each test gathers
 * failures into a list and compares it with "[]", so one run reports every broken entry by name.
 * The source, resource and target/classes paths are relative to the working directory.
 */
package com.android.ralvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import butterknife.ButterKnife;

/** The app's layouts, its ButterKnife bindings against them, and its manifest. */
public class ResourcesAndManifestTest extends AppTest {

    /**
     * A new themed host activity is built per call; the layout id is looked up by field name in
     * R.layout, so an unknown name throws NoSuchFieldException. The FrameLayout only supplies
     * layout params, since attachToRoot is false.
     */
    private static View inflate(String layout) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        return LayoutInflater.from(host).inflate(R.layout.class.getField(layout).getInt(null), new FrameLayout(host), false);
    }

    @Test
    public void everyLayoutOfTheAppInflates() {
        List<String> failed = new ArrayList<>();
        // list() gives null when the directory is missing, and the loop then throws.
        String[] files = new File("src/main/res/layout").list();
        for (String file : files) {
            try {
                // The extension is dropped to get the R.layout field name, e.g.
                // "activity_main.xml" becomes "activity_main".
                inflate(file.replace(".xml", ""));
            } catch (Throwable e) {
                failed.add(file + ": " + e);
            }
        }
        // Guards against passing on a nearly empty or wrong layout directory.
        assertTrue(files.length > 50);
        assertEquals("[]", failed.toString());
    }

    @Test
    public void everyBindingFindsItsViewsInItsLayout() {
        // Each entry is a class name under com.android and a layout, separated by one space;
        // "ui.LoginActivity activity_login" binds com.android.ui.LoginActivity against
        // activity_login.
        String[] screens = {"ralvarex.MainActivity activity_main", "ralvarex.wxapi.WXPayEntryActivity activity_vip_and_gold_view",
                "ui.LoginActivity activity_login", "ui.RegistActivity activity_regist", "ui.MyBillActivity activity_my_bill",
                "ui.MyCollectActivity activity_my_collect", "ui.TaskActivity activity_my_task",
                "ui.TemplateSearchActivity activity_template_search", "ui.SaveAndShareActivity activity_save_and_share",
                "ui.TemplatePageStyleDetailActivity activity_template_page_style_detail", "ui.MakeActivity activity_make",
                "ui.MakeNormalActivity activity_make_normal", "ui.Make3DTextActivity activity_3dtext_make",
                "ui.MakeLightTextActivity activity_lighttext_make", "ui.MakeTextTalkActivity activity_3dtext_make_popular_style",
                "ui.Make3DMagicActivity activity_make_3dmagic", "fragment.ListStroryFragment fragment_list_strory",
                "fragment.ListStroryHorizontalFragment fragment_list_strory_horizontal",
                "fragment.ShoppingListFragment fragment_shopping_list"};
        List<String> failed = new ArrayList<>();
        for (String s : screens) {
            String[] screen = s.split(" ");
            try {
                // The screen is created with its no-argument constructor and never started;
                // ButterKnife.bind(target, view) only looks its views up in the inflated tree, so
                // a missing id or wrong view type fails here.
                ButterKnife.bind(Class.forName("com.android." + screen[0]).getDeclaredConstructor().newInstance(), inflate(screen[1]));
            } catch (Throwable e) {
                failed.add(s + ": " + e);
            }
        }
        assertEquals("[]", failed.toString());
    }

    @Test
    public void manifestResolvesEveryActivityTheCodeStarts() throws Exception {
        // every XActivity.class named in the code (src/main/java and the stand-ins) that is an Activity
        Pattern ref = Pattern.compile("\\b([A-Z]\\w*Activity)\\.class");
        List<String> named = new ArrayList<>();
        for (String root : new String[]{"src/main/java", "stubs"}) {
            try (Stream<Path> files = Files.walk(Paths.get(root))) {
                for (Path f : files.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList())) {
                    Matcher m = ref.matcher(new String(Files.readAllBytes(f), "UTF-8"));
                    while (m.find()) named.add(m.group(1) + ".class");
                }
            }
        }
        Path classes = Paths.get("target/classes");
        List<Class<?>> activities = new ArrayList<>();
        try (Stream<Path> files = Files.walk(classes)) {
            // Class files are matched by file name alone, so every compiled class of that simple
            // name in any package is taken.
            for (Path f : files.filter(p -> named.contains(p.getFileName().toString())).collect(Collectors.toList())) {
                // The path under target/classes becomes a binary name, e.g.
                // com/android/ui/LoginActivity.class becomes com.android.ui.LoginActivity.
                String name = classes.relativize(f).toString().replace(".class", "").replace(File.separatorChar, '.');
                // Loaded without initializing, so no static initializer runs; only Activity
                // subclasses are kept.
                Class<?> c = Class.forName(name, false, getClass().getClassLoader());
                if (Activity.class.isAssignableFrom(c)) activities.add(c);
            }
        }
        // Guards against a scan that finds almost nothing and so passes trivially.
        assertTrue(activities.size() > 25);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<String> missing = new ArrayList<>();
        for (Class<?> c : activities) {
            // An explicit-component intent resolves to null when the manifest does not declare
            // that activity.
            if (pm.resolveActivity(new Intent(RuntimeEnvironment.getApplication(), c), 0) == null) missing.add(c.getName());
        }
        assertEquals("[]", missing.toString());
        // Control case: a class the manifest does not declare must not resolve, which shows the
        // loop above really checks the manifest.
        assertNull(pm.resolveActivity(new Intent(RuntimeEnvironment.getApplication(), Activity.class), 0)); // undeclared

        assertEquals(MainActivity.class.getName(), pm.getLaunchIntentForPackage("com.android.ralvarex").getComponent().getClassName());
        // The payment entry activity must be exported and single-top.
        ActivityInfo pay = pm.getActivityInfo(new ComponentName("com.android.ralvarex", "com.android.ralvarex.wxapi.WXPayEntryActivity"), 0);
        assertTrue(pay.exported);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, pay.launchMode);
    }
}
