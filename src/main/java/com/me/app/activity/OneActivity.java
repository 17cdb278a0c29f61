/*
 * Splash screen that plays two animations and then pauses for one second. After the pause it opens
 * LoginActivity if the application reports no login, or MainActivity otherwise. It then finishes
 * itself, so Back does not return to it.
 */
package com.me.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.hanks.htextview.HTextView;
import com.hanks.htextview.HTextViewType;
import com.ldoublem.loadingviewlib.view.LVBlazeWood;
import com.me.app.R;
import com.me.app.global.MyApplication;

/**
 * 进入界面
 * 首先判断是否登陆过，如果登陆过直接进入MainActivity，否则进入LoginActivity
 */

public class OneActivity extends AppCompatActivity {

    private MyApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is added, so these calls come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one);
        LVBlazeWood startView = (LVBlazeWood) findViewById(R.id.start_view);
        startView.startAnim(500);
        HTextView hTextView = (HTextView) findViewById(R.id.textview);
        hTextView.setTypeface(null);
        hTextView.setAnimateType(HTextViewType.LINE);
        hTextView.animateText("me · 觅");

        application = (MyApplication) getApplication();

        // The wait runs on its own thread so the animations keep running on the UI thread during
        // the pause.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //延迟1秒
                    Thread.sleep(1000);
                    if (!application.isLogin()) {// 判断之前是否登陆过
                        Intent i = new Intent(OneActivity.this, LoginActivity.class);
                        startActivity(i);
                        finish();
                    } else {//已经登陆过
                        //这里进入应用程序主界面
                        Intent i = new Intent(OneActivity.this, MainActivity.class);
                        startActivity(i);
                        finish();
                    }
                } catch (InterruptedException e) {

                }
            }
        }).start();
    }
}
