/*
 * Shows a secret key fetched from the server in a SecretTextView that starts hidden and is shown
 * only after a successful reply. Tapping the page fetches the key again. The quit icon asks for
 * confirmation, then clears the login data and goes to LoginActivity, and the video entry opens
 * VideoSearchActivity.
 */
package com.me.app.Fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.me.app.R;
import com.me.app.activity.LoginActivity;
import com.me.app.activity.MainActivity;
import com.me.app.activity.VideoSearchActivity;
import com.me.app.global.Constant;
import com.me.app.global.MyApplication;
import com.me.app.result.SecretKeyResult;
import com.me.app.util.CommonUtils;
import com.me.app.util.DialogUtil;
import com.me.app.view.SecretTextView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SecurityFragment extends Fragment {

	private View view;

	private MainActivity parentActivity;

	private MyApplication application;

	// 秘钥
	private SecretTextView secretTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_security, container, false);
		initView();
		initData();
		return view;
	}

	private void initView() {
		secretTextView = (SecretTextView) view.findViewById(R.id.textview);
		secretTextView.setDuration(3000);
		secretTextView.setIsVisible(false);
	}

	private void initData() {
		// Assigned before getSecret runs, since the request needs the token from the application
		// and the callbacks post to this activity.
		parentActivity = (MainActivity) getActivity();
		application = (MyApplication) parentActivity.getApplication();
		view.findViewById(R.id.parent_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getSecret();
			}
		});
		
		view.findViewById(R.id.quit_iv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				DialogUtil.getDialog(parentActivity, "\u786e\u5b9a\u9000\u51fa\u767b\u9646\uff1f", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the login data before opening the login screen.
						application.clearLoginParams();
						Intent intent = new Intent(parentActivity, LoginActivity.class);
						parentActivity.startActivity(intent);
						// Finishing the main activity takes it off the back stack, so Back from
						// the login screen does not return to it.
						parentActivity.finish();
					}
					
				});
			}
		});
		
		view.findViewById(R.id.video_lin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(parentActivity, VideoSearchActivity.class);
				parentActivity.startActivity(i);
			}
		});
		// Fetches the key once when the view is created.
		getSecret();
	}

	private void getSecret() {
		OkHttpClient okHttpClient = new OkHttpClient();
		FormBody formBody = new FormBody.Builder().add("token", application.user.getToken()).build();
		Request request = new Request.Builder().url(Constant.urlFillFEC(Constant.GET_SECRET_KEY)).post(formBody).build();
		okHttpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				parentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CommonUtils.showToast(parentActivity, "");
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Read on the callback thread; only the view updates go through runOnUiThread.
				String str = response.body().string();
				final SecretKeyResult result = CommonUtils.fromJson(str, SecretKeyResult.class);
				parentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A resultCode above 0 counts as success; any other value shows the
						// server's result message instead.
						if (result.getResultCode() > 0) {
							secretTextView.setText(result.getSecret().replace("", " "));
							secretTextView.show();
						} else {
							CommonUtils.showToast(parentActivity, result.getResultMessage());
						}
					}
				});
			}
		});

	}
}
