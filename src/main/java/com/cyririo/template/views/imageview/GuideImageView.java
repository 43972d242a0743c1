/*
 * Adds nothing to ImageView: each of the three constructors hands its arguments straight to the
 * matching ImageView constructor.
 */
package com.cyririo.template.views.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A tab indicator image of the guide screen (GuideActivity). */
public class GuideImageView extends ImageView {

	public GuideImageView(Context context) {
		super(context);
	}

	/**
	 * Layout inflation uses this constructor when the view is declared in XML.
	 */
	public GuideImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GuideImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
