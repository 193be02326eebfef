/*
 * Lets a user sign in with a phone number and password. onCreate fills in the number saved by the
 * last successful login and enables the login button only while the number is long enough. onClick
 * checks the form and sends the other buttons to registration, password recovery and the agreement
 * pages. login posts the credentials, and on a success reply it stores phone, token and uid in
 * preferences. initInfo then uses that token and uid to fetch VIP status in the background, and
 * the activity finishes without waiting for that reply.
 */
package com.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.ButterKnife;

import com.android.ralvarex.R;
import com.android.utils.MD5Utils;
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

public class LoginActivity extends AppCompatActivity {
    /**
     * Request body shared by login and initInfo; both clear it before filling it, so keys from one
     * request never carry into the other.
     */
    private HashMap<String,String> params=new HashMap<>();

    /**
     * Views read by onCreate, onClick and the request callbacks; onCreate first touches them only
     * after ButterKnife.bind(this) has run.
     */
    EditText phone;
    EditText password;
    Button login;
    ImageView close;
    TextView regist;
    TextView forgetPsw;
    AppCompatCheckBox privacy_checkbox;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarCompat.setStatusBarColor(this,Color.WHITE);
        // Binding comes after setContentView, because the views are looked up in the inflated
        // layout, and before the prefill below, which dereferences phone.
        ButterKnife.bind(this);
        // An empty default means no number was stored, so the field stays blank and the button
        // starts disabled.
        if(!PreferencesMgr.getString("phone","").equals("")){
            String phoneNum=PreferencesMgr.getString("phone","");
            phone.setText(phoneNum);
        }
        // Initial state enables the button only for exactly 11 characters, e.g. a saved 11-digit
        // number gives an enabled themed button, while an empty field gives the disabled
        // background.
        if(phone.getText().toString().length()==11){
            login.setEnabled(true);
            login.setBackgroundResource(R.drawable.theme_view_button_selector);
        }else{
            login.setEnabled(false);
            login.setBackgroundResource(R.drawable.nor_enable_false);
        }
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit: fewer than 11 characters disables the button, and 11 or more
                // enables it, so longer text enables it here although onCreate would not; the tap
                // still runs onClick's own checks.
                if(s!=null){
                    if (s.toString().length() < 11) {
                        login.setEnabled(false);
                        login.setBackgroundResource(R.drawable.nor_enable_false);
                    } else {
                        login.setEnabled(true);
                        login.setBackgroundResource(R.drawable.theme_view_button_selector);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports resume and pause to the analytics agent with the application context, paired
        // with onPause below.
        MobclickAgent.onResume(getApplicationContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getApplicationContext());
    }

    /**
     * Dispatches by view id; one Intent is made up front for the navigation cases, while the two
     * agreement cases build a fresh one.
     */
    public void onClick(View view){
        Intent intent=new Intent();
        switch (view.getId()){
            //去注册
            case R.id.regist:
                intent.setClass(LoginActivity.this,RegistActivity.class);
                startActivity(intent);
                break;
                //登录
            case R.id.login:
                // Checks run in order and stop at the first failure with a toast: privacy consent,
                // non-empty phone, at least 11 characters, leading digit 1, non-empty password.
                // For example, an 11-digit number starting with 2 passes the length check but
                // fails the leading-digit check.
                if (!privacy_checkbox.isChecked()){
                    ToastUtils.showToast(LoginActivity.this,"请您先阅读并同意注册协议和隐私条款");
                    return;
                }
                if(phone.getText().toString().equals("")){
                    ToastUtils.showToast(LoginActivity.this,"请输入手机号");
                    return;
                }
                if(phone.getText().toString().length()<11){
                    ToastUtils.showToast(LoginActivity.this,"请输入正确的手机号");
                    return;
                }
                if(phone.getText().toString().charAt(0)!='1'){
                    ToastUtils.showToast(LoginActivity.this,"请输入正确的手机号");
                    return;
                }
                if(password.getText().toString().equals("")){
                    ToastUtils.showToast(LoginActivity.this,"请输入密码");
                    return;
                }
                //请求登录
                login();

                break;
                //忘记密码
            case R.id.forgetPsw:
                intent.setClass(LoginActivity.this,FindPswActivity.class);
                startActivity(intent);
                break;
                //关闭
            case R.id.close:
                // Close takes the same path as the system back button.
                onBackPressed();
                break;
            case R.id.XY:
                intent=new Intent();
                intent.setClass(this,WebViewActivity.class);
                // Agreement pages are local HTML assets shown by WebViewActivity, which receives
                // the url and title extras.
                intent.putExtra("url","file:///android_asset/registerAgreement.html");

                intent.putExtra("title","用户协议");
                startActivity(intent);

                break;
            case R.id.yszhuc:
                //隐私保护政策
                intent=new Intent();
                intent.setClass(this,WebViewActivity.class);
                intent.putExtra("title","隐私保护政策");
                intent.putExtra("url","file:///android_asset/privacyagreement.html");
                startActivity(intent);

                break;
        }
    }
    /**
     * Sends the phone text and the MD5Utils digest of the password, never the password text
     * itself, wrapped into the JSON body by NetworkOper.buildQueryParam.
     */
    private void login(){
        if(params.size()>0){
            params.clear();
        }
        params.put("mobile",phone.getText().toString());
        params.put("pwd",MD5Utils.stringToMD5(password.getText().toString()));
        OkGo.<String>post("https://api.videoapp.example/login")
                .tag(this)
                .upJson(NetworkOper.buildQueryParam(this,params))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject=new JSONObject(response.body());
                            // optInt yields 0 when success is missing or not a number, so such
                            // replies take the failure branch and toast the server's msg, which is
                            // empty if absent.
                            int success=jsonObject.optInt("success");
                            if(success==1){
                                ToastUtils.showToast(LoginActivity.this,"登陆成功");
                                int uid=jsonObject.optInt("uid");
                                // These values must be written before initInfo runs, because
                                // initInfo builds its request from preferences, not from this
                                // reply.
                                PreferencesMgr.setString("phone",phone.getText().toString());
                                PreferencesMgr.setString("token",jsonObject.optString("token"));
                                PreferencesMgr.setInt("uid",uid);
                                //设置缓存 用户已经是登陆过的了
                                PreferencesMgr.setBoolean("isLogin",true);
                                //登陆成功后执行这个函数
                                initInfo();
                                // finish() runs at once; initInfo's reply arrives later and only
                                // writes preferences, so it does not need this screen.
                                finish();
                            }else{
                                String msg=jsonObject.optString("msg");
                                ToastUtils.showToast(LoginActivity.this,msg);
                            }

                        } catch (Exception e) {
                            // A body that is not valid JSON throws in the JSONObject constructor
                            // and ends here with the generic exception toast.
                            e.printStackTrace();
                            ToastUtils.showExceptionToast(LoginActivity.this);
                        }

                    }
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Network or HTTP failures show the generic error toast and save nothing.
                        ToastUtils.showErrorToast(LoginActivity.this);
                    }
                });
    }
    /**
     * Reads token and uid back from preferences, falling back to an empty token and uid 0 if they
     * are absent. A reply with success 1 stores vip_type and is_vip; a failed or unsuccessful
     * reply leaves earlier values as they were and shows nothing.
     */
    private void initInfo(){
        params.clear();
        params.put("token",PreferencesMgr.getString("token",""));
        params.put("uid",String.valueOf(PreferencesMgr.getInt("uid",0)));
        OkGo.<String>post("https://api.videoapp.example/cardinfo")
                .upJson(NetworkOper.buildQueryParam(LoginActivity.this,params))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject=new JSONObject(response.body());
                            int success=jsonObject.optInt("success");
                            int code=jsonObject.optInt("code");
                            if(success==1){
                                int vipType=jsonObject.optInt("vip_type");
                                int ismVip=jsonObject.optInt("is_vip");
                                PreferencesMgr.setInt("vip_type",vipType);
                                PreferencesMgr.setInt("is_vip",ismVip);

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

}
