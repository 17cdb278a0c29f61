/*
 * Registers an account by phone number. The get-code button asks the SMS SDK to send a
 * verification code, and an EventHandler registered in initData and unregistered in onDestroy
 * reports the results. register checks the form fields in order and shows a toast for the first
 * problem. Only when every check passes does it post phone, password and code to the register
 * endpoint with OkHttp. A positive result code then opens LoginActivity, and the server's message
 * is shown as a toast.
 */
package com.me.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.me.app.R;
import com.me.app.global.Constant;
import com.me.app.result.MobileResult;
import com.me.app.util.CommonUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 注册
 * 采用手机号码注册
 */

public class RegisterActivity extends AppCompatActivity {

    private EditText et_code; //验证码
    private TextView tv_get_code;//获取验证码的按钮
    private EditText et_phone; //手机号码
    private EditText et_password; //密码
    private EditText et_confirm_password; //确认密码
    /**
     * Set in initData and used as the Context for toasts and intents in the click handlers.
     */
    private Context context;
    /**
     * Registered with the SMS SDK in initData. It receives the results of verification-code
     * requests.
     */
    private EventHandler eventHandler;// 短信服务SDK

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // initView wires the click listeners; initData then sets context and registers the SMS
        // handler, both before the screen takes input.
        initView();

        initData();
    }


    private void initView() {
        et_code = (EditText) findViewById(R.id.code);
        tv_get_code = (TextView) findViewById(R.id.get_code);
        et_phone = (EditText) findViewById(R.id.phone);
        et_password = (EditText) findViewById(R.id.password);
        et_confirm_password = (EditText) findViewById(R.id.confirm_password);

        //发送验证码
        tv_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode();

            }
        });

        // 返回按钮
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.back_lin);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 清除手机号码
        ImageView cleanPhoneView = (ImageView) findViewById(R.id.login_clean_phone);
        cleanPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the phone field; the code and password fields keep their text.
                et_phone.setText("");
            }
        });

        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    /*
     * 初始化数据
     */
    private void initData() {
        context = RegisterActivity.this;
        eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // A failure arrives as a Throwable in data, and its message is shown as it is, on
                // the UI thread, since the SDK calls this from its own thread.
                if (data instanceof Throwable) {
                    Throwable throwable = (Throwable) data;
                    final String msg = throwable.getMessage();
                    RegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    if (event == 2) {

                    } else if (event == 1) {
                        Looper.prepare();
                        Toast.makeText(context, data.toString(), Toast.LENGTH_SHORT).show();

                    } else if (event == 2) {
                        Looper.prepare();
                        Toast.makeText(context, data.toString(), Toast.LENGTH_SHORT).show();

                    }
                }
            }
        };
        // Paired with the unregister call in onDestroy, so the SDK drops this handler when the
        // screen is destroyed.
        SMSSDK.registerEventHandler(eventHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SMSSDK.unregisterEventHandler(eventHandler);
    }

    // 短信验证
    private void verifyCode() {
        // The number is trimmed before checking; an empty number and an invalid one get different
        // messages, and only a valid number triggers an SMS request.
        String phone = et_phone.getText().toString().trim();
        if (CommonUtils.isEmpty(phone)) {
            CommonUtils.showToast(context, "手机号码不能为空");
        } else if (!CommonUtils.isMobileNo(phone)) {
            CommonUtils.showToast(context, "请输入正确的手机号码");
        } else {
            SMSSDK.getVerificationCode("86", phone);
            // The toast appears as soon as the request is made, not when the SMS arrives.
            CommonUtils.showToast(context, "短信可能延迟，请耐心等待");
        }
    }


    /**
     * 注册
     */
    public void register() {
        String phone = et_phone.getText().toString().trim();
        String password, confirm_password, verifyCode;
        // Unlike verifyCode, an empty phone number falls into this branch and gets the
        // invalid-number message.
        if (!CommonUtils.isMobileNo(phone)) {
            CommonUtils.showToast(context, "请输入正确的手机号码");
        } else {
            password = et_password.getText().toString().trim();
            confirm_password = et_confirm_password.getText().toString().trim();
            // The code is not trimmed, unlike the phone and password fields, so surrounding spaces
            // are sent as typed.
            verifyCode = et_code.getText().toString();
            if (CommonUtils.isEmpty(verifyCode)) {
                CommonUtils.showToast(context, "验证码不能为空!");
            } else if (CommonUtils.isEmpty(password)) {
                CommonUtils.showToast(context, "请输入密码!");
                et_password.requestFocus();
            } else if (password.length() < 6 || password.length() > 18) {
                CommonUtils.showToast(context, "为保证安全密码长度为6-18位!");
                et_password.requestFocus();
            } else if (CommonUtils.isEmpty(confirm_password)) {
                CommonUtils.showToast(context, "请再次输入密码!");
                et_confirm_password.requestFocus();
            } else if (!confirm_password.equals(password)) {
                CommonUtils.showToast(context, "两次输入的密码不一致!");
                et_confirm_password.requestFocus();
            } else {//填写正确
                // A new client is built for this request, and the call is enqueued, so both
                // callbacks run on an OkHttp background thread.
                OkHttpClient okHttpClient = new OkHttpClient();
                RequestBody formBody = new FormBody.Builder()
                        .add("phone", phone)
                        .add("password", password)
                        .add("code", verifyCode)
                        .build();

                Request request = new Request.Builder()
                        .url(Constant.urlFillFEC(Constant.REGISTER))
                        .post(formBody)
                        .build();
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        RegisterActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils.showToast(context, "请求失败!");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String body = response.body().string();
                        final MobileResult result = CommonUtils.fromJson(body, MobileResult.class);
                        // Any result code above zero counts as success; zero or below keeps the
                        // user on this screen with the server's message.
                        if (result.getResultCode() > 0) {//注册成功 跳转到登录页面
                            Intent i = new Intent(context, LoginActivity.class);
                            startActivity(i);
                        }
                        // Toasts must be shown on the UI thread, so the message is posted back to
                        // it.
                        RegisterActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils.showToast(context, result.getResultMessage());
                            }
                        });
                    }
                });
            }
        }
    }
}
