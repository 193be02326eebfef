/*
 * Drives WXPayEntryActivity under Robolectric as seed user 10001. open writes the login prefs,
 * builds the activity with a type extra and waits until both pager pages have loaded. The view
 * helpers find the VIP and gold pages by a view each one holds. Tests read labels and tap products
 * through buy, which opens the payment chooser and taps one method. They then compare what the app
 * shows, toasts and logs with what the backend reports when UiHelp.standIn queries it directly.
 * The prefs written before the activity is built are the only link between the test's user and the
 * screen.
 */
package com.android.ralvarex.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alipay.sdk.interior.Log;
import com.android.backend.BackendServer;
import com.android.ralvarex.AppTest;
import com.android.ralvarex.R;
import com.android.ralvarex.UiHelp;
import com.android.utils.PreferencesMgr;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** WXPayEntryActivity, the VIP (type 1) and gold (type 2) store, against the stand-in's unpaid billing. */
public class StoreTest extends AppTest {

    private static WXPayEntryActivity open(int type) throws Exception {
        // Written before the activity is built, so its first requests carry user 10001's token and
        // uid.
        PreferencesMgr.setString("token", "seed-token-10001"); // 30 coins, no VIP
        PreferencesMgr.setInt("uid", 10001);
        PreferencesMgr.setBoolean("isLogin", true);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtra("type", type);
        WXPayEntryActivity a = Robolectric.buildActivity(WXPayEntryActivity.class, i).setup().get();
        // The wait ends only when there are four gold packs, the user's name and a balance of 30.
        // text returns an empty string for a page that does not exist yet, so the condition stays
        // false instead of throwing before the pager has created its pages.
        waitUntil(() -> packs(a) != null && packs(a).getChildCount() == 4 && text(vipPage(a), R.id.user_name).equals("用户10001")
                && text(goldPage(a), R.id.gold_number).equals("30"));
        return a;
    }

    private static View page(WXPayEntryActivity a, int id) {
        ViewPager vp = a.findViewById(R.id.viewpager);
        // Returns the first pager child that contains a view with this id, or null if no child has
        // it yet.
        for (int i = 0; i < vp.getChildCount(); i++) if (vp.getChildAt(i).findViewById(id) != null) return vp.getChildAt(i);
        return null;
    }

    private static View vipPage(WXPayEntryActivity a) {
        return page(a, R.id.month_vip_tile);
    }

    private static View goldPage(WXPayEntryActivity a) {
        return page(a, R.id.myGold);
    }

    private static RecyclerView packs(WXPayEntryActivity a) {
        // findViewById on the gold page finds the same myGold view that identified the page, which
        // is the pack list. The result is null until that page exists.
        return goldPage(a) == null ? null : goldPage(a).findViewById(R.id.myGold);
    }

    private static String text(View root, int id) {
        // A missing root yields an empty string. If the root exists but lacks the id, the cast
        // would fail on null.
        return root == null ? "" : ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A field of the stand-in's answer for user 10001, read past the app. */
    private static int standIn(String path, String field) throws Exception {
        // Reads the JSON answer for the seed token straight from the backend without going through
        // the app, so a test can confirm that server state did not change.
        return UiHelp.standIn("https://api.payservice.example/" + path, "seed-token-10001").getInt(field);
    }

    /** Taps a product, then a way to pay in the chooser; returns the chooser. */
    private static Dialog buy(View product, int way) throws Exception {
        product.performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The title check makes the test fail here if some other dialog opened.
        assertEquals("选择支付方式", ((TextView) chooser.findViewById(R.id.title)).getText().toString());
        // way is the view id of a payment option inside the chooser, such as wx_pay_view or
        // zfb_pay_view.
        chooser.findViewById(way).performClick();
        return chooser;
    }

    @Test
    public void showsVipStatePacksAndBalanceOnTheTabTheTypeAsks() throws Exception {
        WXPayEntryActivity vip = open(1);
        // Type 1 opens on pager item 0, the VIP page.
        assertEquals(0, ((ViewPager) vip.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("您当前未开通简影VIP", text(vipPage(vip), R.id.vip_state_text));
        assertEquals("开通会员", text(vipPage(vip), R.id.vip_state_message));
        assertEquals(View.GONE, vipPage(vip).findViewById(R.id.vip_state_icon).getVisibility());
        List<String> shown = new ArrayList<>();
        // Each of the four packs is rendered as "price coins". For example, the first pack gives
        // "¥6 x60".
        for (int i = 0; i < 4; i++) {
            ViewGroup pack = (ViewGroup) packs(vip).getChildAt(i);
            shown.add(text(pack, R.id.money) + " " + text(pack, R.id.lift_deteal_text));
        }
        assertEquals(java.util.Arrays.asList("¥6 x60", "¥30 x300", "¥68 x680", "¥128 x1280"), shown);

        // Type 2 opens on pager item 1, the gold page.
        assertEquals(1, ((ViewPager) open(2).findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void aVipSeesTheEndDateAndIsAskedToRenewOnlyAfterIt() throws Exception {
        // VIP is granted before open, so the activity's first load already sees an active 30-day
        // membership.
        BackendServer.grantVip(10001, 30);
        WXPayEntryActivity a = open(1);
        // The expected end date is now plus 30 × 86,400,000 ms, formatted as yyyy-MM-dd.
        String end = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30 * 86400000L));
        assertEquals("VIP截止到" + end, text(vipPage(a), R.id.vip_state_text));
        assertEquals("续费会员", text(vipPage(a), R.id.vip_state_message));
        assertEquals(1, PreferencesMgr.getInt("is_vip", 0));
        // The latest dialog is captured before the tap. If it is still the latest afterwards, no
        // payment chooser was opened.
        Dialog loading = ShadowDialog.getLatestDialog();
        vipPage(a).findViewById(R.id.year_vip_tile).performClick();
        // The always-true wait only lets pending main-looper posts run before the checks.
        waitUntil(() -> true);
        assertEquals(loading, ShadowDialog.getLatestDialog()); // no pay chooser
        // The renewal notice is searched for across the whole window, because it is not at a known
        // view id.
        assertNotNull(findText(a.getWindow().getDecorView(), "您的VIP截止到" + end + ",请在VIP到期后进行续费操作"));
    }

    @Test
    public void weChatPayWithoutWeChatToasts() throws Exception {
        WXPayEntryActivity a = open(2);
        // The first gold pack is tapped through its rootlayout, and WeChat is chosen. No WeChat
        // app is installed under Robolectric.
        Dialog chooser = buy(packs(a).getChildAt(0).findViewById(R.id.rootlayout), R.id.wx_pay_view);
        assertEquals("您手机上未安装微信", ShadowToast.getTextOfLatestToast());
        // The chooser stays open after the toast, so the user can still pick another method.
        assertTrue(chooser.isShowing());
    }

    @Test
    public void alipayComesBackUnpaidForGoldAndVip() throws Exception {
        List<String> toAlipay = new ArrayList<>();
        // Every log line containing "pay prepared:" is collected. The count shows how many
        // purchases reached the Alipay SDK, and each line carries the encoded order.
        Log.setupLogCallback(line -> {
            if (line.contains("pay prepared:")) toAlipay.add(line);
        });
        WXPayEntryActivity a = open(2);
        // The SDK refuses a pay within 3 s of its last (uptime 0 at first): a phone has been on longer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        buy(packs(a).getChildAt(0).findViewById(R.id.rootlayout), R.id.zfb_pay_view);
        waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, toAlipay.size());
        // After URL-decoding, the first order's subject must name the 60-coin pack that was
        // tapped.
        assertTrue(URLDecoder.decode(toAlipay.get(0), "UTF-8").contains("\"subject\":\"60金币\""));

        // Time is moved past the SDK's 3 s gap again so the second purchase is not refused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The toast count is taken first because both failures show the same text. Only a higher
        // count proves the second toast arrived.
        int toasts = ShadowToast.shownToastCount();
        buy(vipPage(a).findViewById(R.id.month_vip_tile), R.id.zfb_pay_view);
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(2, toAlipay.size());
        assertTrue(URLDecoder.decode(toAlipay.get(1), "UTF-8").contains("\"subject\":\"月度会员\""));

        // After both unpaid attempts, the backend still reports 30 coins and no VIP, and the app's
        // balance label and is_vip pref agree.
        assertEquals(30, standIn("balance", "balance"));
        assertEquals(0, standIn("cardinfo", "is_vip"));
        assertEquals("30", text(goldPage(a), R.id.gold_number));
        assertEquals(0, PreferencesMgr.getInt("is_vip", 0));
    }

    @Test
    public void aStaleTokenLogsTheUserOut() throws Exception {
        // Same prefs as open but with a token the backend does not accept. is_vip is set to 1 so
        // the reset can be seen.
        PreferencesMgr.setString("token", "stale-token");
        PreferencesMgr.setInt("uid", 10001);
        PreferencesMgr.setBoolean("isLogin", true);
        PreferencesMgr.setInt("is_vip", 1);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtra("type", 1);
        Robolectric.buildActivity(WXPayEntryActivity.class, i).setup();
        // The test waits until the app has cleared the login flag in reaction to the rejected
        // token.
        waitUntil(() -> !PreferencesMgr.getBoolean("isLogin", true));
        assertEquals("请重新登陆", ShadowToast.getTextOfLatestToast());
        // Logging out also resets is_vip from the seeded 1 to 0.
        assertEquals(0, PreferencesMgr.getInt("is_vip", 1));
    }

    private static TextView findText(View v, String text) {
        // Depth-first search. It returns the first TextView whose whole text equals the target, or
        // null if none matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView r = findText(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }
}
