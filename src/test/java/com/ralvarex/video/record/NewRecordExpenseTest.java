package com.ralvarex.video.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.bean.ProductInfoBean;
import com.android.center.UiAndEngineCenter;
import com.android.ralvarex.AppTest;
import com.android.ui.SaveAndShareActivity;
import com.android.utils.PreferencesMgr;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * NewRecordActivity's charge: its own expense() posts to the stand-in once a render has ended. The render itself
 * (GPU and codecs) is left out: the activity is attached with the export's extras and its charge step is run.
 */
public class NewRecordExpenseTest extends AppTest {

    /** Runs the record screen's charge step for a template, as renderEnd does; returns the screen. */
    public static NewRecordActivity charge(int templateId, int price) throws Exception {
        ProductInfoBean product = new ProductInfoBean();
        product.setId(templateId);
        product.setPrice(price);
        // The product goes in the "personInfo" extra, as the export passes it.
        Intent export = new Intent(RuntimeEnvironment.getApplication(), NewRecordActivity.class).putExtra("personInfo", product);
        // get() without create() runs no lifecycle, so nothing renders and productInfoBean stays
        // unset until it is set below.
        NewRecordActivity a = Robolectric.buildActivity(NewRecordActivity.class, export).get();
        Field f = NewRecordActivity.class.getDeclaredField("productInfoBean");
        f.setAccessible(true);
        f.set(a, product);
        // expense is private, so it is reached by reflection.
        Method expense = NewRecordActivity.class.getDeclaredMethod("expense");
        expense.setAccessible(true);
        // Counting toasts before the call lets waitUntil wait for this charge's own answer, which
        // arrives asynchronously.
        int toasts = ShadowToast.shownToastCount();
        expense.invoke(a);
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        return a;
    }

    // issue 9: expense refuses a short balance
    @Test
    public void aShortBalanceIsRefusedWithTheStandInsMessageAndTheOutputGoes() throws Exception {
        PreferencesMgr.setString("token", "seed-token-10001"); // 30 coins
        PreferencesMgr.setInt("uid", 10001);
        PreferencesMgr.setBoolean("isLogin", true);

        // The seed's 30 coins pay 20, leaving 10.
        NewRecordActivity paid = charge(3006, 20);
        assertEquals("导出成功，该模板导出花费20金币！", ShadowToast.getTextOfLatestToast());
        Intent share = shadowOf(paid).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());

        // A real file sits at videoOutPath so its deletion on refusal can be observed.
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "export.mp4");
        assertTrue(out.createNewFile());
        UiAndEngineCenter.videoOutPath = out.getPath();
        // The same 20-coin price against a balance of 10 is refused.
        NewRecordActivity refused = charge(3006, 20);
        assertEquals("金币不足，本次导出需要20金币，当前余额10金币", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
        assertFalse(out.exists());
        assertEquals(null, shadowOf(refused).getNextStartedActivity());
    }
}
