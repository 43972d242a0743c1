/*
 * Adds no behaviour: each constructor only passes its arguments to ImageView's, so this view
 * measures and draws exactly as an ImageView does.
 */
package com.cyririo.template.views.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The clickable image of a doujin grid cell (DoujinGridAdapter). */
public class DoujinSubImageView extends ImageView {

	public DoujinSubImageView(Context context) {
		super(context);
	}

	/**
	 * This is the form that layout inflation calls for a view named in XML.
	 */
	public DoujinSubImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DoujinSubImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
