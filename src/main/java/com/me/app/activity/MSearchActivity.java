/*
 * Searches an online music catalogue and plays a tapped result. A tap on the search button or a
 * pull-to-refresh calls meRefresh, which fetches page 1, while meLoading advances current_num and
 * fetches the next page. search runs the HTTP request and JSON parsing in an AsyncTask, then on
 * the UI thread replaces or extends musicList and tells the list the operation finished. A tapped
 * row is played on a new thread that swaps out any current MediaPlayer under the activity's lock,
 * and the player's completion callback takes the same lock to release it.
 */
package com.me.app.activity;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.me.app.R;
import com.me.app.adapter.MusicAdapter;
import com.me.app.model.Music;
import com.me.app.view.RefreshListview;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网易云音乐
 * 搜索
 */

public class MSearchActivity extends AppCompatActivity implements RefreshListview.LeadtoListener {

    private EditText search_etv;
    private RefreshListview musicListView;
    private List<Music> musicList;
    private MusicAdapter musicAdapter;
    private MediaPlayer mediaPlayer;
    /**
     * Page counter shared by meRefresh and meLoading; each load increments it before requesting,
     * so the first load after a refresh asks for page 2.
     */
    private int current_num = 1; // 放在外面，为了在上拉加载的时候能标识当前页面


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msearch);
        initView();
        initData();
    }


    //刷新
    @Override
    public void meRefresh() {
        // Reset so that later loads count up again from the first page.
        current_num = 1;
        search(search_etv.getText().toString(),1);
    }

    //加载
    @Override
    public void meLoading() {
        current_num++;
        search(search_etv.getText().toString(), current_num); // 将页码传过去
    }

    void initView() {
        search_etv = (EditText) findViewById(R.id.search_etx);
        musicListView = (RefreshListview) findViewById(R.id.m_list);

    }

    /**
     * Must run after initView, since it uses the musicListView found there.
     */
    void initData() {
        musicList = new ArrayList<>();
        musicAdapter = new MusicAdapter(MSearchActivity.this, musicList);
        musicListView.setAdapter(musicAdapter);

        // Registers this activity to receive meRefresh and meLoading calls from the list.
        musicListView.setLeadtoListener(this);

        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meRefresh();
            }
        });

        // 点击播放
        musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Playback is set up on a new thread because MediaPlayer.prepare blocks until the
                // stream is ready.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Taps run one at a time, and a player released on completion is no
                        // longer held, so it is never stopped again.
                        synchronized (MSearchActivity.this) {
                            if (mediaPlayer != null) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                            // The tapped position is reduced by one before indexing musicList, so
                            // position 1 plays the first song.
                            mediaPlayer = createNetMp3(musicList.get(position - 1).getUrl());
                            // createNetMp3 returns null when the URL cannot be set as a data
                            // source, and nothing plays then.
                            if (mediaPlayer == null) {
                                return;
                            }
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    synchronized (MSearchActivity.this) {
                                        mp.release();
                                        // The field is cleared only if it still holds this player,
                                        // so a newer player started by a later tap is kept.
                                        if (mediaPlayer == mp) {
                                            mediaPlayer = null;
                                        }
                                    }
                                }
                            });
                            // Errors from prepare or start are only printed; the player stays in
                            // the field and is stopped and released on the next tap.
                            try {
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        });

    }


    //从网易云中搜索音乐
    private void search(final String searchStr, final int pageNum) {

        AsyncTask<Object, Object, List<Music>> task = new AsyncTask<Object, Object, List<Music>>() {

            @Override
            protected List<Music> doInBackground(Object[] params) {

                List<Music> musicList = new ArrayList<Music>();
                // Converts the page number to a result offset at 20 songs per page, e.g. page 3
                // gives offset 40.
                int offset = (pageNum - 1) * 20;
                URL url = null;
                try {
                    url = new URL("http://music.163.com/api/search/pc");
                } catch (Exception e1) {
                    // An invalid URL yields an empty list rather than an error.
                    return musicList;
                }
                try {
                    HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                    String myCookie = "appver=1.5.0.75771";
                    urlConn.setRequestProperty("Cookie", myCookie);//添加Cookie
                    urlConn.setRequestProperty("referer", "http://music.163.com/");//添加引用
                    urlConn.setDoOutput(true);
                    urlConn.setDoInput(true);
                    urlConn.setUseCaches(false);
                    urlConn.setRequestMethod("POST");
                    urlConn.connect();
                    StringBuffer buffer = new StringBuffer();// 请求结果字符串
                    // The form body is written after connect and before the response is read, with
                    // the query text URL-encoded as UTF-8.
                    DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());
                    String content = "s=" + URLEncoder.encode(searchStr, "UTF-8"); // 搜索内容
                    content += "&offset=" + offset; // 页码偏移量
                    content += "&limit=" + 20; // 每页显示数量
                    content += "&type=1";// 搜索类型
                    out.writeBytes(content);
                    out.flush();
                    out.close(); // flush and close
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    reader.close();

                    // Expected shape: a root object whose "result" holds a "songs" array; each
                    // song supplies its name, the name of its first artist and its "mp3Url".
                    JSONObject root = new JSONObject(buffer.toString());
                    JSONObject resultObject = new JSONObject(root.getString("result"));
                    JSONArray songsArray = new JSONArray(resultObject.getString("songs"));
                    for (int i = 0; i < songsArray.length(); i++) {
                        Music m = new Music();
                        JSONObject songObject = songsArray.getJSONObject(i);
                        JSONArray artistsArray = new JSONArray(songObject.getString("artists"));
                        // 只取第一个歌手
                        JSONObject firstArtist = artistsArray.getJSONObject(0);
                        m.setName(songObject.getString("name"));
                        m.setMusic_man(firstArtist.get("name").toString());
                        m.setUrl(songObject.getString("mp3Url"));
                        musicList.add(m);
                    }
                    return musicList;
                } catch (Exception e) {
                    // Any failure, including a song with an empty artists array, returns the songs
                    // parsed before it, so a partial page can still be shown.
                    return musicList;
                }
            }

            @Override
            protected void onPostExecute(List<Music> result) {
                super.onPostExecute(result);

                // Here musicList is the activity's field, not the local list from doInBackground;
                // page 1 replaces its contents and later pages append.
                if (pageNum == 1) {
                    musicList.clear();
                }

                musicList.addAll(result);
                musicAdapter.notifyDataSetChanged();

                // Passes 2 after a page beyond the first and 1 after the first page.
                musicListView.operationComplete(pageNum > 1 ? 2 : 1);
            }
        };

        task.execute();
    }

    /**
     * Builds a player with the given URL as its data source but does not prepare it; returns null
     * if the data source cannot be set.
     */
    public MediaPlayer createNetMp3(String mapUrl) {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(mapUrl);
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            mp = null;
        }
        return mp;
    }
}
