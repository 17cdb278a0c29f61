/*
 * Adapter that shows image URIs as thumbnails, each with a checked or unchecked marker. The marker
 * depends on whether the image's URI string is a key in the shared selection map. The image list
 * and the map are held by reference, so changes the caller makes to either appear on the next
 * getView. While the fling flag is set, rows are bound without starting a Picasso load.
 */
package com.me.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.me.app.R;
import com.me.app.model.ImgSelect;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class ImageListMultipleAdapter extends BaseAdapter{
	private Context context;
	private List<ImgSelect> images = null;
  	 /**
  	  * Keyed by Uri.toString(); a non-null value for an image's key marks that image as selected.
  	  */
  	 HashMap<String,ImgSelect> selected;
	private boolean fling = false;

	public ImageListMultipleAdapter(Context context,List<ImgSelect> images,HashMap<String, ImgSelect> selected) {
		super();
		this.context = context;
		this.images = images;
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * 用于设置界面滚动状态
	 * @param fling
	 */
	public void setFling(boolean fling) {
		this.fling = fling;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_img_list, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img);
			holder.checkedImageView = (ImageView) convertView.findViewById(R.id.checked_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//位置check状态
		if(selected.get(images.get(position).getUrl().toString()) != null){
			holder.checkedImageView.setImageResource(R.drawable.img_checked);
		}else{
			holder.checkedImageView.setImageResource(R.drawable.img_unchecked);
		}
		// When loading, each thumbnail is decoded at 300x300 and center-cropped to fill that
		// square.
		if(!fling){
              Picasso.with(context).load(images.get(position).getUrl())
              .centerCrop().resize(300, 300).into(holder.imageView);
        }

		return convertView;
	}
	
	public static class ViewHolder {
		public ImageView imageView;
		public ImageView checkedImageView;
	}
}
