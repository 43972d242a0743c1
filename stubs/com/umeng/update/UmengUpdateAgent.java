package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Umeng's update service (com.umeng.update), which is not served: only the members the
 * app calls. This build has no update server, so a check answers "no update" (status 1) to the
 * listener on the main thread, as the service does once its check returns.
 */
public class UmengUpdateAgent {

	/** The status "no update" (0 is an update, 3 a time-out). */
	static final int NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** Checks for an update and tells the listener: there is none. */
	public static void update(Context context) {
		final UmengUpdateListener current = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (current != null) {
					current.onUpdateReturned(NO_UPDATE, null);
				}
			}
		});
	}

	/** Offers the update that a check found. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setMessage("发现新版本").setPositiveButton("确定", null).show();
	}
}
