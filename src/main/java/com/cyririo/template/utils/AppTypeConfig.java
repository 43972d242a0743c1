package com.cyririo.template.utils;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The app's folders on the external storage and the time stamp used in file names. */
public class AppTypeConfig {

	/** Cached server replies. */
	public static final String APPDATA = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MoeGr_Escn/temp_data/";
	/** Shrunk copies of picked photos, before they are uploaded. */
	public static final String APPTEMPIMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MoeGr_Escn/temp_images/";

	/** The current time to the millisecond, for unique file names. */
	public static String getPhoneCurrentTime() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}
}
