/*
 * Behaves exactly like an ImageView, since each constructor only forwards its arguments to the
 * superclass.
 */
package com.cyririo.template.views.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The title image of a game menu item (GameAdapter). */
public class MenuImageView extends ImageView {

	public MenuImageView(Context context) {
		super(context);
	}

	/**
	 * This two-argument form is the one layout inflation calls for XML.
	 */
	public MenuImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
