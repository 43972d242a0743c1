package com.cyririo.template.listener;

import android.os.SystemClock;
import android.view.View;

/** A click listener that answers one tap of several in quick succession (500 ms). */
public abstract class BaseViewOnClickListener implements View.OnClickListener {

	private static final long MIN_INTERVAL = 500;
	private long lastClick = -MIN_INTERVAL;

	@Override
	public final void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		if (now - lastClick >= MIN_INTERVAL) {
			lastClick = now;
			onClickOnce(v);
		}
	}

	public abstract void onClickOnce(View v);
}
