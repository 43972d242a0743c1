package com.cyririo.template.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The TextView the layouts use for their styled text; no font file ships with the app, so it keeps the default typeface. */
public class CustomFontTextView extends TextView {

	public CustomFontTextView(Context context) {
		super(context);
	}

	public CustomFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
