package com.cyririo.template.views.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The clickable main image of a rookie guide item (GuideRookieAdapter). */
public class RookieImageView extends ImageView {

	public RookieImageView(Context context) {
		super(context);
	}

	public RookieImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RookieImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
