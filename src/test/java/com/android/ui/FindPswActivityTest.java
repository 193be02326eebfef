/*
 * Drives the password-reset flow end to end in Robolectric. The test opens the reset screen from
 * the login screen's link, requests an SMS code and reads it back from BackendServer. It then
 * checks the toast shown for a missing new password, for a wrong code, and for a successful reset.
 * logsIn replays a full login and is used afterwards to show the old password is refused and the
 * new one accepted.
 */
package com.android.ui;

import static com.android.ui.RegistActivityTest.click;
import static com.android.ui.RegistActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.android.backend.BackendServer;
import com.android.ralvarex.AppTest;
import com.android.ralvarex.R;
import com.android.utils.PreferencesMgr;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Password reset, opened from the login screen's "forgetPsw". */
public class FindPswActivityTest extends AppTest {
    private static final String MOBILE = "13800000001";

    /** Logs in through the login screen; true when it closes as logged in. */
    static boolean logsIn(String mobile, String pwd) throws Exception {
        // Cleared first so a true flag left by an earlier login cannot make the return value true.
        PreferencesMgr.setBoolean("isLogin", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone, mobile);
        type(login, R.id.password, pwd);
        click(login.findViewById(R.id.privacy_checkbox));
        // The wait below ends only on a different toast or on finishing; without this snapshot, a
        // leftover toast would end it at once.
        String before = ShadowToast.getTextOfLatestToast();
        click(login.findViewById(R.id.login));
        waitUntil(() -> login.isFinishing() || (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(before)));
        // True only when the screen closed and the login flag was set.
        return login.isFinishing() && PreferencesMgr.getBoolean("isLogin", false);
    }

    @Test
    public void resetsThePasswordWithTheSmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.forgetPsw));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(FindPswActivity.class.getName(), next.getComponent().getClassName());
        FindPswActivity screen = Robolectric.buildActivity(FindPswActivity.class, next).setup().get();
        View submit = screen.findViewById(R.id.find_submit);

        type(screen, R.id.phone, MOBILE);
        click(screen.findViewById(R.id.getVc));
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = BackendServer.smsCode(MOBILE);
        type(screen, R.id.vc, code);
        click(submit);
        // Checked without waiting, so this toast must appear within the click itself.
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.password, "newpass1");
        type(screen, R.id.vc, RegistActivityTest.wrong(code));
        click(submit);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code keeps the screen open for another try.
        assertFalse(screen.isFinishing());

        type(screen, R.id.vc, code);
        click(submit);
        waitUntil(() -> screen.isFinishing());
        assertEquals("密码重置成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // After the reset, "123456" must be refused.
        assertFalse(logsIn(MOBILE, "123456"));
        assertTrue(logsIn(MOBILE, "newpass1"));
    }
}
