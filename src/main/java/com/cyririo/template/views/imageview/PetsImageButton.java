package com.cyririo.template.views.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The button image shown on some pet items (StoryPetsAdapter); only its visibility is changed. */
public class PetsImageButton extends ImageView {

	public PetsImageButton(Context context) {
		super(context);
	}

	public PetsImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PetsImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
