/*
 * Checks the bill screen's two tabs against one user's balance log after an export charge is
 * posted. Each tab's rows are read as the tip text and the amount joined by a space.
 */
package com.android.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.ralvarex.AppTest;
import com.android.ralvarex.R;
import com.google.android.material.tabs.TabLayout;
import com.ralvarex.video.record.NewRecordExpenseTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MyBillActivity: balancelog's entries in the recharge tab (type 1) and the spend tab (the rest). */
public class MyBillTest extends AppTest {

    @Test
    public void rechargesAndSpendsIncludingExportChargesGoToTheirTabs() throws Exception {
        // Logs in as user 10001 and posts a 20-coin charge against template 3006.
        MyCollectTest.logIn(10001, "seed-token-10001");
        NewRecordExpenseTest.charge(3006, 20); // an export charge, posted by the record screen

        MyBillActivity a = Robolectric.buildActivity(MyBillActivity.class).setup().get();
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        ViewPager pager = a.findViewById(R.id.viewpager);
        // Waits until both tabs and both page fragments exist before reading them.
        waitUntil(() -> tabs.getTabCount() == 2 && a.getSupportFragmentManager().getFragments().size() == 2);
        assertEquals("充值记录", tabs.getTabAt(0).getText().toString());
        assertEquals("消费记录", tabs.getTabAt(1).getText().toString());
        // Selecting the spend tab and waiting for the pager to follow gives both pages their
        // views.
        tabs.getTabAt(1).select();
        waitUntil(() -> pager.getCurrentItem() == 1);

        List<Fragment> pages = a.getSupportFragmentManager().getFragments();
        assertEquals(Arrays.asList("新用户奖励 +100金币"), rows(pages.get(0)));
        // The posted charge lists among the spends, next to a -70 spend; the recharge tab holds
        // only the new-user reward.
        assertEquals(Arrays.asList("导出《城市夜景》 -20金币", "导出《生日快乐》 -70金币"), rows(pages.get(1)));
    }

    /**
     * Reads only the rows currently laid out as children.
     */
    private static List<String> rows(Fragment page) {
        RecyclerView list = page.getView().findViewById(R.id.shoppingRecycler);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tip)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.gold)).getText());
        }
        return out;
    }
}
