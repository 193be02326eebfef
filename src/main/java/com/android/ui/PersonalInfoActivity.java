/*
 * Personal center screen whose state comes from preferences. showState reads isLogin, phone, uid,
 * is_vip and androidEnableTaskCenter to set the header text and which rows are visible, and it
 * runs on every onResume, so changes made while another screen was on top appear on return.
 * onClick sends every tap except back to login while logged out. logout posts the token and uid,
 * then clears the login and vip flags locally and redraws.
 */
package com.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.constant.ApiConstant;
import com.android.ralvarex.R;
import com.android.ralvarex.wxapi.WXPayEntryActivity;
import com.android.utils.NetworkOper;
import com.android.utils.PreferencesMgr;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

/**
 * 个人中心：登录状态、简影号、会员状态，以及会员/金币商店、收藏、账单、任务中心的入口（未登录时先去登录）和退出登录
 */
public class PersonalInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView name;
    private TextView uid;
    private TextView vip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        name = findViewById(R.id.person_name);
        uid = findViewById(R.id.person_uid);
        vip = findViewById(R.id.person_vip);
        // One listener serves all eight views; onClick tells them apart by id.
        int[] clickable = {R.id.back, R.id.person_header, R.id.person_open_vip, R.id.person_gold,
                R.id.person_collect, R.id.person_bill, R.id.person_task, R.id.person_logout};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showState();
    }

    private void showState() {
        // A missing key counts as logged out.
        boolean isLogin = PreferencesMgr.getBoolean("isLogin", false);
        if (isLogin) {
            name.setText(PreferencesMgr.getString("phone", ""));
            uid.setText("简影号：" + PreferencesMgr.getInt("uid", 0));
            uid.setVisibility(View.VISIBLE);
            // Only is_vip equal to 1 shows the member label; 0, a missing key or any other value
            // shows the ordinary-user label.
            vip.setText(PreferencesMgr.getInt("is_vip", 0) == 1 ? "VIP会员" : "普通用户");
            vip.setVisibility(View.VISIBLE);
        } else {
            name.setText("点击登录");
            uid.setVisibility(View.GONE);
            vip.setVisibility(View.GONE);
        }
        // Logout is visible only while logged in, so logout() cannot be reached from the
        // logged-out layout.
        findViewById(R.id.person_logout).setVisibility(isLogin ? View.VISIBLE : View.GONE);
        // The task row stays hidden unless androidEnableTaskCenter is stored as true, since the
        // default is false.
        findViewById(R.id.person_task).setVisibility(
                PreferencesMgr.getBoolean("androidEnableTaskCenter", false) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
            return;
        }
        Intent intent = new Intent();
        // While logged out, any tap other than back opens LoginActivity, including the header that
        // reads "tap to log in".
        if (!PreferencesMgr.getBoolean("isLogin", false)) {
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            return;
        }
        switch (v.getId()) {
            case R.id.person_open_vip:
                intent.setClass(this, WXPayEntryActivity.class);
                // Both pay rows open the same activity; only the "type" extra, 1 for open-vip and
                // 2 for gold, tells them apart.
                intent.putExtra("type", 1);
                break;
            case R.id.person_gold:
                intent.setClass(this, WXPayEntryActivity.class);
                intent.putExtra("type", 2);
                break;
            case R.id.person_collect:
                intent.setClass(this, MyCollectActivity.class);
                break;
            case R.id.person_bill:
                intent.setClass(this, MyBillActivity.class);
                break;
            case R.id.person_task:
                intent.setClass(this, TaskActivity.class);
                break;
            case R.id.person_logout:
                logout();
                return;
            // When logged in, person_header lands here, so tapping it does nothing.
            default:
                return;
        }
        startActivity(intent);
    }

    private void logout() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", PreferencesMgr.getString("token", ""));
        params.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        // The JSON body is built by NetworkOper.buildQueryParam from token and uid; a missing uid
        // is sent as "0" and a missing token as an empty string.
        OkGo.<String>post(ApiConstant.LOGOUT)
                .upJson(NetworkOper.buildQueryParam(this, params))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Local state changes only inside onSuccess; setting isLogin to false is
                        // what makes showState draw the logged-out layout, and both vip values go
                        // back to 0.
                        PreferencesMgr.setBoolean("isLogin", false);
                        PreferencesMgr.setInt("is_vip", 0);
                        PreferencesMgr.setInt("vip_type", 0);
                        showState();
                    }
                });
    }
}
