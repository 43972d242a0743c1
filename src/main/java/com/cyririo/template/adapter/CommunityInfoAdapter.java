/*
 * Shows a feed of posts held as string maps (subject, author, dateline, message, views, replies,
 * authoravatar, authorid, timage) in a plain BaseAdapter. Rows cache their views in a ViewHolder,
 * and the last row reveals a footer view only after setLoadmore(false). The post picture is loaded
 * as a raw bitmap and cropped to a wide strip before display, while the avatar goes through
 * displayImage with a fade-in on first show. Taps on the picture open ImagePagerActivity and taps
 * on the avatar open PersonalInfoActivity, both gated by one shared 500 ms tap guard kept in
 * last_time.
 */
package com.cyririo.template.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.cyririo.template.activity.ImagePagerActivity;
import com.cyririo.template.activity.PersonalInfoActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CommunityInfoAdapter extends BaseAdapter {
	/**
	 * Starts true, so the footer stays hidden until the caller passes false to setLoadmore.
	 */
	private boolean isloading = true;
	private List<HashMap<String, String>> mList;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Time of the last tap, accepted or dropped, on any row's picture or avatar; shared by all
	 * rows, so the guard is list-wide rather than per view.
	 */
	long last_time;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One listener instance serves every avatar, and its URI history is static, so the fade-in
	 * runs once per URI across all adapters.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;
	DisplayImageOptions options_avatar;

	public CommunityInfoAdapter(Context context,
			List<HashMap<String, String>> list) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		// Kept by reference, so changes the caller makes to this list appear after
		// notifyDataSetChanged.
		mList = list;

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.iconloading) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.mipmap.iconloading) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.mipmap.iconloading) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build(); // 创建配置过得DisplayImageOption对象

		// Unlike the picture options, avatars are cached in memory only, not on disk; both use
		// RGB_565, two bytes per pixel and no alpha.
		options_avatar = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_avatar) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.mipmap.default_avatar) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.mipmap.default_avatar) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// 创建配置过得DisplayImageOption对象

	}

	@Override
	public int getCount() {
		// The footer is drawn inside the last row, not as an extra item, so the count is just the
		// list size.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {// 获得在列表中的编号，一般不处理直接返回0
		return 0;
	}

	public void setLoadmore(boolean isloading) {
		this.isloading = isloading;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.community_wa_item, parent,
					false);
			holder = new ViewHolder();
			holder.iv_avatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			// Typefaces are set only at inflation; recycled rows keep them, so the bind code below
			// does not repeat this.
			holder.tv_title.setTypeface(Typeface.MONOSPACE);
			holder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
			holder.tv_author.setTypeface(Typeface.MONOSPACE);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_time.setTypeface(Typeface.MONOSPACE);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_content.setTypeface(Typeface.MONOSPACE);
			holder.thread_images = (ImageView) convertView
					.findViewById(R.id.thread_images);
			holder.tv_like_count = (TextView) convertView
					.findViewById(R.id.tv_like_count);
			holder.tv_like_count.setTypeface(Typeface.MONOSPACE);
			holder.tv_reply_count = (TextView) convertView
					.findViewById(R.id.tv_reply_count);
			holder.tv_reply_count.setTypeface(Typeface.MONOSPACE);
			holder.view_back = convertView.findViewById(R.id.view_back);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the final position shows view_back, and only when isloading is false; every other
		// case hides it, which also clears it on a recycled former last row.
		if (position == mList.size() - 1 && !isloading) {
			holder.view_back.setVisibility(View.VISIBLE);
		} else {
			holder.view_back.setVisibility(View.GONE);
		}

		// An empty "timage" hides the picture. Otherwise the bitmap is fetched with loadImage and
		// cropped here instead of being bound by displayImage. The view is tagged with the row's
		// image, so a load that ends after the view was reused for another row leaves it alone.
		holder.thread_images.setTag(mList.get(position).get("timage"));
		// Every map must hold "timage": a missing key returns null and equals throws here.
		if (mList.get(position).get("timage").equals("")) {
			holder.thread_images.setVisibility(View.GONE);
		} else {
			holder.thread_images.setVisibility(View.VISIBLE);
			imageLoader.loadImage(mList.get(position).get("timage"), options,
					new ImageLoadingListener() {
						final List<String> displayedImages = Collections
								.synchronizedList(new LinkedList<String>());

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							if (imageUri.equals(holder.thread_images.getTag())) {
								holder.thread_images
										.setImageResource(R.mipmap.iconloading_c);
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							if (imageUri.equals(holder.thread_images.getTag())) {
								holder.thread_images
										.setImageResource(R.mipmap.iconloading_c);
							}
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							if (!imageUri.equals(holder.thread_images.getTag())) {
								return;
							}
							if (loadedImage != null) {
								ImageView imageView = (ImageView) view;
								boolean firstDisplay = !displayedImages
										.contains(imageUri);
								if (firstDisplay) {
									FadeInBitmapDisplayer.animate(imageView,
											500);
									displayedImages.add(imageUri);
								}
								// 裁剪相关
								int width = loadedImage.getWidth();
								int height = loadedImage.getHeight();

								int xw = width;
								int xh = height;

								// Caps the height at 9/20 of the width, so the result is never
								// taller than 20:9 while the width stays whole. A 1000x800 image
								// gets xh = 450; a 1000x300 image is under the cap and stays
								// uncropped.
								if (height > (width * 9 / 20)) {
									xh = width * 9 / 20;
								}

								// 横坐标和纵坐标开始的位置
								int retX = 0;
								int retY = 0;
								if (width > xw) {
									retX = (width - xw) * 9 / 20;
								}
								// Starts the crop 9/20 of the way into the surplus height, just
								// above centre. For 1000x800 the surplus is 350 and retY =
								// 350*9/20 = 157 by integer division, so rows 157 to 606 are kept.
								if (height > xh) {
									retY = (height - xh) * 9 / 20;
								}

								// A null matrix with filter false extracts the region without
								// scaling.
								holder.thread_images.setImageBitmap(Bitmap
										.createBitmap(loadedImage, retX, retY,
												xw, xh, null, false));
							} else {
								holder.thread_images
										.setImageResource(R.mipmap.iconloading_c);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		}
		// Set on every bind, even when the picture is hidden, so it always refers to the current
		// position.
		holder.thread_images.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				// Taps within 500 ms of the previous one are dropped but still move last_time;
				// taps at 0, 300 and 700 ms open only the first, since 700 is 400 after the
				// dropped tap at 300.
				if (d_time < 500) {
					last_time = current_time;
				} else {
					last_time = current_time;

					ArrayList<String> urls = new ArrayList<String>();
					urls.add(mList.get(position).get("timage"));
					// A one-item list with index 0, so the pager shows just this post's picture.
					imageBrower(0, urls);
				}
			}
		});
		imageLoader.displayImage(mList.get(position).get("authoravatar"),
				holder.iv_avatar, options_avatar, animateFirstListener);
		holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				if (d_time < 500) {
					last_time = current_time;
				} else {
					last_time = current_time;
					Intent intent = new Intent();
					// Same extra keys the comment adapters send to PersonalInfoActivity, here read
					// from authorid, authoravatar and author.
					intent.putExtra("uid",mList.get(position).get("authorid"));
					intent.putExtra("avtUrl",
							mList.get(position).get("authoravatar"));
					intent.putExtra("username",mList.get(position).get("author"));
					intent.setClass(context, PersonalInfoActivity.class);
					context.startActivity(intent);
				}
			}
		});
		holder.tv_title.setText(mList.get(position).get("subject"));
		holder.tv_author.setText(mList.get(position).get("author"));
		holder.tv_time.setText(mList.get(position).get("dateline"));
		holder.tv_content.setText(mList.get(position).get("message"));
		holder.tv_like_count.setText(mList.get(position).get("views"));
		holder.tv_reply_count.setText(mList.get(position).get("replies"));
		return convertView;
	}

	protected void imageBrower(int position, ArrayList<String> urls) {
		// context must be an Activity: after starting the pager it is cast to set a fade-in enter
		// transition with no exit animation.
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.fade_in, 0);
	}

	private class ViewHolder {
		ImageView iv_avatar;
		TextView tv_title;
		TextView tv_author;
		TextView tv_time;
		TextView tv_content;
		TextView tv_reply_count;
		TextView tv_like_count;
		ImageView thread_images;
		View view_back;
	}

	/**
	 * Same 20:9 crop as the inline load listener above; see the worked numbers there.
	 */
	private Bitmap resizeImage(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		int xw = width;
		int xh = height;

		if (height > (width * 9 / 20)) {
			xh = width * 9 / 20;
		}

		// 横坐标和纵坐标开始的位置
		int retX = 0;
		int retY = 0;
		if (width > xw) {
			retX = (width - xw) * 9 / 20;
		}
		if (height > xh) {
			retY = (height - xh) * 9 / 20;
		}
		return Bitmap.createBitmap(bitmap, retX, retY, xw, xh, null, false);
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so shared by all adapter instances; it grows by one entry per distinct URI and
		 * nothing here removes entries.
		 */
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

}
