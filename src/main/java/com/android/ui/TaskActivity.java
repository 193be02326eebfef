/*
 * Renders a task-and-rewards page and reports completed tasks to a server. On create it posts the
 * stored token and uid to a status endpoint, and initState draws the reply: points, the sign-in
 * streak, the rating and share tasks, and two three-step video tasks. Taps start a sign-in, a
 * store page, a system share or a points-to-coins exchange dialog. Each report or exchange reply
 * is passed back through initState to redraw the page. The selected state of several buttons is
 * the shared state: it blocks repeat requests while one is running, and it carries a finished
 * share or rating from onActivityResult to onResume.
 */
package com.android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.ralvarex.R;
import com.android.utils.MarketUtils;
import com.android.utils.NetworkOper;
import com.android.utils.PreferencesMgr;
import com.android.utils.ToastUtils;
import com.githang.statusbar.StatusBarCompat;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class TaskActivity extends AppCompatActivity {
    /**
     * Selected here means either the user has signed in today or a sign-in request is in flight;
     * onClick ignores taps while it is set, and initState or a failed doTask sets it again.
     */
    @BindView(R.id.btn_qiandao) TextView btn_qiandao;
    /**
     * Selected means the user came back from rating and the rating task still has to be reported;
     * onResume reads and clears it.
     */
    @BindView(R.id.comment_btn) TextView comment_btn;
    /**
     * Selected means the share chooser returned and the share task still has to be reported;
     * onActivityResult sets it for request 101 and onResume consumes it.
     */
    @BindView(R.id.share_btn) TextView share_btn;
    @BindView(R.id.current_coin) TextView current_coin;
    @BindView(R.id.qiandao_times) TextView qiandao_times;

    @BindView(R.id.qiandao_1) TextView qiandao_1;  // 签到样式
    @BindView(R.id.qiandao_2) TextView qiandao_2;
    @BindView(R.id.qiandao_3) TextView qiandao_3;
    @BindView(R.id.qiandao_4) TextView qiandao_4;
    @BindView(R.id.qiandao_5) TextView qiandao_5;
    @BindView(R.id.qiandao_6) TextView qiandao_6;
    @BindView(R.id.qiandao_7) TextView qiandao_7;
    /**
     * Each video task has a title holding styled "n/3" progress, a watch button for the open state
     * and a press_btn for the done state; initState always shows one of each pair and hides the
     * other.
     */
    @BindView(R.id.watch_state_title_1) TextView watch_state_title_1;
    @BindView(R.id.watch_video_btn_1) TextView watch_video_btn_1;
    @BindView(R.id.watch_state_title_2) TextView watch_state_title_2;
    @BindView(R.id.watch_video_btn_2) TextView watch_video_btn_2;
    @BindView(R.id.watch_video_1_press_btn) TextView watch_video_1_press_btn;
    @BindView(R.id.watch_video_2_press_btn) TextView watch_video_2_press_btn;
    /**
     * Done-state views for rating and sharing, shown by initState in place of comment_btn and
     * share_btn when the reply marks the task as finished.
     */
    @BindView(R.id.comment_press_btn) TextView comment_press_btn;
    @BindView(R.id.share_press_btn) TextView share_press_btn;

    /**
     * Used only by initData; it is cleared before each fill so keys from an earlier call are never
     * sent again.
     */
    private HashMap<String, String> params = new HashMap<>();
    private boolean mHasShowDownloadActive = false;
    private boolean mIsLoaded = false;
    /**
     * Views are bound before initData runs, because its asynchronous callback writes into them
     * through initState. The status bar uses the same red as the highlighted spans further down.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_task);
        ButterKnife.bind(this);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#FF3D54"));

        initData();
        // Records one analytics event per creation of this page.
        MobclickAgent.onEvent(getApplicationContext(), "page_task");
    }

    /**
     * When returning from an activity started for a result, onActivityResult is delivered before
     * onResume, so a flag set there is visible here. Each flag is cleared before doTask so a later
     * resume cannot report the same task twice. Share is checked first: if both flags were set,
     * only share is reported now and rating on the next resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getApplicationContext());

        if (share_btn.isSelected()) {
            // 统计 分享任务
            share_btn.setSelected(false);
            doTask(2);
        } else if (comment_btn.isSelected()) {
            // 统计 评分任务
            comment_btn.setSelected(false);
            doTask(1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the onResume call above so the analytics session for this page is closed
        // when it leaves the foreground.
        MobclickAgent.onPause(getApplicationContext());
    }

    /**
     * Posts the stored token and uid to the status endpoint, with "" and 0 as defaults when
     * nothing is stored. Only a reply whose success field is 1 is drawn. A reply with any other
     * value, a body that is not valid JSON, and a network error all show the same failure toast,
     * and the page keeps its layout defaults.
     */
    private void initData() {
        if (params.size() > 0) params.clear();

        String token = PreferencesMgr.getString("token", "");
        int uid = PreferencesMgr.getInt("uid", 0);
        params.put("token", token);
        params.put("uid", String.valueOf(uid));

        OkGo.<String>post("https://api.videotask.example/task/info")
                .upJson(NetworkOper.buildQueryParam(this, params))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // The JSONObject constructor throws on a body that is not a JSON
                            // object, and that lands in the catch below.
                            JSONObject jsonObject =  new JSONObject(response.body());
                            // 解析返回参数
                            if (jsonObject.optInt("success") == 1) {
                                initState(jsonObject);
                            } else {
                                ToastUtils.showToast(TaskActivity.this, "加载失败了，请稍后再试.");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(TaskActivity.this, "加载失败了，请稍后再试.");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showToast(TaskActivity.this, "加载失败了，请稍后再试.");
                    }
                });
    }

    /**
     * Draws every task widget from one status reply. It is called after the initial load, after an
     * exchange and after each task report, so each of those replies must carry the full status.
     * optInt turns every missing key into 0, which shows zero points, not signed in, all tasks
     * open and an empty streak.
     */
    private void initState(JSONObject jsonObject) {
        int points = jsonObject.optInt("points");
        int today_has_signin = jsonObject.optInt("today_has_signin");
        int addupsignin = jsonObject.optInt("addup_signin_day");
        int has_comment = jsonObject.optInt("has_comment");
        int has_share = jsonObject.optInt("has_share");
        int watch_adv1_num = jsonObject.optInt("watch_adv1_num");
        int watch_adv2_num = jsonObject.optInt("watch_adv2_num");

        // 当前可用积分
        current_coin.setText(String.valueOf(points));

        // 今日是否签到
        if (today_has_signin == 1) {
            // The selected state set here is what onClick checks. A 1 locks the button for the
            // day, and any other value, including a missing key, unlocks it again after a pending
            // request.
            btn_qiandao.setText("已签到");
            btn_qiandao.setSelected(true);
            btn_qiandao.setTextColor(Color.parseColor("#999999"));
            btn_qiandao.setBackgroundResource(R.drawable.grey_rounder_button_selector);
        } else {
            btn_qiandao.setText("签到");
            btn_qiandao.setSelected(false);
            btn_qiandao.setTextColor(Color.parseColor("#FFFFFF"));
            btn_qiandao.setBackgroundResource(R.drawable.red_rounder_button_selector);
        }

        // Only the value 1 counts as done. Any other value shows the open rating button.
        if (has_comment == 1){
            comment_btn.setVisibility(View.GONE);
            comment_press_btn.setVisibility(View.VISIBLE);
        } else {
            comment_btn.setVisibility(View.VISIBLE);
            comment_press_btn.setVisibility(View.GONE);
        }

        // Same rule for sharing: 1 swaps in the done view, and anything else keeps share_btn
        // tappable.
        if (has_share == 1){
            share_btn.setVisibility(View.GONE);
            share_press_btn.setVisibility(View.VISIBLE);
        } else {
            share_btn.setVisibility(View.VISIBLE);
            share_press_btn.setVisibility(View.GONE);
        }

        // Only exactly 3 counts as finished. Values 0 to 2, and any larger value, keep the watch
        // button visible.
        if (watch_adv1_num == 3){
            watch_video_1_press_btn.setVisibility(View.VISIBLE);
            watch_video_btn_1.setVisibility(View.GONE);
        } else {
            watch_video_1_press_btn.setVisibility(View.GONE);
            watch_video_btn_1.setVisibility(View.VISIBLE);
        }
        // 已连续签到
        String qiandao_title = "已连续签到 "+addupsignin+"天";
        SpannableString styledText = new SpannableString(qiandao_title);
        // The span starts at the first digit of the count and runs to the end. For addupsignin 5
        // the text is "已连续签到 5天", the digit sits at index 6, and "5天" is colored. A two-digit
        // count such as 12 colors "12天".
        styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3D54")), qiandao_title.indexOf(String.valueOf(addupsignin)), qiandao_title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        qiandao_times.setText(styledText);
        // 观看激励视频1
        String watch_video_title = "观看激励视频 "+watch_adv1_num+"/3";
        SpannableString state_title = new SpannableString(watch_video_title);
        // Colors one character at the first occurrence of the count. For watch_adv1_num 1 the text
        // is "观看激励视频 1/3", the digit is at index 7, and the span is [7, 8). With 3, the first "3"
        // found is still the count itself, because it comes before "/3".
        state_title.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3D54")), watch_video_title.indexOf(String.valueOf(watch_adv1_num)), watch_video_title.indexOf(String.valueOf(watch_adv1_num))+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        watch_state_title_1.setText(state_title);

        // Same done rule as the first video: only exactly 3 swaps the watch button for its done
        // view.
        if (watch_adv2_num == 3){
            watch_video_2_press_btn.setVisibility(View.VISIBLE);
            watch_video_btn_2.setVisibility(View.GONE);
        } else {
            watch_video_2_press_btn.setVisibility(View.GONE);
            watch_video_btn_2.setVisibility(View.VISIBLE);
        }
        // 观看激励视频2
        String watch_video_title_2 = "观看激励视频 "+watch_adv2_num+"/3";
        SpannableString state_title_2 = new SpannableString(watch_video_title_2);
        // Same single-character highlight as the first video title; for watch_adv2_num 2 it colors
        // index 7 of "观看激励视频 2/3".
        state_title_2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3D54")), watch_video_title_2.indexOf(String.valueOf(watch_adv2_num)), watch_video_title_2.indexOf(String.valueOf(watch_adv2_num))+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        watch_state_title_2.setText(state_title_2);

        // 七日连续签到的样式
        switch (addupsignin) {
            case 1: // 连续签到1
                qiandao_1.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_1.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_2.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_2.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                qiandao_3.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_3.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                qiandao_4.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_4.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                qiandao_5.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_5.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                qiandao_6.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_6.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                qiandao_7.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_7.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                break;
            case 2: // 连续签到2
                qiandao_1.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_1.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_2.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_2.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_3.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_3.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                qiandao_4.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_4.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                qiandao_5.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_5.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                qiandao_6.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_6.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                qiandao_7.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_7.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                break;
            case 3: // 连续签到3
                qiandao_1.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_1.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_2.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_2.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_3.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_3.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_4.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_4.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                qiandao_5.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_5.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                qiandao_6.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_6.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                qiandao_7.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_7.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                break;
            case 4:  // 连续签到4
                qiandao_1.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_1.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_2.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_2.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_3.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_3.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_4.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_4.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_5.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_5.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                qiandao_6.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_6.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                qiandao_7.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_7.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                break;
            case 5:
                qiandao_1.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_1.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_2.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_2.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_3.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_3.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_4.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_4.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_5.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_5.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_6.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_6.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                qiandao_7.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_7.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                break;
            case 6:
                qiandao_1.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_1.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_2.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_2.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_3.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_3.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_4.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_4.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_5.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_5.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_6.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_6.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_7.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_7.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                break;
            case 7: // 连续签到7
                qiandao_1.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_1.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_2.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_2.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_3.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_3.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_4.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_4.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_5.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_5.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_6.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_6.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                qiandao_7.setTextColor(Color.parseColor("#FFFFFF"));
                qiandao_7.setBackgroundResource(R.drawable.task_sign_in_press_layout);
                break;
            default:  // 其他天数：全部未签到样式
                qiandao_1.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_1.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                qiandao_2.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_2.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                qiandao_3.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_3.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                qiandao_4.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_4.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                qiandao_5.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_5.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                qiandao_6.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_6.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                qiandao_7.setTextColor(Color.parseColor("#A6A6A6"));
                qiandao_7.setBackgroundResource(R.drawable.task_sign_in_normal_layout);
                break;
        }
    }
    
    /**
     * ButterKnife routes taps on these five ids here. Rating and sharing only open external
     * screens; their tasks are reported later from onResume.
     */
    @OnClick({R.id.back, R.id.comment_btn, R.id.share_btn, R.id.duihuan_coin, R.id.btn_qiandao})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_qiandao:  // 签到
                // Skipped while selected, which covers both a day already signed and a sign-in
                // request still running, so one tap sends at most one request.
                if (!btn_qiandao.isSelected()) {
                    doTask(3);
                }
                break;
            case R.id.comment_btn:
                // 评价应用 根据应用包名跳转至应用市场
                commentApp();
                break;
            case R.id.duihuan_coin:  // 兑换金币  -- 弹出对话框
                exchangeCoin();
                break;
            case R.id.share_btn:
                shareSystem();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a bottom dialog that previews and submits a points-to-coins exchange at 100 to 1. The
     * point count is parsed back from the current_coin text that initState last wrote, so the
     * dialog always reflects the most recently drawn reply.
     */
    private void exchangeCoin() {
        final Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(this).inflate(R.layout.bottom_exchange_coin_layout, null);
        mDialog.setContentView(contentView);

        ImageView close_btn = contentView.findViewById(R.id.close_dialog);
        TextView exchangeCoinValue = contentView.findViewById(R.id.coin_value);
        TextView personalExchangeCoin = contentView.findViewById(R.id.tip_exchange_coin);
        final TextView exchange_btn = contentView.findViewById(R.id.exchange_btn);

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        if (current_coin.getText() != null) {
            int coinCount = Integer.parseInt(current_coin.getText().toString());
            if (coinCount >= 100) {
                // 按 100 : 1 将当前积分换算为金币
                int gold = coinCount / 100;
                exchangeCoinValue.setText(String.valueOf(gold * 100));

                String tips = "说明：兑换比例为100 : 1 ，当前兑换后可获得 "+ gold + "金币";
                SpannableString styledText = new SpannableString(tips);
                // Colors the last three characters of the tip; for gold 2 that is "2金币".
                styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3D54")), tips.length()-3, tips.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                personalExchangeCoin.setText(styledText);
            } else {
                // 当前不足1金币
                exchangeCoinValue.setText("0");
                String tips = "说明：兑换比例为100 : 1 ，当前兑换后可获得 0金币";
                SpannableString styledText = new SpannableString(tips);
                // The fixed offsets match this 29-character constant: 26 to 29 is its last three
                // characters, "0金币", the same range the branch above takes with length minus 3.
                styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3D54")), 26, 29, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                personalExchangeCoin.setText(styledText);
            }
        }

        // The selected state of exchange_btn is the in-flight guard, so a second tap while a
        // request runs does nothing. Each outcome clears it again: success, refusal, parse
        // failure, network error and too few points.
        exchange_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current_coin.getText() != null) {
                    if (!exchange_btn.isSelected()) {
                        exchange_btn.setSelected(true);
                        int coinCount = Integer.parseInt(current_coin.getText().toString());
                        // The count is checked again at tap time rather than reusing the preview,
                        // although both read the same current_coin text.
                        if (coinCount >= 100) {
                            int gold = coinCount / 100;
                            // 提交兑换请求 并更新当前金币信息

                            HashMap<String, String> _params = new HashMap<>();
                            // Sends the points to deduct, always a multiple of 100, rather than
                            // the coin count; 250 points send "200".
                            _params.put("points", String.valueOf(gold*100));
                            _params.put("token", PreferencesMgr.getString("token", ""));
                            _params.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
                            OkGo.<String>post("https://api.videotask.example/task/exchange")
                                    .tag(this)
                                    .upJson(NetworkOper.buildQueryParam(TaskActivity.this, _params))
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            exchange_btn.setSelected(false);
                                            try {
                                                JSONObject jsonObject =  new JSONObject(response.body());
                                                // 解析返回参数
                                                if (jsonObject.optInt("success") == 1) {
                                                    ToastUtils.showToast(TaskActivity.this, "兑换成功");
                                                    // 刷新当前积分信息
                                                    initState(jsonObject);
                                                    // The dialog is dismissed only on success, so after
                                                    // a refusal it stays open for another try. The reply
                                                    // is drawn through initState, so it must carry the
                                                    // full task status.
                                                    mDialog.dismiss();
                                                } else {
                                                    ToastUtils.showToast(TaskActivity.this, "兑换失败");
                                                }
                                            } catch (Exception e) {
                                                ToastUtils.showToast(TaskActivity.this, "兑换失败");
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(Response<String> response) {
                                            ToastUtils.showToast(TaskActivity.this, "兑换失败");
                                            exchange_btn.setSelected(false);
                                            super.onError(response);
                                        }
                                    });


                        } else {
                            // The guard is released at once here because no request was sent.
                            exchange_btn.setSelected(false);
                            ToastUtils.showToast(TaskActivity.this, "您当前积分不足，无法进行兑换，先去做任务赚钱积分吧~");
                        }
                    }
                }
            }
        });

        // Copies the dialog window's current attributes and widens them to full width with wrapped
        // height. They are applied after show, together with bottom gravity, so the dialog appears
        // as a full-width sheet at the bottom of the screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = mDialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        mDialog.show();
        // Removing the window background leaves the inflated layout's own background as the only
        // visible one.
        mDialog.getWindow().setBackgroundDrawable(null);
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        // Lets the back key dismiss the dialog as well as the close icon.
        mDialog.setCancelable(true);
    }

    private void commentApp() {
        // launchAppDetail returns whether the store page could be opened; on false, only the toast
        // below is shown.
        boolean isLaunchDetail = MarketUtils.launchAppDetail("com.android.ralvarex", "", this);
        if (!isLaunchDetail) {
            Toast.makeText(getApplicationContext(), "跳转失败，好像出错了！",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares plain text through the system chooser with request code 101. When the chooser
     * returns, onActivityResult marks the share task whatever the result code is, and onResume
     * reports it.
     */
    private void shareSystem() {
        // 通过系统分享发送应用下载地址
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "简影-创意短视频制作神器\n" + "https://a.app.qq.com/o/simple.jsp?pkgname=com.android.ralvarex");

        startActivityForResult(Intent.createChooser(shareIntent, "简影-创意短视频制作神器"), 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are ignored; only the request code decides which flag to set, and
        // the following onResume turns the flag into a task report.
        if (requestCode == 101)  {
            share_btn.setSelected(true);
        } else if (requestCode == 102) {
            comment_btn.setSelected(true);
        }
    }

    // type 1-评论  2-分享  3-签到  4、5-看激励视频
    private void doTask(final int type){
        if (type == 3) {
            // Sign-in is locked before the request goes out, so a quick second tap is already
            // ignored by onClick.
            btn_qiandao.setSelected(true);
        }
        HashMap<String, String> _params = new HashMap<>();
        _params.put("type", String.valueOf(type));
        _params.put("token", PreferencesMgr.getString("token", ""));
        _params.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));

        OkGo.<String>post("https://api.videotask.example/task/do")
                .tag(this)
                .upJson(NetworkOper.buildQueryParam(TaskActivity.this, _params))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject =  new JSONObject(response.body());
                            // 解析返回参数
                            if (jsonObject.optInt("success") == 1) {
                                // 完成任务奖励20积分
                                if (type == 4 || type == 5) {
                                    // Only the two video types show a reward toast. The other
                                    // types rely on the redrawn page to show their result.
                                    ToastUtils.showToast(TaskActivity.this, "完成任务，奖励20积分");
                                }
                                initState(jsonObject);
                            } else {
                                if (type == 3) {
                                    btn_qiandao.setSelected(false);
                                }
                                // error_msg
                                if (jsonObject.has("error_msg")) {
                                    String error_msg = jsonObject.optString("error_msg");
                                    ToastUtils.showToast(TaskActivity.this, error_msg);
                                } else {
                                    ToastUtils.showToast(TaskActivity.this, "暂无法进行该操作，请稍后再试.");
                                }
                            }
                        } catch (Exception e) {
                            // A reply that cannot be parsed shows no toast. It only releases the
                            // sign-in lock and prints the stack trace.
                            if (type == 3) {
                                btn_qiandao.setSelected(false);
                            }
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On a network error the lock is released before the default error
                        // handling runs, and no toast is shown.
                        if (type == 3) {
                            btn_qiandao.setSelected(false);
                        }
                        super.onError(response);
                    }
                });
    }
}
