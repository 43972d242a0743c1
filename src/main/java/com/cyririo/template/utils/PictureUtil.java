package com.cyririo.template.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Shrinks picked photos and saves them as JPEG before they are uploaded. */
public class PictureUtil {

	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;

	/** The photo at filePath decoded at a reduced size (at most about 480x800). */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= MAX_WIDTH || options.outHeight / (sample * 2) >= MAX_HEIGHT) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/** Saves the bitmap as dir/name.jpg, making the folder when needed. */
	public static void savePhotoToSDCard(Bitmap bitmap, String dir, String name) {
		File folder = new File(dir);
		folder.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(folder, name + ".jpg"))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
