/*
 * Registration screen that dispatches clicks for back, requesting a code, registering and opening
 * the two agreement pages. The phone check, SMS sending, the code and password inputs and the
 * submit call all come from SmsCodeActivity. Register reaches submit only after these checks pass
 * in order: privacy box ticked, phone accepted, code non-empty, password non-empty.
 */
package com.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.ButterKnife;

import com.android.constant.ApiConstant;
import com.android.ralvarex.R;
import com.android.utils.ToastUtils;
import com.githang.statusbar.StatusBarCompat;

/**
 * 手机号注册：获取短信验证码（60 秒倒计时）后提交手机号、密码 MD5 和验证码
 */
public class RegistActivity extends SmsCodeActivity {

    RelativeLayout back;
    Button regist;
    TextView XY;
    AppCompatCheckBox privacy_checkbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        // Binding runs after setContentView, so the layout's views already exist when ButterKnife
        // looks them up.
        ButterKnife.bind(this);
    }

    /**
     * One handler serves every clickable id in the switch; a view id not listed here does nothing.
     */
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            //获取验证码
            case R.id.getVc:
                // A failed phone check stops here, so no code is requested for a bad number.
                if (!checkPhone()) {
                    return;
                }
                sendSms();
                break;
            //注册
            case R.id.regist:
                // The privacy check comes first, so an unticked box is reported even when the
                // other inputs are also empty.
                if (!privacy_checkbox.isChecked()) {
                    ToastUtils.showToast(this, "请您先阅读并同意注册协议和隐私条款");
                    return;
                }
                if (!checkPhone()) {
                    return;
                }
                // Only an exactly empty string is rejected; a code made of spaces still reaches
                // submit.
                if (vc.getText().toString().equals("")) {
                    ToastUtils.showToast(this, "请输入验证码");
                    return;
                }
                if (password.getText().toString().equals("")) {
                    ToastUtils.showToast(this, "请输入密码");
                    return;
                }
                // submit gets the register endpoint and the message to show when it succeeds.
                submit(ApiConstant.REGISTER, "注册成功");
                break;
            case R.id.XY:
                // Both agreement pages open bundled HTML from the app assets in WebViewActivity.
                // The title extra is set, so the page's own title is not shown.
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "file:///android_asset/registerAgreement.html");
                intent.putExtra("title", "用户协议");
                startActivity(intent);
                break;
            case R.id.yszhuc:
                //隐私保护政策
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "隐私保护政策");
                intent.putExtra("url", "file:///android_asset/privacyagreement.html");
                startActivity(intent);
                break;
        }
    }
}
