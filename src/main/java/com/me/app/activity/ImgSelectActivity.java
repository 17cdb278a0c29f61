/*
 * Lets the user pick device images from a paged grid and hands the chosen content URIs back to the
 * screen that opened it. open() passes the URIs already chosen under the "path" extra. initData
 * turns them into imgSelectedMap, which the adapter and the tap handler share, and starts the
 * first page load once read permission is available. loadData fetches each page of 20 MediaStore
 * IDs on a background thread and appends it to photoList, and onScroll asks for the next page when
 * the grid reaches its end. Back, the back view and the finish button all go through complete(),
 * which returns the selection with RESULT_OK.
 */
package com.me.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.me.app.R;
import com.me.app.adapter.ImageListMultipleAdapter;
import com.me.app.model.ImgSelect;
import com.me.app.util.ReadFilePermission;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ImgSelectActivity extends AppCompatActivity implements
        AbsListView.OnScrollListener {

    private Context context;
    /**
     * Holds the last scroll state seen and the visible range recorded at the last idle repaint, so
     * onScrollStateChanged can skip reloading pictures when the grid has not moved.
     */
    private int lastState = 0;
    private int firstVisiblePosition = 0, lastVisiblePosition = 0;

    private GridView photoGirdView;
    private ArrayList<ImgSelect> photoList;
    private ImageListMultipleAdapter photoAdapter;

    /**
     * selectMaxSize caps how many pictures may be chosen. selectedSize and order are static, so
     * initData resets both from the incoming selection each time the screen is created.
     */
    private static final Integer selectMaxSize = 1;
    private static Integer selectedSize = 0;
    private static Integer order = 1;
    /**
     * Holds the chosen pictures keyed by their URI string. The same map object is also handed to
     * the adapter, so both work on the same entries.
     */
    private HashMap<String, ImgSelect> imgSelectedMap;

    private Button finish_btn;

    /**
     * 初始化页数
     **/
    private int currentPage = 0;
    /**
     * Each page holds this many MediaStore rows, and getData turns it into the offset and count of
     * the query's limit clause.
     */
    private int pageSize = 20;
    /**
     * Set to 0 when the first item is at the top, 2 while the last item is visible, and 1
     * otherwise. onScroll uses 2 so that it asks for the next page only once each time the end is
     * reached.
     */
    private int scrollPosition = 0;
    /**
     * 是否处于加载状态
     **/
    private boolean loading = false;
    /**
     * Becomes false once a page comes back empty, which stops any further page requests from
     * onScroll.
     */
    private boolean hasMore = true;

    /**
     * 打开本页面
     *
     * @param path    已经选中的图片
     */
    public static void open(Context context, ArrayList<String> path, int code) {
        // context must be an Activity, because it is cast to one so the picked list comes back to
        // its onActivityResult under the given request code.
        Intent i = new Intent(context, ImgSelectActivity.class);
        i.putStringArrayListExtra("path", path);
        ((Activity) context).startActivityForResult(i, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_select);
        initView();
        initData();
    }

    private void initView() {
        photoGirdView = (GridView) findViewById(R.id.img_display_view);
        finish_btn = (Button) findViewById(R.id.finish_btn);
    }

    private void initData() {
        context = this;
        photoList = new ArrayList<>();
        // The launching intent must carry the "path" list, because change() calls size() on it.
        // Each listed URI becomes an entry whose order is its index in the list.
        imgSelectedMap = change(getIntent().getStringArrayListExtra("path"));
        selectedSize = imgSelectedMap.size();
        // order starts at the count of earlier picks, so a new pick is numbered above all of them.
        // With two earlier picks holding orders 0 and 1, the next pick gets 3.
        order = imgSelectedMap.size();
        photoAdapter = new ImageListMultipleAdapter(this, photoList,
                imgSelectedMap);
        photoGirdView.setAdapter(photoAdapter);
        photoGirdView.setOnScrollListener(this);
        photoGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView checked = (ImageView) view.findViewById(R.id.checked_iv);
                ImgSelect imgSelect = (ImgSelect) photoAdapter
                        .getItem(position);
                // A URI already in the map means the tap clears that pick. Otherwise the tap adds
                // a pick, unless the limit has been reached.
                if (imgSelectedMap.get(imgSelect.getUrl().toString()) != null) {
                    checked.setImageResource(R.drawable.img_unchecked);
                    imgSelectedMap.remove(imgSelect.getUrl().toString());
                    selectedSize--;
                } else {
                    // At the limit, a tap on an unchecked picture does nothing. With selectMaxSize
                    // at 1, the user must uncheck the current pick first.
                    if (selectMaxSize == selectedSize) {
                        return;
                    }
                    // The order value is stored in the ImgSelect itself, and complete() later
                    // sorts the picks by ImgSelect's natural ordering.
                    imgSelect.setOrder(++order);
                    checked.setImageResource(R.drawable.img_checked);
                    imgSelectedMap.put(imgSelect.getUrl().toString(), imgSelect);
                    selectedSize++;
                }
                //按钮显示
                if (selectedSize > 0) {
                    // With one picture chosen, the label reads 完成(1/1).
                    finish_btn.setText("完成(" + String.valueOf(selectedSize) + "/" + String.valueOf(selectMaxSize) + ")");
                } else if (selectedSize == 0) {
                    finish_btn.setText("完成");
                }
            }
        });
        //权限
        boolean flag = ReadFilePermission.requestPermission(this);
        // If permission is not granted yet, the first page is loaded later from
        // onRequestPermissionsResult.
        if (flag) {
            loadData(currentPage + 1);
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete();
            }
        });
        finish_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete();
            }
        });

    }

    private void complete() {
        // The picks go back inside the intent this screen was started with, under the same "path"
        // key the caller used to send them.
        Intent intent = getIntent();
        intent.putExtra("path", change(imgSelectedMap));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Back also returns RESULT_OK with the current picks, so changes to the selection are kept
     * however the screen is left.
     */
    @Override
    public void onBackPressed() {
        complete();
    }

    /**
     * 异步加载数据
     */
    List<ImgSelect> list;

    public void loadData(final int page) {
        // While loading is set, onScroll will not start a second load; onPostExecute clears the
        // flag.
        loading = true;
        AsyncTask<Integer, Integer, String> async = new AsyncTask<Integer, Integer, String>() {
            @Override
            protected String doInBackground(Integer... params) {
                // The page is handed to onPostExecute of the same load through the list field.
                list = getData(false, page);
                return "页面加载完成";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                //第一页清空
                if (page == 1) {
                    // A first-page load replaces the grid contents instead of appending to them.
                    photoList.clear();
                }
                // An empty page marks the end of the gallery. currentPage advances only when rows
                // came back, so the next request asks for the page after the last non-empty one.
                if (list == null || list.size() == 0) {
                    hasMore = false;
                } else {
                    currentPage = currentPage + 1;
                    photoList.addAll(list);
                    // The fling flag is cleared before the refresh, so the adapter binds the new
                    // rows with fling set to false.
                    photoAdapter.setFling(false);
                    photoAdapter.notifyDataSetChanged();
                }
                loading = false;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        async.execute();
    }

    /**
     * 获得图片数据
     *
     * @param thumbnails 是否获得预览图
     * @param page       页码
     * @return List<ImgSelect>
     */
    public List<ImgSelect> getData(boolean thumbnails, int page) {
        List<ImgSelect> pathList = new ArrayList<ImgSelect>();
        //是否使用原图
        if (!thumbnails) {
            // Only this branch queries anything; with thumbnails set to true, the list comes back
            // empty.
            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.SIZE};
            // The newest IDs come first, and the limit clause appended to the sort order pages the
            // rows. For example, page 3 gives "limit 40,20", which returns rows 41 to 60.
            Cursor cursor = this.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    MediaStore.Images.Media._ID + " DESC limit " + (page - 1) * pageSize + "," + pageSize);
            int columnIDIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            while (cursor.moveToNext()) {
                int imageID = cursor.getInt(columnIDIndex);
                // Each row becomes a content URI made from the external images URI plus the
                // numeric ID. Its string form is the key used in imgSelectedMap.
                Uri imageUri = Uri.withAppendedPath(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "" + imageID
                );
                pathList.add(new ImgSelect(imageUri));
            }
            cursor.close();
        }
        return pathList;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ImageListMultipleAdapter.ViewHolder holder;
        switch (scrollState) {
            // setFling(true) tells the adapter a fling is in progress. Touch scrolling and each
            // finished page load set the flag back to false.
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                photoAdapter.setFling(true);
                lastState = AbsListView.OnScrollListener.SCROLL_STATE_FLING;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                lastState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                // Visible items are reloaded only when both ends of the visible range have moved
                // since the last idle repaint, so stopping at the same place does no work.
                if (firstVisiblePosition != view.getFirstVisiblePosition()
                        && lastVisiblePosition != view.getLastVisiblePosition()
                        && lastState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    firstVisiblePosition = view.getFirstVisiblePosition();
                    lastVisiblePosition = view.getLastVisiblePosition();
                    int count = lastVisiblePosition - firstVisiblePosition + 1;
                    for (int i = 0; i < count; i++) {
                        // getChildAt counts from the first visible child, so i plus
                        // firstVisiblePosition gives the index into photoList. With items 40 to 51
                        // visible, child 0 shows photoList entry 40.
                        View item = view.getChildAt(i);
                        int realPosition = (i + firstVisiblePosition);
                        if (item != null) {
                            holder = (ImageListMultipleAdapter.ViewHolder) item.getTag();
                            // Each picture is decoded at 300 by 300 with a centre crop.
                            Picasso.with(context)
                                    .load(photoList.get(realPosition).getUrl())
                                    .centerCrop()
                                    .resize(300, 300)
                                    .into(holder.imageView);
                        }
                    }
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                photoAdapter.setFling(false);
                lastState = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // This is true when the last item is on screen. With 20 items, first visible item 12 and 8
        // items visible, 12 + 8 equals 20.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            // The scrollPosition check means only the first callback at the end starts a load.
            // currentPage != 0 leaves the first page to initData or the permission result.
            if (!loading && hasMore && scrollPosition != 2 && currentPage != 0) {
                loadData(currentPage + 1);
            }
            scrollPosition = 2;
        } else {
            scrollPosition = 1;
        }
        // Being at the top overrides the value set above, so a grid that shows its first and last
        // item at once ends each callback with 0, not 2.
        if (firstVisibleItem == 0) {
            scrollPosition = 0;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 10 is the read-permission request this screen handles. When it is granted, the
            // first page is loaded here, because initData skipped it.
            case 10: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadData(currentPage + 1);
                }
            }

            break;

            default:
                break;
        }
    }

    /**
     * Duplicate paths collapse into one entry, which keeps the index of the last copy.
     */
    private HashMap<String, ImgSelect> change(ArrayList<String> pathList) {
        HashMap<String, ImgSelect> img = new HashMap<String, ImgSelect>();
        for (int i = 0; i < pathList.size(); i++) {
            img.put(pathList.get(i), new ImgSelect(Uri.parse(pathList.get(i)), i));
        }
        return img;
    }

    /**
     * Returns URI strings in ImgSelect's natural ordering; an empty map gives an empty list.
     */
    private ArrayList<String> change(HashMap<String, ImgSelect> imgSelectList) {
        ArrayList<String> pathList = new ArrayList<String>();
        ArrayList<ImgSelect> imgList = new ArrayList<ImgSelect>();
        for (ImgSelect imgSelect : imgSelectList.values()) {
            imgList.add(imgSelect);
        }
        Collections.sort(imgList);
        for (ImgSelect imgSelect : imgList) {
            pathList.add(imgSelect.getUrl().toString());
        }
        return pathList;
    }

}
