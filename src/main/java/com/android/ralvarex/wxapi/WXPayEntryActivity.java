/*
 * Runs a purchase screen with two pager pages, one for buying a VIP membership and one for buying
 * gold coins, and drives both WeChat Pay and Alipay payments from it. On create it loads the VIP
 * and coin product lists; each page, when built, requests the membership info and (gold page) the
 * coin balance. Picking a product opens a payment sheet, then requestOrder asks the server for an
 * order and hands it to the WeChat or Alipay SDK. WeChat results return through onNewIntent and
 * onResp, Alipay results through mHandler; both refresh the VIP info after a delay or re-check the
 * balance. The shared params map, payType, payM, thisGold and the dialog field are read and
 * written by all of these steps, so payType and payM must be set before an order is requested.
 */
package com.android.ralvarex.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.android.bean.FinishPageEvent;
import com.android.ralvarex.R;
import com.android.ui.WebViewActivity;
import com.android.utils.NetworkOper;
import com.android.utils.PreferencesMgr;
import com.android.utils.ToastUtils;
import com.android.utils.UIUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.githang.statusbar.StatusBarCompat;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class name and its wxapi package follow the WeChat SDK convention for the activity that
 * receives pay results, which arrive here through IWXAPIEventHandler.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in initWxPay, the last step of onCreate; used to check that WeChat is installed, to
     * send pay requests and to decode returned intents.
     */
    private IWXAPI api;
    @BindView(R.id.back)
    RelativeLayout back;
    @BindView(R.id.tab)
    SlidingTabLayout tab;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    /**
     * The gold page's adapter wraps this exact list, so initData clears and refills it in place
     * instead of replacing it.
     */
    private List<AppleproductlistModel> data = new ArrayList<>();//金币
    /**
     * Filled by initDataVip; index 0 is the product bought with payM 0 and index 1 the one bought
     * with payM 1, so the VIP buttons do nothing until it holds enough entries.
     */
    private List<AppleproductlistModel> vipdata = new ArrayList<>();//vip
    private MyGoldAdapter adapter;
    private MyGoldAdapter vipadapter = null;

    /**
     * One map reused by every request; each request method clears it first so keys such as "pid"
     * or "os" from an earlier request are not sent with the next one.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Its size is the page count and its order fixes page positions: 0 is the VIP page, 1 the gold
     * page.
     */
    private List<String> tabs = new ArrayList<>();
    private TabPagerAdapter tabPagerAdapter;
    /**
     * The Message.what value that routes Alipay results from the pay thread to mHandler.
     */
    public static final int SDK_PAY_FLAG = 10000;
    /**
     * Starts as the intent's "type" extra (1 opens the VIP page); later set to 1 for a VIP
     * purchase or 0 for a coin purchase, and read by requestOrder to pick the endpoint and by both
     * result handlers to pick the follow-up.
     */
    int payType;
    /**
     * From the intent's "result" extra; when false, closing the VIP success dialog also posts a
     * FinishPageEvent.
     */
    private boolean result;
    /**
     * The last balance read from the server; -1 means none has been loaded, which initGold uses to
     * skip the success or pending toast.
     */
    int thisGold = -1;
    /**
     * Loading dialog shown in onCreate and replaced with a new one when a payment method is
     * chosen; dismissPayDialog closes whichever is current.
     */
    private Dialog dialog;
    /**
     * 0 for the product at vipdata index 0, 1 for index 1; only read when payType is 1, to choose
     * the analytics event after a successful payment.
     */
    private int payM = 0;
    boolean isVipModel = false;
    int neadGoldCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife binds back, tab and viewpager, and init uses
        // those views.
        setContentView(R.layout.activity_vip_and_gold_view);
        StatusBarCompat.setStatusBarColor(this, Color.BLACK);
        ButterKnife.bind(this);
        // This loading dialog stays up until initDataVip's request finishes, since that callback
        // dismisses it in every outcome.
        dialog = UIUtils.initDialog(this);
        dialog.show();
        // A missing "type" extra gives 0, so the gold page opens by default.
        payType = getIntent().getIntExtra("type",0);
        result = getIntent().getBooleanExtra("result", false);
        // init must run before the list requests, because it builds the pager whose gold page
        // creates the adapter that initData notifies.
        init();
        initDataVip();
        initData();
        initWxPay();
    }

    /**
     * Bolds the title at currentPosition and resets every other title to the default typeface; it
     * is called from both the tab and the page listeners so the style follows taps and swipes
     * alike.
     */
    private void changeTabTextSize(int currentPosition) {
        int count = tab.getTabCount();
        for (int i = 0; i < count; i++) {
            TextView tv = tab.getTitleView(i);
            if (i == currentPosition) {
                tv.setTypeface(Typeface.DEFAULT_BOLD);
            }else {
                tv.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    private void init() {
        // Clearing first keeps the titles from doubling if init runs again; tabs must be filled
        // before the adapter is set because getCount reads it.
        tabs.clear();
        tabs.add("开通会员");
        tabs.add("我的金币");
        // With only two pages, any limit of one or more keeps both pages created, so both pages'
        // network requests fire as soon as the pager is laid out.
        viewpager.setOffscreenPageLimit(3);
        tab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                changeTabTextSize(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                changeTabTextSize(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        tabPagerAdapter = new TabPagerAdapter(this);
        viewpager.setAdapter(tabPagerAdapter);
        // SlidingTabLayout reads its titles from the pager's adapter, so the adapter has to be set
        // before this call.
        tab.setViewPager(viewpager);
        // Only payType 1 opens the VIP page; every other value, including the default 0, opens the
        // gold page.
        if (payType==1){
            viewpager.setCurrentItem(0);
        }else {
            viewpager.setCurrentItem(1);
        }

        // Applies the bold style to whichever tab is current at start, in addition to the
        // listener-driven updates.
        changeTabTextSize(tab.getCurrentTab());
    }

    ///会员信息
    private void initVIPInfo() {
        // Used after a successful VIP payment: re-reads the membership, stores is_vip and vip_type
        // in preferences, rebuilds the pages and shows a non-cancelable success dialog with the
        // expiry date.
        params.clear();
        params.put("token", PreferencesMgr.getString("token", ""));
        params.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        PostRequest<String> post = OkGo.<String>post("https://api.payservice.example/cardinfo")
                .upJson(NetworkOper.buildQueryParam(this, params));
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());

                    int success = jsonObject.optInt("success");
                    int code = jsonObject.optInt("code");
                    // Any response whose success is not 1 only has an effect when code is -1997,
                    // which clears the login flag and the stored VIP values and asks the user to
                    // log in again.
                    if (success == 1) {
                        int vipType = jsonObject.optInt("vip_type");
                        ///0否，1是
                        int isVip = jsonObject.optInt("is_vip");
                        PreferencesMgr.setInt("is_vip", isVip);
                        PreferencesMgr.setInt("vip_type", vipType);
                        // Because getItemPosition returns POSITION_NONE, both pages are destroyed
                        // and re-inflated, which reruns their own membership and balance requests
                        // so they show the new status.
                        tabPagerAdapter.notifyDataSetChanged();
                        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.vip_paysuccess_layout) {
                            @Override
                            public void onBind(CustomDialog dialog, View v) {
                                TextView user_name = v.findViewById(R.id.user_name);
                                TextView user_id = v.findViewById(R.id.user_id);
                                TextView make_now = v.findViewById(R.id.make_now);
                                TextView tip_out_time = v.findViewById(R.id.tip_out_time);
                                ImageView close_dialog = v.findViewById(R.id.close_dialog);
                                // vip_expire_time is read as whole seconds; transForDate scales it
                                // to milliseconds and drops the time of day.
                                Date strToDate = transForDate(jsonObject.optInt("vip_expire_time"));
                                String nickName = "用户" + jsonObject.optString("uid");
                                tip_out_time.setText("VIP截止到" + dateToString(strToDate, "yyyy-MM-dd"));
                                user_name.setText(nickName);
                                user_id.setText("简影号：" + jsonObject.optString("uid"));
                                close_dialog.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                make_now.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Posting FinishPageEvent only when the "result" extra was
                                        // false lets callers opened with result true keep their
                                        // own page open; this activity finishes in both cases.
                                        if (!result){
                                            EventBus.getDefault().post(new FinishPageEvent());
                                        }
                                        finish();
                                        dialog.dismiss();
                                    }
                                });

                            }
                        })
                                .setCancelable(false)
                                .setMaskColor(getResources().getColor(R.color.picture_color_half_grey))
                        ;
                    } else {
                        if (code == -1997) {
                            PreferencesMgr.setBoolean("isLogin", false);
                            PreferencesMgr.setInt("is_vip", 0);
                            PreferencesMgr.setInt("vip_type", 0);
                            ToastUtils.showToast(WXPayEntryActivity.this, "请重新登陆");
                            PreferencesMgr.setBoolean("isLogin", false);
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);

            }
        });
    }
   ///金币数目
    private void getGold(View item) {
        // Page-bound balance read: writes the server balance into this page's gold_number view and
        // keeps it in thisGold as the baseline initGold compares against.
        TextView gold_number = item.findViewById(R.id.gold_number);
        params.clear();
        params.put("token", PreferencesMgr.getString("token", ""));
        params.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        params.put("os", String.valueOf(1));
        PostRequest<String> post = OkGo.<String>post("https://api.payservice.example/balance")
                .upJson(NetworkOper.buildQueryParam(this, params));
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.optInt("success") == 1) {
                        int balance = object.optInt("balance");

                        // Stored before display so a later initGold can tell whether a payment
                        // changed the balance.
                        thisGold = balance;
                        gold_number.setText(String.valueOf(thisGold));

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);

            }
        });
    }

    ///会员信息
    private void initVIPInfo(View item, View vipLogo) {
        // Page-bound membership read: fills the given page's name, status text and status button,
        // and stores is_vip and vip_type in preferences the same way the no-argument overload
        // does.
        TextView user_name = item.findViewById(R.id.user_name);
        TextView vip_state_text = item.findViewById(R.id.vip_state_text);
        TextView vip_state_message = item.findViewById(R.id.vip_state_message);

        params.clear();
        params.put("token", PreferencesMgr.getString("token", ""));
        params.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        PostRequest<String> post = OkGo.<String>post("https://api.payservice.example/cardinfo")
                .upJson(NetworkOper.buildQueryParam(this, params));
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());

                    int success = jsonObject.optInt("success");
                    int code = jsonObject.optInt("code");
                    if (success == 1) {
                        int vipType = jsonObject.optInt("vip_type");
                        ///0否，1是
                        int isVip = jsonObject.optInt("is_vip");

                        String nickName = "用户" + jsonObject.optString("uid");
                        PreferencesMgr.setInt("is_vip", isVip);
                        PreferencesMgr.setInt("vip_type", vipType);
                        if (isVip == 1) {
                            vip_state_message.setText("续费会员");
                            // The selected state is the flag the VIP page's click handlers check;
                            // while selected, a tap shows a notice that renewal must wait until
                            // expiry instead of starting a purchase.
                            vip_state_message.setSelected(true);
                            // vipLogo is null on the gold page, which has no VIP icon.
                            if (vipLogo!=null){
                                vipLogo.setVisibility(View.VISIBLE);
                            }

                            Date strToDate = transForDate(jsonObject.optInt("vip_expire_time"));

                            vip_state_text.setText("VIP截止到" + dateToString(strToDate, "yyyy-MM-dd"));
                        } else {
                            vip_state_message.setSelected(false);
                            vip_state_message.setText("开通会员");
                            // For a non-VIP user the status text depends on the page: the VIP page
                            // (with an icon) says the user has no VIP, the gold page shows an
                            // invitation to join.
                            if (vipLogo!=null){
                                vipLogo.setVisibility(View.GONE);
                                vip_state_text.setText("您当前未开通简影VIP");
                            }else {
                                vip_state_text.setText("开通简影会员，享受尊贵特权");
                            }

                        }
                        user_name.setText(nickName);
                    } else {
                        // Same handling as the no-argument overload: only code -1997 resets the
                        // login flag and VIP values.
                        if (code == -1997) {
                            PreferencesMgr.setBoolean("isLogin", false);
                            PreferencesMgr.setInt("is_vip", 0);
                            PreferencesMgr.setInt("vip_type", 0);
                            ToastUtils.showToast(WXPayEntryActivity.this, "请重新登陆");
                            PreferencesMgr.setBoolean("isLogin", false);
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);

            }
        });
    }

    /**
     * Converts a count of seconds since the epoch into a Date at midnight of that day in the
     * default time zone; a null argument is treated as 0, the epoch itself.
     */
    public static Date transForDate(Integer s) {
        if (s == null) {
            s = 0;
        }
        // Widening to long before multiplying keeps large second counts from overflowing; for
        // example 1700000000 * 1000 exceeds the int range.
        long lcc = Long.valueOf(s);
        lcc = lcc * 1000;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            // Formatting to yyyy-MM-dd and parsing back removes the time of day; for example 90000
            // seconds becomes 90000000 ms, formats as "1970-01-02" in a UTC zone, and parses to
            // midnight of that date. If parsing fails, null is returned.
            date = sdf.parse(sdf.format(lcc));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Formats the date with a new SimpleDateFormat on each call, so the pattern can vary per
     * caller; here callers pass the Date from transForDate.
     */
    public static String dateToString(Date data, String formatType) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatType);
        return sdf.format(data);
    }


    /**
     * Builds the two pages as plain Views that also serve as their own page keys; position 0
     * becomes the VIP page and every other position the gold page.
     */
    class TabPagerAdapter extends PagerAdapter {
        private final Context mContext;

        public TabPagerAdapter(Context context) {
            this.mContext = context;
        }

        @Override

        public int getItemPosition(Object object) {
            return POSITION_NONE;//返回POSITION_NONE，调用notifyDataSetChanged时ViewPager会重新创建所有页面
        }

        @Override
        public int getCount() {
            // Follows the tabs list, so the pager has exactly as many pages as there are titles.
            return tabs.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are keyed by their own View, so identity comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup containter, int position, Object object) {
            // Undoes the addView in instantiateItem; needed because POSITION_NONE makes the pager
            // destroy every page on each refresh.
            containter.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab strip shows these strings as its titles.
            return tabs.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            if (position == 0) {
                // Inflated without a parent because the view is added to the container explicitly
                // before it is returned.
                view = LayoutInflater.from(mContext).inflate(R.layout.activity_openvip, null);
                TextView vip_xieyi = view.findViewById(R.id.vip_xieyi);
                TextView yinsi_xieyi = view.findViewById(R.id.yinsi_xieyi);
                LinearLayout month_vip_tile = view.findViewById(R.id.month_vip_tile);
                LinearLayout year_vip_tile = view.findViewById(R.id.year_vip_tile);
                TextView qa_pay = view.findViewById(R.id.qa_pay);
                TextView out_year_price = view.findViewById(R.id.out_year_price);
                // Strikes through the old year price; ANTI_ALIAS_FLAG is set again because
                // setFlags replaces all paint flags.
                out_year_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);

                ImageView vip_state_icon = view.findViewById(R.id.vip_state_icon);

                TextView vip_state_message = view.findViewById(R.id.vip_state_message);
                TextView vip_state_text = view.findViewById(R.id.vip_state_text);

                // The status button buys the same product as the year tile (vipdata index 1) when
                // the user is not a VIP, and otherwise shows the renewal notice.
                vip_state_message.setOnClickListener(v -> {

                    if (vip_state_message.isSelected()) {
                        // The notice embeds the current status text, which holds the expiry line
                        // once initVIPInfo has run, and falls back to a fixed phrase when the text
                        // is null.
                        MessageDialog.show("提示", "您的" + ((vip_state_text.getText() == null) ? "VIP未到期" : vip_state_text.getText().toString()) + ",请在VIP到期后进行续费操作", "好的")
                                .setOkButtonClickListener(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {

                                        // Returning false does not block the dialog's normal
                                        // dismissal on the OK button.
                                        return false;
                                    }
                                });
                    } else {
                        // Index 1 is read, so at least two VIP products are needed; before
                        // initDataVip finishes the tap does nothing.
                        if (vipdata != null && vipdata.size() > 1) {
                            // payM and payType are set before the sheet opens because the order
                            // request and the later result handlers read them.
                            payM = 1;
                            payType = 1;
                            AppleproductlistModel appleproductlistModel = vipdata.get(1);
                            showPayWxOrZfb(appleproductlistModel.apple_product_id);
                        }

                    }

                });
                year_vip_tile.setOnClickListener(v -> {

                    if (vip_state_message.isSelected()) {
                        MessageDialog.show("提示", "您的" + ((vip_state_text.getText() == null) ? "VIP未到期" : vip_state_text.getText().toString()) + ",请在VIP到期后进行续费操作", "好的")
                                .setOkButtonClickListener(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {

                                        return false;
                                    }
                                });
                    } else {
                        if (vipdata != null && vipdata.size() > 1) {
                            payM = 1;
                            payType = 1;
                            AppleproductlistModel appleproductlistModel = vipdata.get(1);
                            showPayWxOrZfb(appleproductlistModel.apple_product_id);
                        }


                    }

                });
                // The month tile buys vipdata index 0 with payM 0, so the success handlers log the
                // monthly event.
                month_vip_tile.setOnClickListener(v -> {

                    if (vip_state_message.isSelected()) {
                        MessageDialog.show("提示", "您的" + ((vip_state_text.getText() == null) ? "VIP未到期" : vip_state_text.getText().toString()) + ",请在VIP到期后进行续费操作", "好的")
                                .setOkButtonClickListener(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {

                                        return false;
                                    }
                                });
                    } else {
                        if (vipdata != null && vipdata.size() > 0) {
                            AppleproductlistModel appleproductlistModel = vipdata.get(0);
                            payM = 0;
                            payType = 1;
                            showPayWxOrZfb(appleproductlistModel.apple_product_id);
                        }

                    }

                });
                // The agreement and help links open bundled HTML pages in WebViewActivity, passing
                // the page through the "url" and "title" extras.
                vip_xieyi.setOnClickListener(v -> {
                    Intent vip_xieyidetail = new Intent();
                    vip_xieyidetail.setClass(WXPayEntryActivity.this, WebViewActivity.class);
                    vip_xieyidetail.putExtra("url", "file:///android_asset/vipAgreement.html");
                    vip_xieyidetail.putExtra("title", "会员协议");
                    startActivity(vip_xieyidetail);
                });
                qa_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent vip_xieyidetail = new Intent();
                        vip_xieyidetail.setClass(WXPayEntryActivity.this, WebViewActivity.class);
                        vip_xieyidetail.putExtra("url", "file:///android_asset/vipquest.html");
                        vip_xieyidetail.putExtra("title", "充值遇到问题");
                        startActivity(vip_xieyidetail);
                    }
                });
                yinsi_xieyi.setOnClickListener(v -> {
                    Intent intent = new Intent(WXPayEntryActivity.this, WebViewActivity.class);
                    intent.putExtra("url", "file:///android_asset/privacyagreement.html");
                    // Only the privacy page adds a "from" extra, with the value "policy".
                    intent.putExtra("from", "policy");
                    intent.putExtra("title", "隐私保护政策");
                    startActivity(intent);
                });

                // Passing the status icon lets the membership reply show or hide it on this page.
                initVIPInfo(view, vip_state_icon);

            } else {
                // Gold page: a grid of coin products, a link to the coin rules, a shortcut to the
                // VIP page, and the current balance.
                view = LayoutInflater.from(mContext).inflate(R.layout.activity_my_gold, null);
                RecyclerView myGold = view.findViewById(R.id.myGold);
                TextView gold_use_info = view.findViewById(R.id.gold_use_info);
                RelativeLayout open_vip_layout = view.findViewById(R.id.open_vip_layout);

                gold_use_info.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

                // Two columns, with the RecyclerView's own scrolling turned off in both
                // directions.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(WXPayEntryActivity.this, 2, RecyclerView.VERTICAL, false) {
                    @Override
                    public boolean canScrollHorizontally() {
                        return false;
                    }

                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };


                gold_use_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent vip_xieyidetail = new Intent();
                        vip_xieyidetail.setClass(WXPayEntryActivity.this, WebViewActivity.class);
                        vip_xieyidetail.putExtra("url", "file:///android_asset/golddetail.html");
                        vip_xieyidetail.putExtra("title", "金币使用规则");
                        startActivity(vip_xieyidetail);
                    }
                });

                myGold.setLayoutManager(gridLayoutManager);
                // The field is reassigned each time the gold page is rebuilt, so initData's notify
                // reaches the adapter of the page currently shown.
                adapter = new MyGoldAdapter(R.layout.item_mygold_layout, data);

                myGold.setAdapter(adapter);
                open_vip_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switches the pager to the VIP page.
                        viewpager.setCurrentItem(0);
                    }
                });
                // Item clicks come from the rootlayout child registered in convert; payType 0
                // marks a coin purchase so requestOrder picks the coin endpoints, and payM is left
                // unchanged.
                adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        // The data.size() check stops a tap from indexing an empty list while the
                        // product request is still pending.
                        if (data.size() > 0) {
                            payType = 0;
                            AppleproductlistModel appleproductlistModel = data.get(position);
                            showPayWxOrZfb(appleproductlistModel.apple_product_id);
                        }
                    }
                });
                // A null logo tells initVIPInfo it is filling the gold page.
                initVIPInfo(view, null);
                getGold(view);

            }


            // The same View is added here and returned as the page key that isViewFromObject and
            // destroyItem receive.
            container.addView(view);
            return view;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent in step; handleIntent then decodes it and calls
        // onReq or onResp on this activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq req) {

        // Requests from WeChat are only inspected for their type and otherwise ignored.
        req.getType();

    }

    /**
     * Maps the WeChat result code to a string resource for the toast; on success a VIP purchase
     * logs its event by payM and re-reads the membership three seconds later, while a coin
     * purchase re-checks the balance through initGold.
     */
    @Override
    public void onResp(BaseResp resp) {
        // This local holds a string resource id and shadows the boolean field of the same name,
        // which this method leaves unchanged.
        int result = 0;

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                if (payType == 1) {
                    if (payM == 0) {
                        //月度
                        MobclickAgent.onEvent(this, "10007");
                    } else if (payM == 1) {
                        //年度
                        MobclickAgent.onEvent(this, "10006");
                    }
                    // The method reference resolves to the no-argument initVIPInfo, the one that
                    // shows the success dialog.
                    mHandler.postDelayed(this::initVIPInfo, 3000);
                } else {
                    initGold();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = R.string.errcode_unsupported;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        // The loading dialog is closed for every result code, after the toast is shown.
        dismissPayDialog();
    }

    ///微信支付
    private void payWx(String appid, String partnerid, String prepayid, String packageStr, String noncestr, String timestamp, String sign) {
        // Copies the server's order fields into a PayReq and sends it to the WeChat app; the
        // outcome comes back later through onNewIntent and onResp.
        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.packageValue = packageStr;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.sign = sign;
        api.sendReq(req);
    }

    /// 微信初始化
    private void initWxPay() {
        String APP_ID = "YOUR_WECHAT_APP_ID";
        // Signature checking is turned off here, and the app id is registered with WeChat before
        // any pay request is sent.
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        api.registerApp(APP_ID);
    }

    //支付宝调起
    private void zfpPay(String orderInfo) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread and posts
        // its result map to mHandler; the true argument asks the SDK to show its own loading UI.
        final String orderInfoZfb = orderInfo;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(WXPayEntryActivity.this);
                Map<String, String> result = alipay.payV2(orderInfoZfb, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    ///支付宝回调
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // The Handler is created during construction on the main thread, so handleMessage runs
        // there and can update views and show toasts.
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult wraps the SDK's result map; only resultStatus decides the outcome.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Status "9000" is treated as success; then a VIP purchase logs its event
                        // and re-reads the membership after three seconds, and a coin purchase
                        // re-checks the balance.
                        if (payType == 1) {
                            if (payM == 0) {
                                //月度
                                MobclickAgent.onEvent(WXPayEntryActivity.this, "10007");
                            } else if (payM == 1) {
                                //年度
                                MobclickAgent.onEvent(WXPayEntryActivity.this, "10006");
                            }
                            mHandler.postDelayed(() -> {
                                initVIPInfo();
                            }, 3000);
                            Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        } else {
                            // initGold closes the loading dialog itself once its balance request
                            // finishes.
                            initGold();
                        }
                    } else {
                        // Every status other than "9000" counts as failure here.
                        Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        dismissPayDialog();
                    }
                    // Logs the whole result map for every Alipay result.
                    Log.w("zfbzfb", "payResult  " + msg.obj.toString());
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so Umeng can time each visit to this screen.
        MobclickAgent.onResume(getApplicationContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getApplicationContext());
    }

    //充值回调
    private void initGold() {
        // Re-reads the balance after a coin payment and compares it with thisGold: for example,
        // 100 then 160 shows the success toast and rebuilds the pages, 100 then 100 shows a toast
        // that the payment has not arrived yet, and -1 then 160 shows nothing.
        params.clear();
        params.put("token", PreferencesMgr.getString("token", ""));
        params.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        params.put("os", String.valueOf(1));
        PostRequest<String> post = OkGo.<String>post("https://api.payservice.example/balance")
                .upJson(NetworkOper.buildQueryParam(this, params));
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.optInt("success") == 1) {
                        int balance = object.optInt("balance");
                        if (thisGold != balance && thisGold != -1) {

                            thisGold = balance;
                            // Rebuilding the pages reruns getGold on the gold page, which
                            // redisplays the new balance.
                            tabPagerAdapter.notifyDataSetChanged();
                            Toast.makeText(WXPayEntryActivity.this, "购买成功！", Toast.LENGTH_SHORT).show();
                        } else if (thisGold == balance) {
                            Toast.makeText(WXPayEntryActivity.this, "好像支付信息还没到位，退出重进看看吧！", Toast.LENGTH_SHORT).show();
                        }
                        // Keeps the baseline at the latest server value in every branch, so a
                        // later check compares against it.
                        thisGold = balance;

                    } else {
                        Toast.makeText(WXPayEntryActivity.this, "金币数目请求失败了，请重试！", Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so the loading dialog closes even when the body fails
                // to parse.
                dismissPayDialog();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toast.makeText(WXPayEntryActivity.this, "金币数目请求失败了，请重试！", Toast.LENGTH_SHORT).show();
                dismissPayDialog();
            }
        });
    }

    //获取金币 种类
    private void initData() {
        // Loads the coin products into the shared data list; getString and getInt throw on a
        // missing key, which ends the loop early and skips the notify.
        params.clear();
        params.put("token", PreferencesMgr.getString("token", ""));
        params.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        params.put("os", String.valueOf(1));
        PostRequest<String> post = OkGo.<String>post("https://api.payservice.example/appleproductlist")
                .upJson(NetworkOper.buildQueryParam(this, params));
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.optInt("success") == 1) {
                        // Clearing first keeps repeated loads from duplicating entries.
                        data.clear();
                        JSONArray lists = object.getJSONArray("list");
                        for (int i = 0; i < lists.length(); i++) {
                            JSONObject jsonObject = lists.getJSONObject(i);
                            AppleproductlistModel appleproductlistModel = new AppleproductlistModel();
                            appleproductlistModel.apple_product_id = jsonObject.getString("apple_product_id");
                            appleproductlistModel.name = jsonObject.getString("name");
                            appleproductlistModel.num = jsonObject.getInt("num");
                            appleproductlistModel.price = jsonObject.getInt("price");
                            data.add(appleproductlistModel);

                        }
                        // Tells the gold page's grid to redraw from the refilled list.
                        adapter.notifyDataSetChanged();

                    } else {
                        Toast.makeText(WXPayEntryActivity.this, "商品列表请求失败了，请重试！", Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toast.makeText(WXPayEntryActivity.this, "商品列表请求失败了，请重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //获取VIP种类
    private void initDataVip() {
        // Loads the VIP products, which carry no "num" field, into vipdata; the loading dialog
        // from onCreate is closed on success, on a server failure, on a parse error and on a
        // network error.
        params.clear();
        params.put("token", PreferencesMgr.getString("token", ""));
        params.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        params.put("os", String.valueOf(1));
        PostRequest<String> post = OkGo.<String>post("https://api.payservice.example/vipproductlist")
                .upJson(NetworkOper.buildQueryParam(this, params));
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.optInt("success") == 1) {
                        // Cleared before refilling so index 0 and 1 keep meaning the first two
                        // products from the latest reply.
                        vipdata.clear();
                        JSONArray lists = object.getJSONArray("list");
                        for (int i = 0; i < lists.length(); i++) {
                            JSONObject jsonObject = lists.getJSONObject(i);
                            AppleproductlistModel appleproductlistModel = new AppleproductlistModel();
                            appleproductlistModel.apple_product_id = jsonObject.getString("apple_product_id");
                            appleproductlistModel.name = jsonObject.getString("name");
                            appleproductlistModel.price = jsonObject.getInt("price");
                            vipdata.add(appleproductlistModel);

                        }
                        dismissPayDialog();

                    } else {
                        Toast.makeText(WXPayEntryActivity.this, "商品列表请求失败了，请重试！", Toast.LENGTH_SHORT).show();
                        dismissPayDialog();
                    }


                } catch (Exception e) {
                    dismissPayDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissPayDialog();
                Toast.makeText(WXPayEntryActivity.this, "商品列表请求失败了，请重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows each coin product as its price and count; for example price 6 and num 60 show "¥6" and
     * "x60".
     */
    private class MyGoldAdapter extends BaseQuickAdapter<AppleproductlistModel, BaseViewHolder> {
        public MyGoldAdapter(int layoutResId, @Nullable List<AppleproductlistModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AppleproductlistModel item) {
            helper.setText(R.id.money, "¥" + item.price);
            helper.setText(R.id.lift_deteal_text, "x" + item.num);
            // Registering rootlayout is what routes taps to the OnItemChildClickListener set on
            // the gold page.
            helper.addOnClickListener(R.id.rootlayout);
        }
    }

    /**
     * Closes whichever loading dialog the field holds; the null check and the catch keep a failed
     * or repeated dismiss from throwing out of a callback.
     */
    private void dismissPayDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.back)
    public void onClick() {
        // The header's back view behaves like the system back action.
        onBackPressed();
    }

    public void showPayWxOrZfb(String appleid) {
        // Full-screen payment sheet; one listener serves all its views and routes by id, so a tap
        // on the background just closes it.
        Dialog zfb_pay = new Dialog(this, R.style.Lam_Dialog_FullScreen);
        zfb_pay.setContentView(R.layout.dailog_photo_to_video_layout);
        View.OnClickListener clickListener = (View view) -> {
            if (view.getId() == R.id.wx_pay_view) {
                // Without WeChat installed the toast is shown and the sheet stays open, so the
                // user can still choose Alipay.
                if (!api.isWXAppInstalled()) {
                    ToastUtils.showToast(WXPayEntryActivity.this, "您手机上未安装微信");
                    return;
                }

                requestOrder(appleid, false);
                // The new loading dialog replaces the field's value so the pay result handlers
                // close this one.
                dialog = UIUtils.initDialog(WXPayEntryActivity.this);
                dialog.show();
                zfb_pay.dismiss();


            } else if (view.getId() == R.id.zfb_pay_view) {
                requestOrder(appleid, true);
                dialog = UIUtils.initDialog(WXPayEntryActivity.this);
                zfb_pay.dismiss();

            } else {
                zfb_pay.dismiss();
            }
        };

        //点击背景Dialog消失
        zfb_pay.getWindow().findViewById(R.id.dailog_root_view).setOnClickListener(clickListener);
        // Both payment options share the listener above, which decides by view id.
        zfb_pay.getWindow().findViewById(R.id.wx_pay_view).setOnClickListener(clickListener);
        zfb_pay.getWindow().findViewById(R.id.zfb_pay_view).setOnClickListener(clickListener);

        zfb_pay.show();
    }


    //订单信息获取  获取订单
    private void requestOrder(String id, boolean useAlipay) {
        // Chooses one of four order endpoints from useAlipay and payType (VIP or coins with
        // Alipay, VIP or coins with WeChat) and sends the product id as "pid".
        params.clear();
        params.put("token", PreferencesMgr.getString("token", ""));
        params.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        params.put("os", String.valueOf(1));
        params.put("pid", id);
        // One of the four branches below always assigns the request.
        PostRequest<String> post = null;
        if (useAlipay) {
            if (this.payType == 1) {
                post = OkGo.<String>post("https://api.payservice.example/vipaliorder")
                        .upJson(NetworkOper.buildQueryParam(this, params));
            } else {
                post = OkGo.<String>post("https://api.payservice.example/aliorder")
                        .upJson(NetworkOper.buildQueryParam(this, params));
            }

        } else {
            if (this.payType == 1) {
                post = OkGo.<String>post("https://api.payservice.example/vipunifiedorder")
                        .upJson(NetworkOper.buildQueryParam(this, params));
            } else {
                post = OkGo.<String>post("https://api.payservice.example/unifiedorder")
                        .upJson(NetworkOper.buildQueryParam(this, params));
            }

        }
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.optInt("success") == 1) {
                        if (useAlipay) {
                            // An Alipay order is a single signed string that goes straight to
                            // zfpPay.
                            String order = object.getString("order");
                            zfpPay(order);
                        } else {
                            String appid = object.getString("appid");
                            // partnerid and timestamp are read as longs and turned back into
                            // strings for PayReq; for example a partnerid of 1234567 becomes
                            // "1234567".
                            long partnerid = object.getLong("partnerid");
                            String prepayid = object.getString("prepayid");
                            String packageService = object.getString("package");
                            String noncestr = object.getString("noncestr");
                            long timestamp = object.getLong("timestamp");
                            String sign = object.getString("sign");
                            payWx(appid, partnerid + "", prepayid, packageService, noncestr, timestamp + "", sign);
                        }

                    } else {
                        // A reply whose success is not 1, a parse error and a network error all
                        // show the same toast and close the loading dialog.
                        Toast.makeText(WXPayEntryActivity.this, "请求支付失败，请重试！", Toast.LENGTH_SHORT).show();
                        dismissPayDialog();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(WXPayEntryActivity.this, "请求支付失败，请重试！", Toast.LENGTH_SHORT).show();
                    dismissPayDialog();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toast.makeText(WXPayEntryActivity.this, "请求支付失败，请重试！", Toast.LENGTH_SHORT).show();
                dismissPayDialog();
            }
        });
    }


}
