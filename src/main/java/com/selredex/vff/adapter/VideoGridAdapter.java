/*
 * Backs a grid of videos from the list it is given, one cell per FileItem showing a thumbnail and
 * name. Cells are reused through GridViewHolder, and thumbnail size is fixed from preferences when
 * the adapter is built.
 */
package com.selredex.vff.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selredex.vff.R;
import com.selredex.vff.helper.StorageHelper;
import com.selredex.vff.model.FileItem;

import java.util.LinkedList;

public class VideoGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	Context context;
	LinkedList<FileItem> videos;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	StorageHelper storage;
	int thumbSize;
	int columnCount = 1;

	public VideoGridAdapter(Context context, LinkedList<FileItem> videos) {
		this.context = context;
		this.videos = videos;
		inflater = LayoutInflater.from(context);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();
		// Square thumbnail side is half the "width" preference; with the default 720 each side is
		// 360 pixels.
		thumbSize = (prefs.getInt("width", 720)) / 2;
		storage = new StorageHelper(context);
		columnCount = prefs.getInt("bmp", 4);
	}

	public FileItem getVideo(int position) {
		return videos.get(position);
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return getVideo(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GridViewHolder holder;
		if (convertView == null) {
			holder = new GridViewHolder();
			convertView = inflater.inflate(R.layout.list_video_grid, null);
			holder.thumb = (ImageView) convertView.findViewById(R.id.item_img);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.item_name);
			// Size is applied only when a cell is first inflated, so a changed preference shows
			// only with a new adapter.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(thumbSize, thumbSize);
			holder.thumb.setLayoutParams(layoutParams);
			holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}

		// Decoded on every bind, recycled cells included, on the calling thread; a null result
		// clears the old image.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
				videos.get(position).getPath(),
				MediaStore.Video.Thumbnails.MINI_KIND);
		holder.thumb.setImageBitmap(bitmap);

		holder.nameText.setText(videos.get(position).getName());

		return convertView;
	}

	public class GridViewHolder {
		ImageView thumb;
		TextView nameText;
	}
}
