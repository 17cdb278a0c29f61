/*
 * ListView adapter that shows each Music in the caller's list as an item_music row. The row holds
 * the song name and the music_man value in the singer field. A row is inflated only when the
 * ListView has none to recycle. At that point its two TextViews are looked up once and kept in a
 * ViewHolder stored as the view's tag, and later calls reuse them.
 */
package com.me.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.me.app.R;
import com.me.app.model.Music;

import java.util.List;

public class MusicAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list object is kept as is, so later changes appear only after
	 * notifyDataSetChanged.
	 */
	private List<Music> list;

	public MusicAdapter(Context context, List<Music> list) {
		super();
		this.context = context;
		this.list = list;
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
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the root layout params of item_music are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_music, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.singer = (TextView) convertView.findViewById(R.id.singer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Music music = list.get(position);
		holder.name.setText(music.getName());
		holder.singer.setText(music.getMusic_man());
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView singer;
	}
}
