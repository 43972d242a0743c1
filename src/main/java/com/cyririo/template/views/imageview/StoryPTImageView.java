package com.cyririo.template.views.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The clickable top image of a story person item (StoryPersonAdapter). */
public class StoryPTImageView extends ImageView {

	public StoryPTImageView(Context context) {
		super(context);
	}

	public StoryPTImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StoryPTImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
