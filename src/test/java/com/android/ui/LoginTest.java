/*
 * Drives the login screen by filling the phone and password fields and the agreement checkbox,
 * clicking login, and checking the preferences and toasts that follow. The success case waits for
 * is_vip to reach 1 and then reads the stored login flag, uid, token and phone. The refusal case
 * waits for the server's message toast. The input case checks that each bad input gets exactly one
 * toast and no login.
 */
package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.android.backend.BackendServer;
import com.android.ralvarex.AppTest;
import com.android.ralvarex.R;
import com.android.utils.PreferencesMgr;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** LoginActivity: phone and password against the backend stand-in's login and cardinfo. */
public class LoginTest extends AppTest {

    /**
     * Each test builds its own activity through setup, so the views that fill looks up exist.
     */
    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void fill(LoginActivity a, String phone, String password, boolean agreed) {
        ((EditText) a.findViewById(R.id.phone)).setText(phone);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        ((CheckBox) a.findViewById(R.id.privacy_checkbox)).setChecked(agreed);
    }

    @Test
    public void registeredUserLogsInStoresTokenAndVipAndCloses() throws Exception {
        // VIP is granted to uid 10001 before login, so the stored is_vip flag can become 1, which
        // is the condition the test waits on.
        BackendServer.grantVip(10001, 30);
        LoginActivity a = open();
        fill(a, "13800000001", "123456", true);
        a.findViewById(R.id.login).performClick();
        // Only is_vip is waited on; the other keys are asserted after it holds, so they must
        // already be written by then.
        waitUntil(() -> PreferencesMgr.getInt("is_vip", 0) == 1);
        assertTrue(a.isFinishing());
        assertTrue(PreferencesMgr.getBoolean("isLogin", false));
        assertEquals(10001, PreferencesMgr.getInt("uid", 0));
        String token = PreferencesMgr.getString("token", "");
        assertFalse(token.isEmpty());
        assertNotEquals("seed-token-10001", token); // a fresh token from this login
        assertEquals("13800000001", PreferencesMgr.getString("phone", ""));
    }

    // issue 9: a wrong password is refused at login
    @Test
    public void wrongPasswordShowsTheServersMsgAndStaysLoggedOut() throws Exception {
        LoginActivity a = open();
        // The password differs from the working one only by a trailing digit.
        fill(a, "13800000001", "1234567", true);
        a.findViewById(R.id.login).performClick();
        waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertFalse(PreferencesMgr.getBoolean("isLogin", false));
        // An empty default means no token was stored.
        assertEquals("", PreferencesMgr.getString("token", ""));
    }

    // Each input below would get a toast of its own from the stand-in were it sent; the check's toast must stay the only one.
    @Test
    public void badInputToastsWithoutARequest() throws Exception {
        LoginActivity a = open();
        // In each case one input is broken and the others stay valid, so the expected toast points
        // to a single check.
        expectLocalToast(a, "13800000001", "123456", false, "请您先阅读并同意注册协议和隐私条款");
        expectLocalToast(a, "", "123456", true, "请输入手机号");
        // A ten-digit number and an eleven-digit number that starts with 2 get the same message.
        expectLocalToast(a, "1380000000", "123456", true, "请输入正确的手机号");
        expectLocalToast(a, "23800000001", "123456", true, "请输入正确的手机号");
        expectLocalToast(a, "13800000001", "", true, "请输入密码");
        assertFalse(PreferencesMgr.getBoolean("isLogin", false));
        assertFalse(a.isFinishing());
    }

    /**
     * The toast count is read before the click and compared after a half-second wait. A toast from
     * a sent request would push the count past before + 1.
     */
    private static void expectLocalToast(LoginActivity a, String phone, String pwd, boolean agreed, String toast) throws Exception {
        fill(a, phone, pwd, agreed);
        int before = ShadowToast.shownToastCount();
        a.findViewById(R.id.login).performClick();
        // The wait condition depends only on the clock, which gives any request half a second to
        // show its own toast.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, ShadowToast.shownToastCount());
    }
}
