package com.cyririo.template.views.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The image of a pet item, framed by a border when chosen (StoryPetsAdapter). */
public class PetsImageView extends ImageView {

	public PetsImageView(Context context) {
		super(context);
	}

	public PetsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PetsImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
