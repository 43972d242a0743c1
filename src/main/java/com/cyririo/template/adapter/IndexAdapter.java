/*
 * Binds forum thread rows into list items, each row a HashMap of strings with keys such as
 * "title", "author", "tpic" and "replies"; each item shows an avatar, texts, an optional thread
 * image and counters. Avatars go through ImageLoader.displayImage and fade in the first time they
 * appear. The thread image is loaded by hand so the bitmap can be cropped to a wide strip before
 * it is shown. Tapping the avatar opens the author's profile and tapping the thread image opens a
 * full-screen pager; both taps share the last_time field, so taps closer than 500 ms apart are
 * dropped.
 */
package com.cyririo.template.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyririo.template.MyApplication;
import com.cyririo.template.activity.ImagePagerActivity;
import com.cyririo.template.activity.PersonalInfoActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

//use the class create forum item
public class IndexAdapter extends BaseAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater mInflater;
	private List<HashMap<String, String>> mList;
	DisplayImageOptions options, options_avatar;
	private Context context;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public IndexAdapter(Context context, List<HashMap<String, String>> list) {
		mInflater = LayoutInflater.from(context);
		this.mList = list;
		this.context = context;

		// Thread images decode as RGB_565 with memory and disk caching; avatar options use a
		// default avatar placeholder and cache only in memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.iconloading)
				.showImageForEmptyUri(R.mipmap.iconloading)
				.showImageOnFail(R.mipmap.iconloading)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		options_avatar = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_avatar)
				.showImageForEmptyUri(R.mipmap.default_avatar)
				.showImageOnFail(R.mipmap.default_avatar)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.considerExifParams(true).build();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * getItem returns null and getItemId returns 0 for every position, so row data is reachable
	 * only through the list given to the constructor.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final ViewHolder cachedHolder;
		// The MONOSPACE typefaces are applied once, at inflation, and reused views keep them.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.index_forfrum_item, parent, false);
			holder = new ViewHolder();
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_title.setTypeface(Typeface.MONOSPACE);
			holder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
			holder.tv_author.setTypeface(Typeface.MONOSPACE);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_time.setTypeface(Typeface.MONOSPACE);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_content.setTypeface(Typeface.MONOSPACE);
			holder.thread_images = (ImageView) convertView.findViewById(R.id.thread_images);
			holder.tv_like_count = (TextView) convertView.findViewById(R.id.tv_like_count);
			holder.tv_like_count.setTypeface(Typeface.MONOSPACE);
			holder.tv_reply_count = (TextView) convertView.findViewById(R.id.tv_reply_count);
			holder.tv_reply_count.setTypeface(Typeface.MONOSPACE);
			holder.view_back = convertView.findViewById(R.id.view_back);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The view_back spacer shows only under the last row. It must be hidden again on every
		// other bind, because a recycled last-row view can come back at another position.
		if (position == mList.size() - 1) {
			holder.view_back.setVisibility(View.VISIBLE);
		} else {
			holder.view_back.setVisibility(View.GONE);
		}
		imageLoader.displayImage(mList.get(position).get("authoravatar"), holder.iv_avatar, options_avatar, animateFirstListener);
		holder.iv_avatar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// last_time is one field for the whole adapter, so a tap on any avatar or thread
				// image within 500 ms of the previous tap is ignored but still resets the clock.
				// last_time starts at 0, so the first tap always passes.
				long current_time=System.currentTimeMillis(); 
				long d_time = current_time - last_time;
				System.out.println(d_time);
				if (d_time<500) {
					last_time = current_time ;
				}else {
					last_time = current_time ;
					Intent intent = new Intent();
					intent.putExtra("uid", mList.get(position).get("authorid"));
					intent.putExtra("avtUrl", mList.get(position).get("authoravatar"));
					intent.putExtra("username", mList.get(position).get("author"));
					// FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the context is not
					// an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(context, PersonalInfoActivity.class);
					context.startActivity(intent);
				}
			}
		});
		holder.tv_title.setText(mList.get(position).get("title"));
		holder.tv_author.setText(mList.get(position).get("author"));
		holder.tv_time.setText(mList.get(position).get("dateline"));
		holder.tv_content.setText(mList.get(position).get("message"));
		// A null or empty tpic hides the thread image. The view is tagged with the row's tpic, so a
		// load that ends after the view was reused for another row leaves it alone.
		holder.thread_images.setTag(mList.get(position).get("tpic"));
		if (mList.get(position).get("tpic") != null && !mList.get(position).get("tpic").equals("")) {
			holder.thread_images.setVisibility(View.VISIBLE);
			// cachedHolder is final so that the anonymous loading listener can reach this row's
			// views.
			cachedHolder = holder;
			imageLoader.loadImage(mList.get(position).get("tpic"), options,new ImageLoadingListener() {
				// This list belongs only to the one listener created for this load, unlike the
				// static list shared by AnimateFirstDisplayListener.
				final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					if (arg0.equals(cachedHolder.thread_images.getTag())) {
						cachedHolder.thread_images.setImageResource(R.mipmap.iconloading_i);
					}
				}
				@Override
				public void onLoadingFailed(String arg0, View arg1,FailReason arg2) {
					if (arg0.equals(cachedHolder.thread_images.getTag())) {
						cachedHolder.thread_images.setImageResource(R.mipmap.iconloading_i);
					}
				}
				@Override
				public void onLoadingComplete(String arg0, View arg1,Bitmap loadedImage) {
					if (!arg0.equals(cachedHolder.thread_images.getTag())) {
						return;
					}
					if (loadedImage != null) {
						ImageView imageView = (ImageView) arg1;
						boolean firstDisplay = !displayedImages.contains(arg0);
						if (firstDisplay) {
							FadeInBitmapDisplayer.animate(imageView, 500);
							displayedImages.add(arg0);
						}
						
						int w = loadedImage.getWidth();
						int h = loadedImage.getHeight();

						// Example: a 1000x600 bitmap gives yh = 1000*2/5 = 400 and retY =
						// (600-400)*2/5 = 80, so rows 80 to 479 are kept at full width. xw equals
						// w, so retX stays 0. A 1000x300 bitmap is already flatter than 5:2 and is
						// shown whole.
						int retX = 0;
						int retY = 0;
						int xw = w;
						int yh = h;

						// crop to a 5:2 strip
						if (yh > w * 2 / 5) {
							yh = w * 2 / 5;
						}

						if (w > xw) {
							retX = (w - xw) * 2 / 5;
						}

						if (h > yh) {
							retY = (h - yh) * 2 / 5;
						}
						// createBitmap with a null matrix copies the chosen region without scaling
						// it.
						cachedHolder.thread_images.setImageBitmap(Bitmap.createBitmap(loadedImage, retX, retY, xw, yh, null, false));
					}else {
						cachedHolder.thread_images.setImageResource(R.mipmap.iconloading_i);
					} 
				}
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
				}
			});
		} else {
			holder.thread_images.setVisibility(View.GONE);
		}
		holder.thread_images.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				long current_time=System.currentTimeMillis(); 
				long d_time = current_time - last_time;
				System.out.println(d_time);
				if (d_time<500) {
					last_time = current_time ;
				}else {
					last_time = current_time ;
					// The pager receives a one-element list and opens at index 0.
					ArrayList<String> urls = new ArrayList<String>();
					if (!mList.get(position).get("tpic").equals("")) {
						urls.add(mList.get(position).get("tpic"));
						// 图片浏览
						imageBrower(0, urls);
					}
				}
			}
		});
		holder.tv_like_count.setText(mList.get(position).get("views"));
		holder.tv_reply_count.setText(mList.get(position).get("replies"));
		return convertView;
	}

	/**
	 * Fades an avatar in over 500 ms the first time its URI finishes loading. The static
	 * synchronized list is shared by every instance, so a URI stays remembered for the life of the
	 * class and later loads of the same avatar appear without the fade.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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

	private class ViewHolder {
		ImageView iv_avatar, thread_images;
		TextView tv_title, tv_author, tv_time, tv_content, tv_like_count, tv_reply_count;
		View view_back;
	}
	long last_time;                              //上一次点击的时间，用来计算两次点击的时间差
	/**
	 * Opens ImagePagerActivity on urls at the given index and replaces the opening transition with
	 * a fade-in. The cast requires the adapter's context to be an Activity.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.fade_in, 0);
	}

	/**
	 * Scales the bitmap, keeping its aspect ratio, until its width matches
	 * MyApplication.getWidth(), then keeps a band at most 2/5 of that width tall. Example: a
	 * 500x400 source with a target width of 1000 scales by 2.0 to 1000x800; h becomes 400 and retY
	 * = (800-400)*2/5 = 160.
	 */
	private Bitmap resizeImage(Bitmap loadedImage) {
		int width = loadedImage.getWidth();
		int height = loadedImage.getHeight();
		// 设置想要的大小
		int newWidth = MyApplication.getWidth();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);
		// 得到新的图片
		Bitmap bitmap_temp = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true);
		int w = bitmap_temp.getWidth();
		int h = bitmap_temp.getHeight();
		if (h > w * 2 / 5) {
			h = w * 2 / 5;
		}

		int retX = 0;
		int retY = 0;
		int xw = w;
		int yh = h;
		if (bitmap_temp.getWidth() > w) {
			retX = (bitmap_temp.getWidth() - w) * 2 / 5;
		}

		if (bitmap_temp.getHeight() > h) {
			retY = (bitmap_temp.getHeight() - h) * 2 / 5;
		}
		return Bitmap.createBitmap(bitmap_temp, retX, retY, xw, yh, null, false);
	}
}
