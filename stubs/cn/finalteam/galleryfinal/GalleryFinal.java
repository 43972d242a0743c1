/*
 * Stand-in for GalleryFinal (cn.finalteam.galleryfinal, not served), the photo picker and camera,
 * written from its callers; only the members the app calls. With no one to tap a picker here, the
 * gallery hands back the image files it finds in the device's Pictures folder (by name): one for a
 * single choice; for a multiple choice the photos already chosen that still exist, then the folder's
 * others, up to the multi-select size. The camera, a device, writes a plain photo file (one colour)
 * under DCIM/Camera and hands it back. The answer comes to the callback at once.
 */
package cn.finalteam.galleryfinal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GalleryFinal {

	/** What the gallery or camera hands back: the photos, or why there are none. */
	public interface OnHanlderResultCallback {
		void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

		void onHanlderFailure(int requestCode, String errorMsg);
	}

	public static void openGallerySingle(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
		List<PhotoInfo> pictures = pictures();
		if (pictures.isEmpty()) {
			callback.onHanlderFailure(requestCode, "没有找到图片");
		} else {
			callback.onHanlderSuccess(requestCode, new ArrayList<PhotoInfo>(pictures.subList(0, 1)));
		}
	}

	public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
		List<PhotoInfo> chosen = new ArrayList<PhotoInfo>();
		List<String> paths = new ArrayList<String>();
		for (PhotoInfo photo : config.selected) {
			if (photo.getPhotoPath() != null && new File(photo.getPhotoPath()).isFile() && !paths.contains(photo.getPhotoPath())) {
				chosen.add(photo);
				paths.add(photo.getPhotoPath());
			}
		}
		for (PhotoInfo photo : pictures()) {
			if (!paths.contains(photo.getPhotoPath())) {
				chosen.add(photo);
			}
		}
		if (chosen.isEmpty()) {
			callback.onHanlderFailure(requestCode, "没有找到图片");
		} else {
			callback.onHanlderSuccess(requestCode, new ArrayList<PhotoInfo>(chosen.subList(0, Math.min(chosen.size(), config.mutiSelectMaxSize))));
		}
	}

	public static void openCamera(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
		Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
		shot.eraseColor(Color.rgb(0x4a, 0x90, 0xd9));
		folder.mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			callback.onHanlderFailure(requestCode, e.getMessage());
			return;
		}
		List<PhotoInfo> result = new ArrayList<PhotoInfo>();
		result.add(photo(file, 0));
		callback.onHanlderSuccess(requestCode, result);
	}

	/** The image files of the Pictures folder, by name; each one's id is its place there, from 1. */
	private static List<PhotoInfo> pictures() {
		List<PhotoInfo> pictures = new ArrayList<PhotoInfo>();
		File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		if (files == null) {
			return pictures;
		}
		Arrays.sort(files);
		for (File file : files) {
			PhotoInfo photo = photo(file, pictures.size() + 1);
			if (photo.getWidth() > 0) {
				pictures.add(photo);
			}
		}
		return pictures;
	}

	/** The photo in file, with its size as its header tells (0 when it is no image). */
	private static PhotoInfo photo(File file, int id) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
		PhotoInfo photo = new PhotoInfo();
		photo.setPhotoPath(file.getAbsolutePath());
		photo.setPhotoId(id);
		photo.setWidth(Math.max(bounds.outWidth, 0));
		photo.setHeight(Math.max(bounds.outHeight, 0));
		return photo;
	}
}
