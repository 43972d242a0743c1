package com.cyririo.template.utils;

import java.io.File;
import java.math.BigDecimal;

/** Sizes and clean-up of the cache folders (settings screen). */
public class DataCleanManager {

	/** The bytes of all files under file (0 when it is absent). */
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		File[] files = file == null ? null : file.listFiles();
		if (files == null) {
			return file != null && file.isFile() ? file.length() : 0;
		}
		for (File f : files) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	/** Deletes everything under filePath, and the folder itself when deleteThisPath. */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
		File file = new File(filePath);
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFolderFile(f.getAbsolutePath(), true);
			}
		}
		if (deleteThisPath || !file.isDirectory()) {
			file.delete();
		}
	}

	/** A byte count for people: B, KB, MB, GB or TB with two decimals. */
	public static String getFormatSize(double size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		int unit = 0;
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		if (unit == 0) {
			return size + "B";
		}
		return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
	}
}
