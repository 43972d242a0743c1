/*
 * Adds nothing to ImageView: each constructor only passes its arguments on, so measuring and
 * drawing are ImageView's own.
 */
package com.cyririo.template.views.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The title image of a main story item (StoryMainAdapter). */
public class StoryMainImageView extends ImageView {

	public StoryMainImageView(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this two-argument form for a view named in XML.
	 */
	public StoryMainImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StoryMainImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
