/*
 * Shows a message list built from string maps, reading the keys authoravatar, authorid, author,
 * note, dateline and news for each row. Avatars load through Universal Image Loader, with a
 * default avatar while loading, for an empty URI and on failure. Each avatar fades in only the
 * first time its URI is shown. Tapping an avatar opens PersonalInfoActivity for the author, behind
 * a 500 ms double-tap filter whose timestamp is shared by every row.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.moegr.escn.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyririo.template.activity.PersonalInfoActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ThreadMsgAdapter extends BaseAdapter {

	/**
	 * Kept by reference, not copied, so changes to the caller's list show up after
	 * notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> mList;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Time of the last avatar tap in milliseconds; it starts at 0, so the first tap always passes
	 * the 500 ms check.
	 */
	private long last_time;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;

	public ThreadMsgAdapter(Context context, List<HashMap<String, String>> list) {
		mInflater = LayoutInflater.from(context);
		this.mList = list;
		this.context = context;
		// RGB_565 stores two bytes per pixel instead of four for ARGB_8888, halving the memory of
		// cached avatars but dropping alpha.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_avatar)
				.showImageForEmptyUri(R.mipmap.default_avatar).showImageOnFail(R.mipmap.default_avatar)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true) // 缓存
				.considerExifParams(true)// exif关于文件格式和方向
				.build();

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.threadmsg_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_title.setTypeface(Typeface.MONOSPACE);
			viewHolder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
			viewHolder.tv_message.setTypeface(Typeface.MONOSPACE);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.time.setTypeface(Typeface.MONOSPACE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(mList.get(position).get("authoravatar"), viewHolder.iv_avatar, options, animateFirstListener);
		viewHolder.iv_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps at 1000 and 1300 ms give a d_time of 300, so the second is ignored; a third
				// at 1900 gives 600 and opens the profile. last_time is updated in both branches,
				// so a run of rapid taps keeps extending the block.
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				if (d_time < 500) {
					last_time = current_time;
				} else {
					last_time = current_time;
					Intent intent = new Intent();
					intent.putExtra("uid", mList.get(position).get("authorid"));
					intent.putExtra("avtUrl", mList.get(position).get("authoravatar"));
					intent.putExtra("username", mList.get(position).get("author"));
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
					// Activity, such as an application context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(context, PersonalInfoActivity.class);
					context.startActivity(intent);
				}
			}
		});
		viewHolder.tv_title.setText(mList.get(position).get("author"));
		viewHolder.tv_message.setText(mList.get(position).get("note"));
		viewHolder.time.setText(mList.get(position).get("dateline"));
		// "0" greys the title, message and time; any other value darkens the title and message
		// while the time stays grey. Both branches set all three colours so a recycled row doesn't
		// keep the previous styling.
		if (mList.get(position).get("news").equals("0")) {
			viewHolder.tv_title.setTextColor(Color.parseColor("#ff969696"));
			viewHolder.tv_message.setTextColor(Color.parseColor("#ff969696"));
			viewHolder.time.setTextColor(Color.parseColor("#ff969696"));
		} else {
			viewHolder.tv_title.setTextColor(Color.parseColor("#ff000000"));
			viewHolder.tv_message.setTextColor(Color.parseColor("#ff4c4c4c"));
			viewHolder.time.setTextColor(Color.parseColor("#ff969696"));
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_avatar;
		TextView tv_title;
		TextView tv_message;
		TextView time;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the URIs already faded in are shared by every adapter for the life of the
		 * process and never cleared; contains on a LinkedList scans every URI recorded so far.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap leaves nothing to animate; a URI is recorded only after its first
			// fade-in, so later loads of the same avatar appear without animation.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
