/*
 * Takes the profile screen through three states (logged out, logged in as a VIP, logged out again)
 * and checks its labels, visibilities and the activity each entry starts. tap clicks a view and
 * returns the intent that click started. shown reads a TextView. logIn completes LoginActivity
 * with fixed credentials and waits until it finishes and the isLogin preference is set. State
 * carries between steps through PreferencesMgr and BackendServer, so the order matters. The home
 * screen's dialog must be confirmed before the task-centre flag turns on, and grantVip must run
 * before the login so that is_vip becomes 1.
 */
package com.android.ui;

import static com.android.ralvarex.UiHelp.standIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.backend.BackendServer;
import com.android.constant.ApiConstant;
import com.android.ralvarex.AppTest;
import com.android.ralvarex.MainActivity;
import com.android.ralvarex.R;
import com.android.ralvarex.wxapi.WXPayEntryActivity;
import com.android.utils.PreferencesMgr;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** PersonalInfoActivity, opened from the home screen: login and VIP state, where its entries lead, and logging out. */
public class ProfileTest extends AppTest {

    /**
     * getNextStartedActivity takes the oldest started intent off the shadow's queue. Because every
     * click's intent is consumed here, the result is the one this click started.
     */
    private static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Asserts that the intent leads to LoginActivity and builds that activity from it, so any
     * extras the profile added reach the login screen. The privacy box is ticked before the login
     * is clicked.
     */
    private static void logIn(Intent toLogin) throws Exception {
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        ((CheckBox) login.findViewById(R.id.privacy_checkbox)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        // The login finishes asynchronously, so both the finishing flag and the stored isLogin
        // must be waited for, not read once.
        waitUntil(() -> login.isFinishing() && PreferencesMgr.getBoolean("isLogin", false));
    }

    @Test
    public void entriesLeadToLoginThenToTheirScreensWithTheTaskCentreAsConfigured() throws Exception {
        PersonalInfoActivity before = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        assertEquals(View.GONE, before.findViewById(R.id.person_task).getVisibility()); // configure not read yet

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Confirms the latest dialog, the one MainActivity showed on start. Only after that does
        // androidEnableTaskCenter turn true, which is what makes person_task visible on the next
        // profile screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitUntil(() -> PreferencesMgr.getBoolean("androidEnableTaskCenter", false));
        Intent toProfile = tap(main, R.id.person);
        PersonalInfoActivity p = Robolectric.buildActivity(PersonalInfoActivity.class, toProfile).setup().get();
        assertEquals("点击登录", shown(p, R.id.person_name));
        assertEquals(View.GONE, p.findViewById(R.id.person_vip).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.person_task).getVisibility());
        // While logged out, every one of these five entries leads to LoginActivity instead of its
        // own screen.
        for (int entry : new int[]{R.id.person_open_vip, R.id.person_gold, R.id.person_collect, R.id.person_bill, R.id.person_task}) {
            assertEquals(LoginActivity.class.getName(), tap(p, entry).getComponent().getClassName());
        }

        // Grants user 10001 thirty units of VIP before logging in, so the session the login stores
        // reports is_vip as 1.
        BackendServer.grantVip(10001, 30);
        logIn(tap(p, R.id.person_header));
        waitUntil(() -> PreferencesMgr.getInt("is_vip", 0) == 1);

        // A fresh screen built from the same intent reads the now stored login and VIP state.
        PersonalInfoActivity q = Robolectric.buildActivity(PersonalInfoActivity.class, toProfile).setup().get();
        assertEquals("13800000001", shown(q, R.id.person_name));
        assertEquals("简影号：10001", shown(q, R.id.person_uid));
        assertEquals("VIP会员", shown(q, R.id.person_vip));
        Intent vip = tap(q, R.id.person_open_vip);
        assertEquals(WXPayEntryActivity.class.getName(), vip.getComponent().getClassName());
        // The type extra tells the payment screen which purchase to show: 1 from the VIP entry, 2
        // from the gold entry.
        assertEquals(1, vip.getIntExtra("type", 0));
        Intent gold = tap(q, R.id.person_gold);
        assertEquals(WXPayEntryActivity.class.getName(), gold.getComponent().getClassName());
        assertEquals(2, gold.getIntExtra("type", 0));
        assertEquals(MyCollectActivity.class.getName(), tap(q, R.id.person_collect).getComponent().getClassName());
        assertEquals(MyBillActivity.class.getName(), tap(q, R.id.person_bill).getComponent().getClassName());
        assertEquals(TaskActivity.class.getName(), tap(q, R.id.person_task).getComponent().getClassName());
    }

    @Test
    public void loggingOutEndsTheSessionAtTheStandInAndShowsTheLoggedOutHub() throws Exception {
        PersonalInfoActivity p = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        assertEquals(View.GONE, p.findViewById(R.id.person_logout).getVisibility());
        logIn(tap(p, R.id.person_header));
        // The controller is kept so that the lifecycle can be driven later; pause and resume make
        // the screen re-read the login.
        ActivityController<PersonalInfoActivity> c = Robolectric.buildActivity(PersonalInfoActivity.class).setup();
        PersonalInfoActivity q = c.get();
        String token = PreferencesMgr.getString("token", "");
        // The stored token is accepted by the backend before logout, answering success 1.
        assertEquals(1, standIn(ApiConstant.PERSON_INFO, token).optInt("success"));

        q.findViewById(R.id.person_logout).performClick();
        waitUntil(() -> shown(q, R.id.person_name).equals("点击登录"));
        assertEquals(View.GONE, q.findViewById(R.id.person_logout).getVisibility());
        // After logout the same token is refused with code -1997, so logging out also ended the
        // session on the server side.
        assertEquals(-1997, standIn(ApiConstant.PERSON_INFO, token).optInt("code"));   // the stand-in forgot the token
        // Logs back in through the collect entry; the pause and resume that follow make q redraw
        // with the phone number again.
        logIn(tap(q, R.id.person_collect));
        c.pause().resume();
        assertEquals("13800000001", shown(q, R.id.person_name));
    }
}
