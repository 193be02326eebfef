package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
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

/** RegistActivity and FindPswActivity: the sms code from the stand-in, then a login with the result. */
public class AccountScreensTest extends AppTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps 获取验证码 and returns the code the stand-in sent to the phone. */
    private static String askCode(Activity a, String phone) throws Exception {
        type(a, R.id.phone, phone);
        a.findViewById(R.id.getVc).performClick();
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = BackendServer.smsCode(phone);
        assertNotNull(code);
        return code;
    }

    /** Logs in through LoginActivity (phone prefilled from the last screen); true when it closed logged in. */
    private static boolean logIn(String password) throws Exception {
        PreferencesMgr.setBoolean("isLogin", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.password, password);
        ((CheckBox) login.findViewById(R.id.privacy_checkbox)).setChecked(true);
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.login).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        return login.isFinishing() && PreferencesMgr.getBoolean("isLogin", false);
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() throws Exception {
        RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
        String code = askCode(reg, "13900000009");
        TextView getVc = reg.findViewById(R.id.getVc);
        assertFalse(getVc.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String shown = getVc.getText().toString();
        assertTrue(shown, shown.matches("5[45]s后重新获取"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", getVc.getText().toString());
        assertTrue(getVc.isEnabled());

        type(reg, R.id.vc, code);
        type(reg, R.id.password, "pass99");
        ((CheckBox) reg.findViewById(R.id.privacy_checkbox)).setChecked(true);
        reg.findViewById(R.id.regist).performClick();
        waitUntil(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        assertTrue(logIn("pass99"));
        assertEquals("13900000009", PreferencesMgr.getString("phone", ""));
        assertTrue(PreferencesMgr.getInt("uid", 0) > 10002);
    }

    @Test
    public void aWrongCodeIsRefusedAndNoUserIsMade() throws Exception {
        RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
        String code = askCode(reg, "13900000009");
        type(reg, R.id.vc, code.equals("000000") ? "111111" : "000000");
        type(reg, R.id.password, "pass99");
        ((CheckBox) reg.findViewById(R.id.privacy_checkbox)).setChecked(true);
        reg.findViewById(R.id.regist).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reg.isFinishing());

        PreferencesMgr.setString("phone", "13900000009");
        assertFalse(logIn("pass99"));
        assertEquals("该手机号还未注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void findPasswordSetsTheOneTheNextLoginTakes() throws Exception {
        FindPswActivity find = Robolectric.buildActivity(FindPswActivity.class).setup().get();
        String code = askCode(find, "13800000001");
        type(find, R.id.vc, code);
        type(find, R.id.password, "newpass1");
        find.findViewById(R.id.find_submit).performClick();
        waitUntil(find::isFinishing);

        assertFalse(logIn("123456"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(logIn("newpass1"));
        assertEquals(10001, PreferencesMgr.getInt("uid", 0));
    }
}
