/*
 * Login screen. The login button checks the typed phone number and password. It then posts them as
 * a form to the login endpoint with OkHttp. When the result code is positive, it saves the
 * returned user through MyApplication and replaces itself with MainActivity. The register button
 * only opens RegisterActivity. OkHttp callbacks arrive on a background thread, so every toast and
 * activity change is posted back to the UI thread with runOnUiThread.
 */
package com.me.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.me.app.R;
import com.me.app.global.Constant;
import com.me.app.global.MyApplication;
import com.me.app.result.UserResult;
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
 * 登录
 * 手机号码加密码登录，成功后保存用户并进入MainActivity
 */

public class LoginActivity extends AppCompatActivity {

    private EditText et_phone; //手机号码
    private EditText et_password; //密码
    private Context context;
    private MyApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The activity itself serves as the context for toasts and intents, including those built
        // inside the network callbacks.
        context = LoginActivity.this;
        // The cast requires the manifest to declare MyApplication as the application class;
        // otherwise it throws ClassCastException.
        application = (MyApplication) getApplication();
        et_phone = (EditText) findViewById(R.id.phone);
        et_password = (EditText) findViewById(R.id.password);

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        // 注册
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, RegisterActivity.class));
            }
        });
    }

    /**
     * 登录
     */
    private void login() {
        // Trimming keeps surrounding spaces from failing the phone check and from being sent as
        // part of the password.
        String phone = et_phone.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        // The checks run in order, and the first failing one shows its toast and sends nothing.
        // For example, "12345" fails isMobileNo, so the password is never checked.
        if (!CommonUtils.isMobileNo(phone)) {
            CommonUtils.showToast(context, "请输入正确的手机号码");
        } else if (CommonUtils.isEmpty(password)) {
            CommonUtils.showToast(context, "请输入密码!");
        } else {
            OkHttpClient okHttpClient = new OkHttpClient();
            // The fields are sent form-url-encoded under the keys phone and password.
            RequestBody formBody = new FormBody.Builder()
                    .add("phone", phone)
                    .add("password", password)
                    .build();

            // The URL comes from Constant.urlFillFEC applied to Constant.LOGIN.
            Request request = new Request.Builder()
                    .url(Constant.urlFillFEC(Constant.LOGIN))
                    .post(formBody)
                    .build();
            // enqueue returns at once, and the result arrives later on an OkHttp thread, so
            // login() itself never waits.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // onFailure covers requests that got no HTTP response at all, such as a
                    // refused connection.
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.showToast(context, "请求失败!");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The whole body is read here on the background thread, because string()
                    // blocks on the network and can be read only once.
                    String body = response.body().string();
                    final UserResult result = CommonUtils.fromJson(body, UserResult.class);
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The server's message is toasted for both success and failure.
                            CommonUtils.showToast(context, result.getResultMessage());
                            if (result.getResultCode() > 0) {//登录成功 保存用户并进入主界面
                                application.updateLoginParams(result.getUser());
                                startActivity(new Intent(context, MainActivity.class));
                                // Finishing removes the login screen, so pressing back from
                                // MainActivity does not return to it.
                                finish();
                            }
                        }
                    });
                }
            });
        }
    }
}
