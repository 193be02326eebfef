package com.android.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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
 * 找回密码：手机号 + 短信验证码 + 新密码（MD5）提交到 pwdreset
 */
public class FindPswActivity extends AppCompatActivity implements View.OnClickListener {
    private HashMap<String, String> params = new HashMap<>();

    EditText phone;
    EditText password;
    EditText vc;
    TextView getVc;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_psw);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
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
                if (vc.getText().toString().equals("")) {
                    ToastUtils.showToast(this, "请输入验证码");
                    return;
                }
                if (password.getText().toString().equals("")) {
                    ToastUtils.showToast(this, "请输入新密码");
                    return;
                }
                resetPassword();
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
                                ToastUtils.showToast(FindPswActivity.this, "验证码已发送");
                                startCountDown();
                            } else {
                                ToastUtils.showToast(FindPswActivity.this, jsonObject.optString(KeyConstant.KEY_MSG));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showExceptionToast(FindPswActivity.this);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showErrorToast(FindPswActivity.this);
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

    private void resetPassword() {
        params.clear();
        params.put(KeyConstant.KEY_MOBILE, phone.getText().toString());
        params.put(KeyConstant.KEY_PWD, MD5Utils.stringToMD5(password.getText().toString()));
        params.put(KeyConstant.KEY_CODE, vc.getText().toString());
        OkGo.<String>post(ApiConstant.PWDRESET)
                .tag(this)
                .upJson(NetworkOper.buildQueryParam(this, params))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.optInt(KeyConstant.KEY_SUCCESS) == 1) {
                                ToastUtils.showToast(FindPswActivity.this, "密码重置成功，请重新登录");
                                PreferencesMgr.setString("phone", phone.getText().toString());
                                finish();
                            } else {
                                ToastUtils.showToast(FindPswActivity.this, jsonObject.optString(KeyConstant.KEY_MSG));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showExceptionToast(FindPswActivity.this);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showErrorToast(FindPswActivity.this);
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
