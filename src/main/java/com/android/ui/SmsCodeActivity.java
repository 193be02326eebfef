/*
 * Holds the phone-number check, the verification-code request and the final submit that subclasses
 * share. The four view fields are not set here, so a subclass must assign them before any of these
 * methods run. sendSms and submit both fill the same params map and post it through NetworkOper. A
 * successful code request disables the get-code button for a 60-second countdown. onDestroy
 * cancels this activity's pending requests and the timer.
 */
package com.android.ui;

import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.constant.ApiConstant;
import com.android.constant.KeyConstant;
import com.android.utils.MD5Utils;
import com.android.utils.NetworkOper;
import com.android.utils.PreferencesMgr;
import com.android.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 注册和找回密码共用：手机号校验、获取短信验证码（60 秒倒计时）、提交手机号 + 密码 MD5 + 验证码
 */
public abstract class SmsCodeActivity extends AppCompatActivity {
    /**
     * Shared by sendSms and submit and cleared before each, so one request's keys never leak into
     * the other.
     */
    private HashMap<String, String> params = new HashMap<>();

    EditText phone;
    EditText password;
    EditText vc;
    TextView getVc;
    private CountDownTimer timer;

    boolean checkPhone() {
        String mobile = phone.getText().toString();
        if (mobile.equals("")) {
            ToastUtils.showToast(this, "请输入手机号");
            return false;
        }
        // Only the shape is checked: at least 11 characters, starting with '1'. Ten-character
        // input such as 1380013800 fails, while longer or non-digit input still passes here.
        if (mobile.length() < 11 || mobile.charAt(0) != '1') {
            ToastUtils.showToast(this, "请输入正确的手机号");
            return false;
        }
        return true;
    }

    void sendSms() {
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
                                ToastUtils.showToast(SmsCodeActivity.this, "验证码已发送");
                                // The countdown starts only after the server reports success, so a
                                // failed request leaves the button usable.
                                startCountDown();
                            } else {
                                ToastUtils.showToast(SmsCodeActivity.this, jsonObject.optString(KeyConstant.KEY_MSG));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showExceptionToast(SmsCodeActivity.this);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showErrorToast(SmsCodeActivity.this);
                    }
                });
    }

    private void startCountDown() {
        getVc.setEnabled(false);
        // Counts down 60 seconds, ticking every second; the button stays disabled until onFinish
        // re-enables it.
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds left, so 59,999 ms reads as 59s.
                getVc.setText((millisUntilFinished / 1000) + "s后重新获取");
            }

            @Override
            public void onFinish() {
                getVc.setText("获取验证码");
                getVc.setEnabled(true);
            }
        }.start();
    }

    /** Posts the phone, the password's MD5 and the sms code to url; on success toasts done and closes. */
    void submit(String url, final String done) {
        params.clear();
        params.put(KeyConstant.KEY_MOBILE, phone.getText().toString());
        // The password is sent as its MD5 string, never as the typed text.
        params.put(KeyConstant.KEY_PWD, MD5Utils.stringToMD5(password.getText().toString()));
        params.put(KeyConstant.KEY_CODE, vc.getText().toString());
        OkGo.<String>post(url)
                .tag(this)
                .upJson(NetworkOper.buildQueryParam(this, params))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // A success flag other than 1 keeps the screen open and shows the
                            // server's message.
                            if (jsonObject.optInt(KeyConstant.KEY_SUCCESS) == 1) {
                                ToastUtils.showToast(SmsCodeActivity.this, done);
                                //登录页用它预填手机号
                                PreferencesMgr.setString("phone", phone.getText().toString());
                                finish();
                            } else {
                                ToastUtils.showToast(SmsCodeActivity.this, jsonObject.optString(KeyConstant.KEY_MSG));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showExceptionToast(SmsCodeActivity.this);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showErrorToast(SmsCodeActivity.this);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity and stops the countdown, so neither calls
        // back into a destroyed screen.
        OkGo.getInstance().cancelTag(this);
        if (timer != null) {
            timer.cancel();
        }
    }
}
