package com.cyririo.template.views.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** The button of a story sub item, showing its title and thread (StorySubAdapter, StorySubPersonAdapter). */
public class StorySubImageButton extends Button {

	public StorySubImageButton(Context context) {
		super(context);
	}

	public StorySubImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StorySubImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
