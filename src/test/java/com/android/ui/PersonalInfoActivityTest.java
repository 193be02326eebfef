package com.android.ui;

import static com.android.ui.RegistActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.ralvarex.AppTest;
import com.android.ralvarex.R;
import com.android.ralvarex.wxapi.WXPayEntryActivity;
import com.android.utils.PreferencesMgr;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The profile screen behind the home's person button. */
public class PersonalInfoActivityTest extends AppTest {

    private static Intent clickAndFollow(PersonalInfoActivity screen, int id) {
        click(screen.findViewById(id));
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void entriesAskForLoginThenOpenTheirScreens() {
        ActivityController<PersonalInfoActivity> controller = Robolectric.buildActivity(PersonalInfoActivity.class).setup();
        PersonalInfoActivity screen = controller.get();
        assertEquals("点击登录", ((TextView) screen.findViewById(R.id.person_name)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.person_uid).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.person_task).getVisibility());
        assertEquals(LoginActivity.class.getName(), clickAndFollow(screen, R.id.person_bill).getComponent().getClassName());

        BoundScreensTest.logIn();
        PreferencesMgr.setBoolean("androidEnableTaskCenter", true);
        controller.pause().resume(); // back from the login
        assertEquals("13800000001", ((TextView) screen.findViewById(R.id.person_name)).getText().toString());
        assertEquals("简影号：10001", ((TextView) screen.findViewById(R.id.person_uid)).getText().toString());
        assertEquals("普通用户", ((TextView) screen.findViewById(R.id.person_vip)).getText().toString());
        Intent vip = clickAndFollow(screen, R.id.person_open_vip);
        assertEquals(WXPayEntryActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(1, vip.getIntExtra("type", 0));
        assertEquals(2, clickAndFollow(screen, R.id.person_gold).getIntExtra("type", 0));
        assertEquals(MyCollectActivity.class.getName(), clickAndFollow(screen, R.id.person_collect).getComponent().getClassName());
        assertEquals(MyBillActivity.class.getName(), clickAndFollow(screen, R.id.person_bill).getComponent().getClassName());
        assertEquals(TaskActivity.class.getName(), clickAndFollow(screen, R.id.person_task).getComponent().getClassName());
    }
}
