package com.cyririo.template.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Small helpers shared by the screens: response bodies, cache files and the app version. */
public class CommonUtils {

	/** The body of a server reply as UTF-8 text, without a leading byte-order mark. */
	public static String getResponse(byte[] body) throws IOException {
		String response = new String(body, "UTF-8");
		if (response.startsWith("\ufeff")) {
			response = response.substring(1);
		}
		return response;
	}

	/** The text of dir/name, or null when there is no such file. */
	public static String readFile(String dir, String name) {
		File file = new File(dir, name);
		if (!file.isFile()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Writes data to dir/name, making the folder when needed; true when it was written. */
	public static boolean saveData(String dir, String name, String data) {
		File folder = new File(dir);
		folder.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(folder, name))) {
			out.write(data.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The version name of the installed app. */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
