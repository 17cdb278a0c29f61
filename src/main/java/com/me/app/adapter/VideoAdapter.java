/*
 * RecyclerView adapter showing each TencentVideo as an item_video cell. The cell has the video's
 * name and an image that Picasso loads from the URL Constant.imgUrlFillfec builds from the video's
 * img value. Holders look up their views once at creation, and binding only sets text and starts
 * the image load.
 */
package com.me.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.me.app.R;
import com.me.app.global.Constant;
import com.me.app.model.TencentVideo;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
	private List<TencentVideo> list;
	private Context context;

	public VideoAdapter(List<TencentVideo> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The layout is inflated against the parent without attaching it, so its layout params
		// come from the RecyclerView and the RecyclerView attaches it itself.
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		TencentVideo video = list.get(position);
		holder.name.setText(video.getName());
		// Picasso loads asynchronously. A new request into a recycled ImageView replaces the one
		// still pending for its previous item.
		Picasso.with(context).load(Constant.imgUrlFillfec(video.getImg())).into(holder.img);
	}

	@Override
	public int getItemCount() {
		// The count is read live from the caller's list, so changes appear after a notify call.
		return list.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView img;
		TextView name;

		ViewHolder(View itemView) {
			super(itemView);
			img = (ImageView) itemView.findViewById(R.id.img);
			name = (TextView) itemView.findViewById(R.id.name);
		}
	}
}
