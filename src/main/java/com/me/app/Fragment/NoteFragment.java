/*
 * Shows the user's notes in a RefreshListview, a page at a time. Pull-to-refresh resets to page 1
 * and load-more asks for the next page. Each page comes from an asynchronous OkHttp POST with the
 * token, page number and noteType. The result is applied on the UI thread: page 1 replaces the
 * list and later pages append to it. Tapping the type label flips noteType between 0 and 1 and
 * reloads from page 1.
 */
package com.me.app.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.me.app.R;
import com.me.app.activity.IssueNoteActivity;
import com.me.app.activity.MainActivity;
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
import okhttp3.Response;

/**
 * 笔记fragment
 * 
 *
 */
public class NoteFragment extends Fragment implements RefreshListview.LeadtoListener {

	private View view = null;
	
	private RefreshListview noteListView;

	private NoteAdapter noteAdapter;

	private List<Note> noteList;

	private MyApplication application;
	
	private TextView tv_note_type;
	
	private MainActivity parentActivity;
	
	/**
	 * Latest page requested, starting at 1; it moves ahead before a load-more request finishes and
	 * moves back if that request fails.
	 */
	private int current_num = 1;
	
	/**
	 * Only ever 0 or 1, sent as the "type" form field.
	 */
	private int noteType = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_notes, container, false);
		parentActivity = (MainActivity)getActivity();
		// initView must run first, because initData uses the list and label views it looks up.
		initView();
		initData();
		return view;
	}

	@Override
	public void meRefresh() {
		current_num = 1;
		search(current_num);
	}

	@Override
	public void meLoading() {
		// Pre-increment: the first load-more asks for page 2, and current_num is already 2 while
		// the call is in flight.
		search(++current_num);
	}

	void initView() {
		noteListView = (RefreshListview) view.findViewById(R.id.note_list);
		
		tv_note_type = (TextView) view.findViewById(R.id.note_type);
	}

	void initData() {
		application = (MyApplication) parentActivity.getApplication();
		noteList = new ArrayList<Note>();
		// The adapter holds this same list instance, so later clear and addAll calls followed by
		// notifyDataSetChanged update the display.
		noteAdapter = new NoteAdapter(parentActivity, noteList);
		noteListView.setAdapter(noteAdapter);
		noteListView.setLeadtoListener(this);
		
		View empty = LayoutInflater.from(parentActivity).inflate(R.layout.lin_empty, null);
		LinearLayout.LayoutParams p =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		empty.setLayoutParams(p);
		empty.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				meRefresh();
			}
		});
		((ViewGroup) noteListView.getParent()).addView(empty);
		noteListView.setEmptyView(empty);
		
		view.findViewById(R.id.lin_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(parentActivity, IssueNoteActivity.class);
				startActivity(i);
			}
		});
		tv_note_type.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(noteType == 0)
				{
					noteType = 1;
					tv_note_type.setText("");
				}
				else
				{
					noteType = 0;
					tv_note_type.setText("");
				}
				meRefresh();
			}
		});
		
		// Initial load uses page 1 with type 0.
		search(1);
	}

	private void search(final int pageNum) {
		OkHttpClient okHttpClient = new OkHttpClient();
		FormBody formBody = new FormBody.Builder().add("token", application.user.getToken()).add("num", String.valueOf(pageNum)).add("type", String.valueOf(noteType)).build();
		Request request = new Request.Builder().url(Constant.urlFillFEC(Constant.FIND_NOTES)).post(formBody).build();
		okHttpClient.newCall(request).enqueue(new Callback() {
			
			@Override
			public void onFailure(Call call, IOException e) {
				parentActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						CommonUtils.showToast(parentActivity, "");
						// Rolls back only if the failed page is still the newest request. For
						// example, if page 3 fails while current_num is 3, it drops to 2 so the
						// next load-more asks for page 3 again; a late failure for page 2 leaves 3
						// alone.
						if(pageNum > 1 && pageNum == current_num)
						{
							current_num--;
						}
						// Passes 2 to end a load-more and 1 to end a refresh.
						noteListView.operationComplete(pageNum > 1 ? 2 : 1);
					}
				});
			}
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read on OkHttp's callback thread before the switch to the UI thread,
				// which is where the list is changed.
				String str = response.body().string();
				final NoteResult result = CommonUtils.fromJson(str, NoteResult.class);
				
				parentActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(pageNum == 1)
						{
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
