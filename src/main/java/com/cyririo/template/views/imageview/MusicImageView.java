/*
 * Measures and draws exactly as an ImageView, because each constructor only passes its arguments
 * on to ImageView.
 */
package com.cyririo.template.views.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The clickable image of a music list item (MusicListAdapter). */
public class MusicImageView extends ImageView {

	public MusicImageView(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this form when the view is named in XML.
	 */
	public MusicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MusicImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
