package com.cyririo.template.views.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The background image (iv_back) of an item of the guide's event list (GuideActiveAdapter). */
public class ActiveImageView extends ImageView {

	public ActiveImageView(Context context) {
		super(context);
	}

	public ActiveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActiveImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
