package com.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.ButterKnife;

import com.android.constant.ApiConstant;
import com.android.constant.KeyConstant;
import com.android.ralvarex.R;
import com.android.utils.MD5Utils;
import com.android.utils.NetworkOper;
import com.android.utils.PreferencesMgr;
import com.android.utils.ToastUtils;
import com.githang.statusbar.StatusBarCompat;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 手机号注册：获取短信验证码（60 秒倒计时）后提交手机号、密码 MD5 和验证码
 */
public class RegistActivity extends AppCompatActivity {
    private HashMap<String, String> params = new HashMap<>();

    RelativeLayout back;
    EditText phone;
    EditText password;
    EditText vc;
    TextView getVc;
    Button regist;
    TextView XY;
    AppCompatCheckBox privacy_checkbox;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        ButterKnife.bind(this);
    }

    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            //获取验证码
            case R.id.getVc:
                if (!checkPhone()) {
                    return;
                }
                sendSms();
                break;
            //注册
            case R.id.regist:
                if (!privacy_checkbox.isChecked()) {
                    ToastUtils.showToast(this, "请您先阅读并同意注册协议和隐私条款");
                    return;
                }
                if (!checkPhone()) {
                    return;
                }
                if (vc.getText().toString().equals("")) {
                    ToastUtils.showToast(this, "请输入验证码");
                    return;
                }
                if (password.getText().toString().equals("")) {
                    ToastUtils.showToast(this, "请输入密码");
                    return;
                }
                register();
                break;
            case R.id.XY:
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

    private boolean checkPhone() {
        String mobile = phone.getText().toString();
        if (mobile.equals("")) {
            ToastUtils.showToast(this, "请输入手机号");
            return false;
        }
        if (mobile.length() < 11 || mobile.charAt(0) != '1') {
            ToastUtils.showToast(this, "请输入正确的手机号");
            return false;
        }
        return true;
    }

    private void sendSms() {
        params.clear();
        params.put(KeyConstant.KEY_MOBILE, phone.getText().toString());
        OkGo.<String>post(ApiConstant.SMS)
                .tag(this)
                .upJson(NetworkOper.buildQueryParam(this, params))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.optInt(KeyConstant.KEY_SUCCESS) == 1) {
                                ToastUtils.showToast(RegistActivity.this, "验证码已发送");
                                startCountDown();
                            } else {
                                ToastUtils.showToast(RegistActivity.this, jsonObject.optString(KeyConstant.KEY_MSG));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showExceptionToast(RegistActivity.this);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showErrorToast(RegistActivity.this);
                    }
                });
    }

    private void startCountDown() {
        getVc.setEnabled(false);
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getVc.setText((millisUntilFinished / 1000) + "s后重新获取");
            }

            @Override
            public void onFinish() {
                getVc.setText("获取验证码");
                getVc.setEnabled(true);
            }
        }.start();
    }

    private void register() {
        params.clear();
        params.put(KeyConstant.KEY_MOBILE, phone.getText().toString());
        params.put(KeyConstant.KEY_PWD, MD5Utils.stringToMD5(password.getText().toString()));
        params.put(KeyConstant.KEY_CODE, vc.getText().toString());
        OkGo.<String>post(ApiConstant.REGISTER)
                .tag(this)
                .upJson(NetworkOper.buildQueryParam(this, params))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.optInt(KeyConstant.KEY_SUCCESS) == 1) {
                                ToastUtils.showToast(RegistActivity.this, "注册成功");
                                //登录页用它预填手机号
                                PreferencesMgr.setString("phone", phone.getText().toString());
                                finish();
                            } else {
                                ToastUtils.showToast(RegistActivity.this, jsonObject.optString(KeyConstant.KEY_MSG));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showExceptionToast(RegistActivity.this);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showErrorToast(RegistActivity.this);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}
