package com.cyririo.template.views.gif;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/** A span that shows a drawable in text, drawing whatever frame it holds at each redraw (an AnimatedGifDrawable). */
public class AnimatedImageSpan extends DynamicDrawableSpan {

	private final Drawable drawable;

	public AnimatedImageSpan(Drawable drawable) {
		super(ALIGN_BOTTOM);
		this.drawable = drawable;
	}

	@Override
	public Drawable getDrawable() {
		return drawable;
	}
}
