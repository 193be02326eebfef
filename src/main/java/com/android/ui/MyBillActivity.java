/*
 * Shows the user's balance log as two swipeable pages. The screen posts the stored token and uid
 * to a log endpoint and splits the returned entries by type: type 1 goes to one list and every
 * other type to the other. Each list becomes a ShoppingListFragment page with its own tab. The
 * adapter is created over the still-empty fragment and title lists, and the success callback fills
 * them and calls notifyDataSetChanged. Tab selection toggles the title weight, and foreground time
 * is reported to the analytics agent.
 */
package com.android.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.android.adapter.TabAdapter;
import com.android.bean.GoldLogBean;
import com.android.fragment.ShoppingListFragment;
import com.android.ralvarex.R;
import com.android.utils.GsonUtils;
import com.android.utils.NetworkOper;
import com.android.utils.PreferencesMgr;
import com.githang.statusbar.StatusBarCompat;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyBillActivity extends AppCompatActivity {
    private TabAdapter adapter;
    RelativeLayout back;
    TabLayout tabLayout;
    ViewPager viewpager;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabName = new ArrayList<>();
    private HashMap<String, String> params = new HashMap<>();
    private ArrayList<GoldLogBean.ListBean> rechargeList = new ArrayList<>();
    private ArrayList<GoldLogBean.ListBean> spendList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must come after setContentView and before initView, since initView
        // dereferences the bound tabLayout and viewpager.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bill);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Keeps the tab indicator following swipes on the pager.
        viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        adapter = new TabAdapter(getSupportFragmentManager(), fragments, tabName);
        // The request is started before setAdapter but answers asynchronously, so the pager first
        // shows no pages until the callback adds both and notifies the adapter.
        initData();
        viewpager.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the adapter's titles and rebuilds them when the
        // adapter reports a change, so the two titles appear once the data arrives.
        tabLayout.setupWithViewPager(viewpager);
        // Selected tab title is bold, the others normal
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Reaches the title TextView through the tab strip in three steps: child 0 of the
            // TabLayout, then the tab at the selected position, then that tab's child at index 1.
            // This works only while TabLayout keeps that view structure.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ((TextView) ((LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(tab.getPosition())).getChildAt(1)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((TextView) ((LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(tab.getPosition())).getChildAt(1)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        MobclickAgent.onEvent(getApplicationContext(), "page_my_bill");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent records the time this page spends in the
        // foreground.
        MobclickAgent.onResume(getApplicationContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getApplicationContext());
    }

    private void initData() {
        // Missing preferences fall back to an empty token and uid 0, and those values are still
        // sent.
        params.put("token", PreferencesMgr.getString("token", ""));
        params.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        OkGo.<String>post("https://api.service.example/balancelog").upJson(NetworkOper.buildQueryParam(this, params)).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    GoldLogBean goldLogBean = GsonUtils.getGson().fromJson(response.body(), GoldLogBean.class);
                    if (goldLogBean != null) {
                        // Entries of type 1 go to the first page and all others to the second. For
                        // types 1, 2, 1, the first page gets two entries and the second gets one.
                        for (int i = 0; i < goldLogBean.getList().size(); i++) {
                            if (goldLogBean.getList().get(i).getType() == 1) {
                                rechargeList.add(goldLogBean.getList().get(i));
                            } else {
                                spendList.add(goldLogBean.getList().get(i));
                            }
                        }
                        // Pages and titles are appended in matching order so tab 0 titles the
                        // first list. The lists are never cleared, so only the single call from
                        // initView keeps each page added once.
                        fragments.add(ShoppingListFragment.newInstance(rechargeList));
                        fragments.add(ShoppingListFragment.newInstance(spendList));
                        tabName.add("充值记录");
                        tabName.add("消费记录");
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Any exception while parsing or splitting is only printed, which leaves the
                    // pager with no pages.
                    e.printStackTrace();
                }
            }

            // A failed request adds no pages, so the screen keeps an empty pager.
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Navigates back, which by default finishes this screen.
     */
    public void onClick() {
        onBackPressed();
    }
}
