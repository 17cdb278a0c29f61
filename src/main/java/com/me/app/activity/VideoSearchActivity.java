/*
 * Searches a video catalogue and shows results in a two-column grid that loads more as the user
 * scrolls. search posts the keyword, the page number and a page size of 10 with OkHttp. On the UI
 * thread it replaces videoList for page 1 or appends to it otherwise. The search button resets
 * page_num to 1 and the scroll listener increments it, so both share one page counter. An empty
 * keyword is searched once on start.
 */
package com.me.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.me.app.R;
import com.me.app.adapter.VideoAdapter;
import com.me.app.global.Constant;
import com.me.app.global.MyApplication;
import com.me.app.model.TencentVideo;
import com.me.app.result.TencentVideoResult;
import com.me.app.util.CommonUtils;
import com.me.app.view.EndlessRecyclerOnScrollListener;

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
 * 腾讯视频
 * 搜索
 */

public class VideoSearchActivity extends AppCompatActivity {

    private EditText search_etv;
    private RecyclerView videoRecyclerView;
    private VideoAdapter videoAdapter;
    private List<TencentVideo> videoList;
    /**
     * Last page requested; the scroll listener increments it and the search button sets it back to
     * 1.
     */
    private int page_num = 1; //页码
    private Context context;
    private MyApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_search);
        initView();
        initData();
    }


    void initView() {
        search_etv = (EditText) findViewById(R.id.search_etx);
        videoRecyclerView = (RecyclerView) findViewById(R.id.video_list);
    }

    void initData() {
        application = (MyApplication) getApplication();
        context = VideoSearchActivity.this;
        videoList = new ArrayList<>();
        videoAdapter = new VideoAdapter(videoList, VideoSearchActivity.this);

        //网格布局管理器
        // Results are laid out in two columns.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        videoRecyclerView.setLayoutManager(gridLayoutManager);

        // onLoadMore uses page_num rather than the currentPage it receives, e.g. right after a new
        // search page_num is 1, so reaching the end asks for page 2.
        videoRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                page_num++;
                search(page_num, search_etv.getText().toString());
            }
        });


        videoRecyclerView.setAdapter(videoAdapter);

        findViewById(R.id.search_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page_num = 1;
                search(page_num, search_etv.getText().toString());
            }
        });

        // Fills the grid on open with results for an empty keyword.
        search(1, "");
    }

    private void search(final int pageNum, final String word) {
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("name", word)
                .add("page", String.valueOf(pageNum))
                .add("page_size", String.valueOf(10))
                .build();

        Request request = new Request.Builder()
                .url(Constant.urlFillFEC(Constant.VIDEO_SEARCH))
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                VideoSearchActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure shows a toast only; the list and page_num are left as they
                        // are.
                        CommonUtils.showToast(context, "请求失败!");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed on the background thread; only the list update runs
                // on the UI thread.
                String body = response.body().string();
                final TencentVideoResult result = CommonUtils.fromJson(body, TencentVideoResult.class);

                VideoSearchActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Page 1 clears the old results, so a new keyword does not mix with the
                        // previous search.
                        if (pageNum == 1) {
                            videoList.clear();
                        }
                        videoList.addAll(result.getVideo());
                        videoAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
