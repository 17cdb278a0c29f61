/*
 * Composes a note from text, a visibility switch and pictures, then publishes it in two requests.
 * The picture grid starts with one camera placeholder whose path is a numeric drawable ID, and the
 * helpers that build path lists skip numeric paths to leave it out. Tapping the placeholder offers
 * the album (ImgSelectActivity) or the camera, and both results come back through onActivityResult
 * and go to the adapter through addItems. Publishing copies each picture to a scaled JPEG and
 * uploads the copies in one multipart request. Only when the server returns their IDs does it post
 * the text, the IDs and the open flag to a second endpoint.
 */
package com.me.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import com.me.app.R;
import com.me.app.andbase.AbDialogUtil;
import com.me.app.andbase.AbImageUtil;
import com.me.app.global.Constant;
import com.me.app.global.MyApplication;
import com.me.app.model.FileInfo;
import com.me.app.result.FileInfoListResult;
import com.me.app.result.MobileResult;
import com.me.app.third.DragPhotoGridViewAdapter;
import com.me.app.third.ImageUploadInfo;
import com.me.app.util.CheckCameraPermission;
import com.me.app.util.CommonUtils;
import com.me.app.util.DialogUtil;
import com.me.app.view.AbDragGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class IssueNoteActivity extends AppCompatActivity {
    /**
     * This is the grid item that opens the picture menu. Its path is the drawable resource ID
     * written as a string, which the isNumber checks detect.
     */
    private ImageUploadInfo camUploadInfo;
    private ArrayList<ImageUploadInfo> imageUploadInfoList = null;
    /**
     * These request codes tell the album result and the camera result apart in onActivityResult.
     */
    private final static int CAMERA_WITH_DATA = 3021;
    private final static int MY_PHOTO_PICKED_WITH_DATA = 3041;
    private DragPhotoGridViewAdapter imgAdapter = null;
    private AbDragGridView imgGirdView = null;
    private int imgWidth;
    private Context context;
    private MyApplication application;
    private AsyncTask<Integer, Integer, String> async = null;
    private ScrollView scrollView;
    private LinearLayout lin_save;
    private EditText et_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_note);
        et_content = (EditText) findViewById(R.id.edit_input);
        lin_save = (LinearLayout) findViewById(R.id.lin_save);
        context = this;
        application = (MyApplication) getApplication();
        camUploadInfo = new ImageUploadInfo(String.valueOf(R.drawable.cam_photo));
        camUploadInfo.setCamBtn(true);
        imageUploadInfoList = new ArrayList<ImageUploadInfo>();
        imgGirdView = (AbDragGridView) findViewById(R.id.picture_grid_view);
        imageUploadInfoList.add(camUploadInfo);
        //图片宽度计算
        Resources mResources = context.getResources();
        DisplayMetrics mDisplayMetrics = mResources.getDisplayMetrics();
        // Three columns share the screen width less 90 pixels. On a screen 1080 pixels wide, each
        // cell is 330 pixels.
        imgWidth = (mDisplayMetrics.widthPixels - 90) / 3;
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        //点击发布
        lin_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text must be non-empty, and the list must hold more than the placeholder,
                // before anything is uploaded.
                if (!CommonUtils.isEmpty(et_content.getText().toString())) {
                    if (imageUploadInfoList.size() > 1) {
                        // getRealPath writes a scaled copy of every picture before upFile is
                        // called, so the upload sends those copies.
                        upFile(getRealPath(imageUploadInfoList));
                    } else {
                        CommonUtils.showToast(context,"配张图片吧！");
                    }
                }else{
                    CommonUtils.showToast(context,"说点什么吧！");
                }
            }
        });
        //点击返回
        findViewById(R.id.back_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //开放
        open_sw = (Switch) findViewById(R.id.open_sw);
        open_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CommonUtils.showToast(IssueNoteActivity.this, isChecked ? "设置开放的记录" : "设置为自己可见");
                // upNote sends open as the isOpen form field: 1 when the switch is on, 0 when it
                // is off.
                open = isChecked? 1:0;
            }
        });
        //进入页面加载图片
        async = new AsyncTask<Integer, Integer, String>() {
            @Override
            protected String doInBackground(Integer... params) {
                try {
                    // The adapter is built in the background and reaches the grid only in
                    // onPostExecute, so taps on the grid have no handler until then.
                    imgAdapter = new DragPhotoGridViewAdapter(context,
                            imageUploadInfoList,
                            imgWidth,
                            imgWidth,
                            imgGirdView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "页面加载完成";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                //拖控件
                imgAdapter.updateViewSize();
                // initGridView attaches the adapter to the grid and installs the tap handler once
                // the adapter exists.
                initGridView(imageUploadInfoList, imgGirdView, imgAdapter, MY_PHOTO_PICKED_WITH_DATA, CAMERA_WITH_DATA);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        async.execute();
    }

    /**
     * 加载图片控件
     *
     * @param imageUploadInfoList 图片
     * @param imgGirdView         控件
     * @param adapter             控件适配器
     * @param imgselect           打开相册请求码
     * @param cam                 打开相机请求码
     */
    private void initGridView(final ArrayList<ImageUploadInfo> imageUploadInfoList,
                              AbDragGridView imgGirdView,
                              DragPhotoGridViewAdapter adapter,
                              final int imgselect,
                              final int cam) {
        //控件设置
        imgGirdView.setAdapter(adapter);
        imgGirdView.setParentScrollView(scrollView);
        imgGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ImageUploadInfo imageUploadInfo = imageUploadInfoList.get(position);
                // 判断是否添加照片的按钮
                if (imageUploadInfo.isCamBtn()) {
                    // Only the placeholder opens the menu; taps on a picture fall through to the
                    // else branch.
                    View imgMenuView = View.inflate(context, R.layout.view_choose_avatar, null);
                    Button albumButton = (Button) imgMenuView.findViewById(R.id.choose_album);
                    Button camButton = (Button) imgMenuView.findViewById(R.id.choose_cam);
                    Button cancelButton = (Button) imgMenuView.findViewById(R.id.choose_cancel);
                    // 从相册选择照片
                    albumButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The current non-placeholder paths are passed along, so
                            // ImgSelectActivity starts with them in its selection and returns the
                            // whole new selection.
                            AbDialogUtil.removeDialog(context);
                            // 从相册选择照片
                            ImgSelectActivity.open(context, changePath(imageUploadInfoList), imgselect);
                        }
                    });
                    // 拍照
                    camButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean permissionFlag = CheckCameraPermission.cameraIsCanUse();
                            if (permissionFlag) {
                                // A list of 19 or more entries blocks another capture, and the
                                // menu stays open in that case.
                                if (imageUploadInfoList.size() > 18) {
                                    CommonUtils.showToast(context, "图片过多");
                                } else {
                                    AbDialogUtil.removeDialog(context);
                                    // No output file is given to the capture intent, so the
                                    // picture comes back inside the result intent.
                                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cam);
                                }
                            } else {
                                DialogUtil.getDialogNoStyle(context, "相机被禁用请在应用管理中设置!");
                            }
                        }
                    });
                    // 取消事件
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AbDialogUtil.removeDialog(context);
                        }
                    });
                    // The menu is shown at the bottom of the screen. The album and cancel buttons
                    // always close it, and the camera button closes it only when the camera is
                    // launched.
                    AbDialogUtil.showDialog(imgMenuView, Gravity.BOTTOM);
                } else {
                    if (imageUploadInfoList == null) {
                        CommonUtils.showToast(context, "没有选中图片");
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
        // Cancelled results are ignored, which leaves the grid unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case MY_PHOTO_PICKED_WITH_DATA: {
                    // The album returns the complete selection, earlier picks included, so
                    // addItems receives the whole list rather than only the new pictures.
                    ArrayList<String> pathList = (ArrayList<String>) mIntent.getExtras().get("path");
                    imgAdapter.addItems(change(pathList));
                }
                break;
                case CAMERA_WITH_DATA: {
                    // The camera hands back its picture as a Bitmap under "data"; it is saved and
                    // added after the pictures already chosen.
                    String path = CommonUtils.getImageDownloadDir(context) + File.separator + "cam_" + System.currentTimeMillis() + ".jpg";
                    // The picture is saved at JPEG quality 100 under a name built from the current
                    // time in milliseconds.
                    CommonUtils.writeBitmapToSD(path, (Bitmap) mIntent.getExtras().get("data"), Bitmap.CompressFormat.JPEG, 100);
                    // The new file's URI is appended after the current picks, so addItems again
                    // receives the full list, as with the album result.
                    ArrayList<String> pathList = changePath(imageUploadInfoList);
                    pathList.add(Uri.fromFile(new File(path)).toString());
                    imgAdapter.addItems(change(pathList));
                }
                break;
                default:
                    break;
            }
        }
    }

    private ArrayList<String> changePath(ArrayList<ImageUploadInfo> imgList) {
        ArrayList<String> pathList = new ArrayList<String>();
        for (ImageUploadInfo img : imgList) {
            // Numeric paths belong to the placeholder's resource ID and are left out; every other
            // path is a URI string.
            if (!CommonUtils.isNumber(img.getPath())) {
                pathList.add(img.getPath());
            }

        }
        return pathList;
    }


    private ArrayList<ImageUploadInfo> change(ArrayList<String> pathList) {
        ArrayList<ImageUploadInfo> imgList = new ArrayList<ImageUploadInfo>();
        for (String path : pathList) {
            imgList.add(new ImageUploadInfo(path));
        }
        return imgList;
    }

    private ArrayList<String> getRealPath(ArrayList<ImageUploadInfo> imgList) {
        ArrayList<String> pathList = new ArrayList<String>();
        for (ImageUploadInfo img : imgList) {
            if (!CommonUtils.isNumber(img.getPath())) {
                // Each URI is resolved to a file path and rewritten by writeImg, so the returned
                // list names the scaled copies rather than the originals.
                pathList.add(writeImg(CommonUtils.getRealFilePath(context, Uri.parse(img.getPath())), context));
            }
        }
        return pathList;
    }

    /**
     * 写入图片
     */
    public static synchronized String writeImg(String imgPath, Context context) {
        // 读取图片
        Bitmap bitmap = CommonUtils.getBitmapFromSD(new File(imgPath), 1, 800,
                800);
        // 创建原始图片文件名
        String fileName = "car_" + new Random().nextInt(1000) + "-"
                + System.currentTimeMillis() + ".jpg";
        // The name combines a random number from 0 to 999 with the time in milliseconds. Copies
        // made in the same millisecond therefore usually get different names, and synchronized
        // stops calls on different threads from overlapping.
        String allFileName = CommonUtils.getImageDownloadDir(context)
                + File.separator + fileName;
        // 保存图片
        CommonUtils.writeBitmapToSD(allFileName, bitmap,
                Bitmap.CompressFormat.JPEG, 70);
        //清除位图
        AbImageUtil.releaseBitmap(bitmap);
        // Returns the full path of the quality-70 copy, which upFile uses both as the file to send
        // and as the part's filename.
        return allFileName;
    }


    /**
     * 上传图片
     */
    private void upFile(final ArrayList<String> imagelist) {
        //开始上传
        AbDialogUtil.showProgressDialog(context, 0, "正在发布...");
        //提交到服务器
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        String boundary = "xx--------------------------------------------------------------xx";
        MultipartBody.Builder builder = new MultipartBody.Builder(boundary).setType(MultipartBody.FORM);
        File file;
        for (String path : imagelist) {
            file = new File(path);
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            // Every picture goes in a part named "file" with its full local path as the filename,
            // so the server receives the pictures as repeated fields with one name.
            builder.addFormDataPart("file", path, fileBody);
        }
        // The token travels as a URL-encoded form nested inside a part named "params", not as a
        // top-level field.
        FormBody formBody = new FormBody.Builder().add("token", application.user.getToken()).build();
        builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"params\""), formBody);
        MultipartBody mBody = builder.build();
        Request request = new Request.Builder().url(Constant.urlFillFEC(Constant.UPLOAD_IMG)).post(mBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body and the status are read on OkHttp's callback thread, and only these
                // values are passed on to the main thread.
                final String bodyStr = response.body().string();
                final boolean ok = response.isSuccessful();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AbDialogUtil.removeDialog(context);
                        if (!ok) {
                            CommonUtils.showToast(context, "上传图片失败");
                        } else {
                            FileInfoListResult result = CommonUtils.fromJson(bodyStr, FileInfoListResult.class);
                            // A positive resultCode means the upload worked. The returned IDs are
                            // joined with each one followed by "_", so IDs 12 and 34 give
                            // "12_34_".
                            if (result.getResultCode() > 0) {
                                String img_id = "";
                                List<FileInfo> files = result.getItems();
                                for (FileInfo file : files) {
                                    img_id += file.getImg_id() + "_";
                                }
                                // The note is posted only after the pictures are stored, and by
                                // then the progress dialog has already been removed.
                                upNote(img_id);
                            } else {
                                CommonUtils.showToast(context, result.getResultMessage());
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed call, such as one that exceeds the 20-second limits, closes the
                        // dialog and shows a network message.
                        AbDialogUtil.removeDialog(context);
                        CommonUtils.showToast(context, "网络状态差，请求超时！");
                    }
                });
            }
        });
    }

    private Switch open_sw;
    /**
     * This is the visibility flag sent as isOpen; it stays 0 until the switch is toggled.
     */
    private int open = 0;

    public void upNote(String img) {
        // A client with default settings is used here, so the 20-second timeouts set in upFile do
        // not apply to this request.
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("img", img)
                .add("isOpen", String.valueOf(open))
                .add("content", et_content.getText().toString())
                .add("token", application.user.getToken())
                .build();
        Request request = new Request.Builder()
                .url(Constant.urlFillFEC(Constant.SAVE_NOTE))
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.showToast(context, "网络状态差，请求超时！");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The result is parsed on the callback thread. A positive code closes the screen,
                // and the server's message is shown on the main thread either way.
                final String bodyStr = response.body().string();
                final MobileResult result = CommonUtils.fromJson(bodyStr, MobileResult.class);
                if (result.getResultCode() > 0) {
                    finish();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.showToast(context, result.getResultMessage());
                    }
                });
            }
        });
    }
}
