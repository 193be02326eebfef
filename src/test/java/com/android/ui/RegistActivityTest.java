/*
 * Covers registration reached from the login screen's regist button. The first test checks phone
 * validation and the 60-second countdown on the get-code button. The second checks the agreement
 * checkbox, a wrong code and the right one. click idles the main looper after each click. open
 * goes through LoginActivity and builds RegistActivity from the intent it started.
 * BackendServer.smsCode exposes the code sent to a number, and a finished registration is
 * confirmed by logging in with FindPswActivityTest.logsIn.
 */
package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.backend.BackendServer;
import com.android.ralvarex.AppTest;
import com.android.ralvarex.R;
import com.android.utils.PreferencesMgr;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Registration, opened from the login screen's "regist". */
public class RegistActivityTest extends AppTest {
    private static final String MOBILE = "13900000009";

    static void click(View v) {
        v.performClick();
        // Without this idle the next click could still fall inside the debounce window and be
        // ignored.
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife's debounce lets the next click through
    }

    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static RegistActivity open() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.regist));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RegistActivity.class, next).setup().get();
    }

    /** A code the backend did not send. */
    static String wrong(String code) {
        // Adds 1 and wraps within six digits, so the result always differs from code and keeps its
        // width. For example, "123456" gives "123457" and "999999" gives "000000". code must parse
        // as an integer.
        return String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
    }

    @Test
    public void smsCodeCountsDown() throws Exception {
        RegistActivity screen = open();
        TextView getVc = screen.findViewById(R.id.getVc);
        // A 10-digit number is rejected with the wrong-number toast before any request is sent.
        type(screen, R.id.phone, "2390000000");
        click(getVc);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.phone, MOBILE);
        click(getVc);
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(BackendServer.smsCode(MOBILE) != null);
        assertEquals("60s后重新获取", getVc.getText().toString());
        assertFalse(getVc.isEnabled());
        // idleFor advances the main looper's clock. After 15 s the label reads 45 s. After 46 s
        // more, 61 s in all, the 60-second countdown has run out and the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("45s后重新获取", getVc.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
        assertEquals("获取验证码", getVc.getText().toString());
        assertTrue(getVc.isEnabled());
    }

    @Test
    public void registersWithTheSmsCode() throws Exception {
        RegistActivity screen = open();
        type(screen, R.id.phone, MOBILE);
        click(screen.findViewById(R.id.getVc));
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = BackendServer.smsCode(MOBILE);
        type(screen, R.id.password, "abc123");
        View regist = screen.findViewById(R.id.regist);

        type(screen, R.id.vc, code);
        // With the privacy box still unticked, registration is refused with the agreement toast
        // even though the code is right.
        click(regist);
        assertEquals("请您先阅读并同意注册协议和隐私条款", ShadowToast.getTextOfLatestToast());
        click(screen.findViewById(R.id.privacy_checkbox));

        type(screen, R.id.vc, wrong(code));
        // A wrong code produces an error toast and keeps the screen open.
        click(regist);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        type(screen, R.id.vc, code);
        click(regist);
        waitUntil(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        // A successful registration stores the number under the phone preference and finishes the
        // screen.
        assertEquals(MOBILE, PreferencesMgr.getString("phone", ""));
        assertTrue(FindPswActivityTest.logsIn(MOBILE, "abc123"));
    }
}
