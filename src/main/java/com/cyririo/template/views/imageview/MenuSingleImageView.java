package com.cyririo.template.views.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The single image (iv_img) of a game menu item (GameAdapter). */
public class MenuSingleImageView extends ImageView {

	public MenuSingleImageView(Context context) {
		super(context);
	}

	public MenuSingleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuSingleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
