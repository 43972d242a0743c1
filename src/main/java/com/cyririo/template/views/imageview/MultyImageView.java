package com.cyririo.template.views.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** One of the three images (iv_img1..3) of a game menu item (GameAdapter). */
public class MultyImageView extends ImageView {

	public MultyImageView(Context context) {
		super(context);
	}

	public MultyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
