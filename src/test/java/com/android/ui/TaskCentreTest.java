/*
 * Drives TaskActivity for user 10001 through sign-in, share, comment and the points-to-coins
 * exchange, checking the shown points after each step. text reads a label and tap clicks and then
 * waits once so the debounce resets. settle waits 500 ms of wall time where the test expects
 * nothing to change. coins reads the coin balance from the backend through UiHelp.standIn.
 * MyCollectTest.logIn stores the session first. The share and comment tasks count when the
 * activity comes back from the screen it launched, so the tests pause and stop it, deliver the
 * result, then restart and resume it.
 */
package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.android.ralvarex.AppTest;
import com.android.ralvarex.R;
import com.android.ralvarex.UiHelp;
import com.android.utils.SupportRulesTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** TaskActivity: sign-in, share, comment and the points-to-coins exchange against the stand-in's task/info, task/do, task/exchange. */
public class TaskCentreTest extends AppTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tap(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        waitUntil(() -> true); // lets ButterKnife's debounce reset
    }

    private static void settle() throws Exception {
        // There is no change to wait on here, so a fixed wall-clock wait gives any stray request
        // time to answer.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** The user's coins as the stand-in's balance endpoint gives them. */
    private static int coins() throws Exception {
        // Reads the balance with the same token the login stored, so it is the logged-in user's
        // coins.
        return UiHelp.standIn("https://api.payservice.example/balance", "seed-token-10001").getInt("balance");
    }

    @Test
    public void signInShareAndExchangeShowInThePoints() throws Exception {
        MyCollectTest.logIn(10001, "seed-token-10001"); // 250 points, 30 coins
        ActivityController<TaskActivity> c = Robolectric.buildActivity(TaskActivity.class).setup();
        TaskActivity a = c.get();
        waitUntil(() -> text(a, R.id.current_coin).equals("250"));
        assertEquals("签到", text(a, R.id.btn_qiandao));

        tap(a, R.id.btn_qiandao);
        // Signing in adds 10 points, 250 to 260.
        waitUntil(() -> text(a, R.id.current_coin).equals("260"));
        assertEquals("已签到", text(a, R.id.btn_qiandao));
        assertEquals("已连续签到 1天", text(a, R.id.qiandao_times));
        // The first day's marker turns white while the second stays grey.
        assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.qiandao_1)).getCurrentTextColor());
        assertEquals(Color.parseColor("#A6A6A6"), ((TextView) a.findViewById(R.id.qiandao_2)).getCurrentTextColor());
        // The toast count before the second tap; an unchanged count afterwards shows no request
        // was answered.
        int toasts = ShadowToast.shownToastCount();
        tap(a, R.id.btn_qiandao); // lit: a second tap sends nothing, so the stand-in's 今天已经签到过了 never comes
        settle();
        assertEquals(toasts, ShadowToast.shownToastCount());

        tap(a, R.id.share_btn);
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("简影-创意短视频制作神器\nhttps://a.app.qq.com/o/simple.jsp?pkgname=com.android.ralvarex",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // Stopping before the result and restarting after it acts out returning from the share
        // chooser; the share is credited 20 points, 260 to 280.
        c.pause().stop();
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        c.restart().resume();
        waitUntil(() -> text(a, R.id.current_coin).equals("280"));
        assertEquals(View.GONE, a.findViewById(R.id.share_btn).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.share_press_btn).getVisibility());

        tap(a, R.id.duihuan_coin);
        Dialog exchange = ShadowDialog.getLatestDialog();
        // Of 280 points the dialog offers 200. Exchanging leaves 80 and raises coins from 30 to
        // 32, so 100 points buy one coin.
        assertEquals("200", ((TextView) exchange.findViewById(R.id.coin_value)).getText().toString());
        exchange.findViewById(R.id.exchange_btn).performClick();
        waitUntil(() -> text(a, R.id.current_coin).equals("80"));
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals(32, coins());

        tap(a, R.id.duihuan_coin);
        Dialog under = ShadowDialog.getLatestDialog();
        // With 80 points the offer is 0, in line with 280 offering only the whole hundreds, 200.
        assertEquals("0", ((TextView) under.findViewById(R.id.coin_value)).getText().toString());
        under.findViewById(R.id.exchange_btn).performClick();
        settle();
        assertEquals("您当前积分不足，无法进行兑换，先去做任务赚钱积分吧~", ShadowToast.getTextOfLatestToast());
        // The refused exchange changes neither the coins nor the shown points.
        assertEquals(32, coins());
        assertEquals("80", text(a, R.id.current_coin));
    }

    @Test
    public void commentingInTheMarketReportsTheCommentTask() throws Exception {
        MyCollectTest.logIn(10001, "seed-token-10001"); // 250 points
        ActivityController<TaskActivity> c = Robolectric.buildActivity(TaskActivity.class).setup();
        TaskActivity a = c.get();
        waitUntil(() -> text(a, R.id.current_coin).equals("250"));
        tap(a, R.id.comment_btn);
        // With no app able to take the market intent, the jump fails with a toast.
        assertEquals("跳转失败，好像出错了！", ShadowToast.getTextOfLatestToast()); // no market app yet

        // addMarketApp makes an app answer the market intent and returns that intent, whose data
        // the launch must carry.
        Intent market = SupportRulesTest.addMarketApp(a);
        tap(a, R.id.comment_btn);
        ShadowActivity.IntentForResult opened = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(102, opened.requestCode);
        assertEquals(market.getData(), opened.intent.getData());
        c.pause().stop();
        // Even a cancelled return from the market is credited: points go from 250 to 270.
        shadowOf(a).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        c.restart().resume();
        waitUntil(() -> text(a, R.id.current_coin).equals("270"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.comment_press_btn).getVisibility());
    }
}
