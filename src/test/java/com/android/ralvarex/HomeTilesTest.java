/*
 * Drives MainActivity's home screen under Robolectric: each test starts it with is_privacy_agree
 * already stored, taps views, and pops the next started intent off the activity's shadow. With
 * storage granted, each tile must open its own screen with its own extras. Without storage, each
 * editor tile starts nothing until its dialog button is tapped, and then it requests permissions.
 * Feeding a granted result back must open the editor that asked. The shadow's started-activity
 * queue is read in order, so every intent started, including the permission screen, has to be
 * popped before the next check.
 */
package com.android.ralvarex;

import static com.android.ralvarex.UiHelp.tap;
import static com.android.ralvarex.UiHelp.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.android.bean.ProductInfoBean;
import com.android.ui.ListStoryActivity;
import com.android.ui.Make3DMagicActivity;
import com.android.ui.Make3DTextActivity;
import com.android.ui.MakeLightTextActivity;
import com.android.ui.PersonalInfoActivity;
import com.android.ui.TemplateSearchActivity;
import com.android.utils.LocalTemplateManager;
import com.android.utils.PreferencesMgr;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** The home tiles, the search box and the person button. */
public class HomeTilesTest extends AppTest {
    /**
     * Granted to the application before MainActivity is built in the first test, so the editor
     * tiles skip their permission dialog.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The preference is written before setup(), so whatever MainActivity reads while it is
     * created, started and resumed already sees it.
     */
    private static MainActivity start() {
        PreferencesMgr.setBoolean("is_privacy_agree", true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Taps the view, then pops one started intent and checks its target class; if nothing was
     * started the intent is null and getComponent throws.
     */
    private static Intent open(MainActivity main, int id, Class<?> screen) {
        tap(main.findViewById(id));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Editor intents carry the built-in template's material as "json", a fixed 720 by 1280 size
     * and the serialized bean; the 0 defaults make a missing size extra fail.
     */
    private static void assertBuiltIn(Intent intent, ProductInfoBean builtIn) {
        assertEquals(builtIn.getMaterial(), intent.getStringExtra("json"));
        assertEquals(720, intent.getIntExtra("width", 0));
        assertEquals(1280, intent.getIntExtra("height", 0));
        assertEquals(builtIn.getId(), ((ProductInfoBean) intent.getSerializableExtra("personInfo")).getId());
    }

    @Test
    public void eachTileOpensItsScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity main = start();
        assertBuiltIn(open(main, R.id.showCodeViewImage1, Make3DMagicActivity.class), LocalTemplateManager.get3DMagicPBean());
        assertBuiltIn(open(main, R.id.showCodeViewImage4, Make3DTextActivity.class), LocalTemplateManager.get3DtextPBean());
        assertBuiltIn(open(main, R.id.showCodeViewImage5, MakeLightTextActivity.class), LocalTemplateManager.getLiuguangPBean());

        // Both tiles open the same list screen and differ only in the id and title extras.
        Intent gif = open(main, R.id.showCodeViewImage2, ListStoryActivity.class);
        assertEquals(26, gif.getIntExtra("id", 0));
        assertEquals("GIF动图", gif.getStringExtra("title"));
        Intent pictures = open(main, R.id.showCodeViewImage3, ListStoryActivity.class);
        assertEquals(27, pictures.getIntExtra("id", 0));
        assertEquals("图片模板", pictures.getStringExtra("title"));

        open(main, R.id.recharge, TemplateSearchActivity.class);
        open(main, R.id.person, PersonalInfoActivity.class);
    }

    @Test
    public void withoutStorageAnEditorTileAsksForIt() {
        MainActivity main = start();
        int[] tiles = {R.id.showCodeViewImage1, R.id.showCodeViewImage4, R.id.showCodeViewImage5};
        for (int i = 0; i < tiles.length; i++) {
            tap(main.findViewById(tiles[i]));
            assertNull(shadowOf(main).getNextStartedActivity());            // no editor
            // withText returns null when the text is not on a visible view, and tap(null) then
            // throws, so this also checks the dialog is shown.
            tap(withText(main.getWindow().getDecorView(), "确认"));
            ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            // The request code goes up by one per tile in the array's order: 1001 for image1, 1002
            // for image4, 1003 for image5.
            assertEquals(1001 + i, asked.requestCode);
            assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            // Popped so the next tile's assertNull does not see the permission screen.
            shadowOf(main).getNextStartedActivity();                        // the system's permission screen
        }
    }

    @Test
    public void grantingStorageOpensTheTileThatAskedForIt() {
        MainActivity main = start();
        tap(main.findViewById(R.id.showCodeViewImage4));
        tap(withText(main.getWindow().getDecorView(), "确认"));
        shadowOf(main).getNextStartedActivity();                            // the system's permission screen
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every permission reads as
        // granted.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]); // all granted (0)
        assertEquals(Make3DTextActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
