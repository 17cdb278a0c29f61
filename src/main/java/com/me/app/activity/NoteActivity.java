/*
 * Shows the signed-in user's notes in a pull-to-refresh list and opens IssueNoteActivity to write
 * a new one. search requests a page using the user's token and a page number; meRefresh resets
 * current_num to 1, while meLoading increments it. OkHttp delivers responses on a background
 * thread. They are applied to noteList on the UI thread, where page 1 replaces the list and later
 * pages append, and then the list is told the operation finished.
 */
package com.me.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.me.app.R;
import com.me.app.adapter.NoteAdapter;
import com.me.app.global.Constant;
import com.me.app.global.MyApplication;
import com.me.app.model.Note;
import com.me.app.result.NoteResult;
import com.me.app.util.CommonUtils;
import com.me.app.view.RefreshListview;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 记录
 */

public class NoteActivity extends AppCompatActivity implements RefreshListview.LeadtoListener {

    private List<Note> noteList;
    private RefreshListview noteListView;
    private NoteAdapter noteAdapter;
    /**
     * Highest page requested so far; meLoading increments it before asking, and a failed load of
     * that same page rolls it back.
     */
    private int current_num = 1; //记载当前页
    private Context context;
    private MyApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        initView();
        initData();
    }

    @Override
    public void meRefresh() {
        current_num = 1;
        search(current_num);
    }

    @Override
    public void meLoading() {
        current_num++;
        search(current_num);
    }

    void initView() {
        noteListView = (RefreshListview) findViewById(R.id.note_list);
    }


    void initData() {
        // The application object holds the signed-in user whose token every request sends.
        application = (MyApplication) getApplication();
        context = NoteActivity.this;
        noteList = new ArrayList<>();
        noteAdapter = new NoteAdapter(context, noteList);
        noteListView.setAdapter(noteAdapter);
        noteListView.setLeadtoListener(this);

        //跳转到记录界面
        findViewById(R.id.lin_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context,IssueNoteActivity.class);
                startActivity(i);
            }
        });

        // Loads the first page as soon as the screen opens.
        search(current_num);
    }


    private void search(final int pageNum) {
        // A new client is built for each request; the call is enqueued, so the callbacks run off
        // the UI thread.
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("token", application.user.getToken())
                .add("num", String.valueOf(pageNum))
                .build();

        Request request = new Request.Builder()
                .url(Constant.urlFillFEC(Constant.FIND_NOTES))
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                NoteActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.showToast(context,"请求失败!");
                        // A failed load asks for the same page again next time.
                        if (pageNum > 1 && pageNum == current_num) {
                            current_num--;
                        }
                        noteListView.operationComplete(pageNum > 1 ? 2 : 1);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed on the background thread; only the list update moves
                // to the UI thread.
                String body = response.body().string();
                final NoteResult result = CommonUtils.fromJson(body, NoteResult.class);

                NoteActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pageNum == 1) {
                            noteList.clear();
                        }
                        noteList.addAll(result.getNotes());
                        noteAdapter.notifyDataSetChanged();
                        noteListView.operationComplete(pageNum > 1 ? 2 : 1);
                    }
                });
            }
        });
    }

}
