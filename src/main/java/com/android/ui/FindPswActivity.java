/*
 * Reset-password screen built on the SMS flow it inherits: onCreate assigns the phone, password,
 * code and send-code views to inherited fields, and onClick dispatches back, send-code and submit
 * taps by view id. Submitting checks the phone, then the code, then the new password, and stops
 * with a toast at the first one that fails.
 */
package com.android.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.android.constant.ApiConstant;
import com.android.ralvarex.R;
import com.android.utils.ToastUtils;
import com.githang.statusbar.StatusBarCompat;

/**
 * 找回密码：手机号 + 短信验证码 + 新密码（MD5）提交到 pwdreset
 */
public class FindPswActivity extends SmsCodeActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_psw);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        // These assignments must come before any click can arrive, because onClick reads vc and
        // password directly.
        phone = findViewById(R.id.phone);
        password = findViewById(R.id.password);
        vc = findViewById(R.id.vc);
        getVc = findViewById(R.id.getVc);
        findViewById(R.id.back).setOnClickListener(this);
        getVc.setOnClickListener(this);
        findViewById(R.id.find_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.getVc:
                if (!checkPhone()) {
                    return;
                }
                sendSms();
                break;
            case R.id.find_submit:
                if (!checkPhone()) {
                    return;
                }
                // Compares only against the empty string, so a code made of spaces passes this
                // check.
                if (vc.getText().toString().equals("")) {
                    ToastUtils.showToast(this, "请输入验证码");
                    return;
                }
                if (password.getText().toString().equals("")) {
                    ToastUtils.showToast(this, "请输入新密码");
                    return;
                }
                submit(ApiConstant.PWDRESET, "密码重置成功，请重新登录");
                break;
        }
    }
}
