/*
 * Adapter that lists notes with their text, date and first image, and lets the current user delete
 * the notes they created. The user id is read once, at construction, from MyApplication, and each
 * row's delete button compares it with the note's creator. A confirmed delete posts the token and
 * the note id to the delete endpoint with OkHttp. The reply is parsed off the UI thread, then the
 * toast, the list removal and the refresh run on the UI thread.
 */
package com.me.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.me.app.R;
import com.me.app.global.Constant;
import com.me.app.global.MyApplication;
import com.me.app.model.Note;
import com.me.app.result.MobileResult;
import com.me.app.util.CommonUtils;
import com.me.app.util.DialogUtil;
import com.squareup.picasso.Picasso;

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
 * 删除生活圈notes的适配器，这里删除比较简单，直接在这里操作
 * 没有做操作回调处理
 */
public class NoteAdapter extends BaseAdapter{
	private Context context;
	private List<Note> list = new ArrayList<Note>();
	private long uid;

	public NoteAdapter(Context context,List<Note> list) {
		super();
		this.context = context;
		this.list = list;
		// The context must be an Activity whose Application is MyApplication with a non-null user,
		// or the casts or getId fail here.
		uid = ((MyApplication)((Activity) context).getApplication()).user.getId();
		
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void clearItems(){
		list.clear();
	 }
	
	/**
	 * Replaces, in place, the contents of the list passed to the constructor; a null argument
	 * leaves it empty. Neither this method nor addMoreItems calls notifyDataSetChanged.
	 */
	public void addItems(List<Note> items){
	   list.clear();
	   if(items!=null){
			list.addAll(items);
		}
	}
	
	/**
	 * Appends to the current list; items must be non-null.
	 */
	public void addMoreItems(List<Note> items){
	   list.addAll(items);
	 }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_note, null);
			holder.content = (TextView) convertView.findViewById(R.id.note);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.detele = (TextView) convertView.findViewById(R.id.delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Note note = list.get(position);

		holder.content.setText(note.getContent());
		holder.date.setText(note.getCreate_time());

		// Only the first image is shown, with its path made absolute against IMG_SERVER_ADDRESS.
		if (note.getImages().size() > 0) {
			holder.img.setVisibility(View.VISIBLE);
			Picasso.with(context).load(Constant.imgUrlFillfec(note.getImages().get(0).getPath()))
					.into(holder.img);
		} else {
			holder.img.setVisibility(View.GONE);
		}

		// INVISIBLE still reserves the button's space in the row.
		if (uid != note.getCreate_user()) {
			holder.detele.setVisibility(View.INVISIBLE);
		} else {
			holder.detele.setVisibility(View.VISIBLE);
			holder.detele.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The delete request is sent only after the confirmation dialog's button calls
					// back.
					DialogUtil.getDialog(context, "确定删除？", new  DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							detele(note);
						}

					});
				}
			});
		}

		return convertView;
	}
	
	static class ViewHolder {
		TextView content;
		ImageView img;
		TextView date;
		TextView detele;
	}

	private void detele(final Note note) {
		OkHttpClient okHttpClient = new OkHttpClient();
		FormBody formBody = new FormBody.Builder()
				.add("token", ((MyApplication) ((Activity) context).getApplication()).user.getToken())
				.add("note_id", String.valueOf(note.getId()))
				.build();
		final Request request = new Request.Builder().url(Constant.urlFillFEC(Constant.DETELE_NOTE)).post(formBody).build();
		// enqueue runs these callbacks on an OkHttp worker thread, which is why every UI change
		// below is posted through runOnUiThread.
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CommonUtils.showToast(context, "请求失败!");
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read here on the worker thread, because string() does blocking I/O.
				String json = response.body().string();
				final MobileResult result = CommonUtils.fromJson(json, MobileResult.class);
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CommonUtils.showToast(context, result.getResultMessage());
						// A positive result code means the server deleted the note; only then is
						// that note object removed from the shared list and the view refreshed.
						if (result.getResultCode() > 0) {
							list.remove(note);
							notifyDataSetChanged();
						}
					}
				});
			}
		});
	}

}
