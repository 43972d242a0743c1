package com.cyririo.template;

import android.app.Application;
import android.util.DisplayMetrics;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** The app: screen metrics for the layouts, and the image loaders (Universal Image Loader, Fresco). */
public class MyApplication extends Application {

	private static MyApplication instance;
	public static int screenWidth;
	public static int screenHeight;
	public static float screenDensity;
	/** Whether the X5 web engine is present; it is not, so pages open in the system web view. */
	public static boolean isX5 = false;

	public static MyApplication getInstance() {
		return instance;
	}

	/** The screen width in pixels. */
	public static int getWidth() {
		return screenWidth;
	}

	/** The screen height in pixels. */
	public static int getHeight() {
		return screenHeight;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		screenDensity = metrics.density;
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
		Fresco.initialize(this);
	}
}
