/*
 * Shows images through the shared Universal Image Loader instance with one of two fixed option
 * sets. The sets differ only in the placeholder shown while loading, for an empty uri and on
 * failure: a loading icon for pictures and the default avatar for avatars.
 */
package com.cyririo.template.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.moegr.escn.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/** Shows images through Universal Image Loader. */
public class UILUtils {

	/**
	 * Cached in memory and on disk, and turned according to the EXIF data. RGB_565 keeps two bytes
	 * per pixel, half of ARGB_8888, with no alpha channel.
	 */
	private static final DisplayImageOptions IMAGE_OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.iconloading).showImageForEmptyUri(R.mipmap.iconloading)
			.showImageOnFail(R.mipmap.iconloading).cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * The same settings as IMAGE_OPTIONS, with the default avatar as every placeholder.
	 */
	private static final DisplayImageOptions AVATAR_OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.default_avatar).showImageForEmptyUri(R.mipmap.default_avatar)
			.showImageOnFail(R.mipmap.default_avatar).cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Callers with their own options come straight here. The two methods below differ only in the
	 * options they pass.
	 */
	public static void display(String uri, ImageView imageView, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}

	/**
	 * Any uri form that the image loader accepts can be passed through unchanged.
	 */
	public static void displayImage(String uri, ImageView imageView) {
		display(uri, imageView, IMAGE_OPTIONS);
	}

	/** A user's avatar; an empty or absent url shows the default avatar. */
	public static void displayavaImage(String uri, ImageView imageView) {
		display(uri, imageView, AVATAR_OPTIONS);
	}
}
