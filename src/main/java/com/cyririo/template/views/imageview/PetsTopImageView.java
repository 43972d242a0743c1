/*
 * Adds no behaviour of its own; each constructor only forwards its arguments to the matching
 * ImageView constructor.
 */
package com.cyririo.template.views.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The top image of a pets group item (PetsMainAdapter). */
public class PetsTopImageView extends ImageView {

	public PetsTopImageView(Context context) {
		super(context);
	}

	/**
	 * This is the constructor that layout inflation uses for a view declared in XML.
	 */
	public PetsTopImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PetsTopImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
