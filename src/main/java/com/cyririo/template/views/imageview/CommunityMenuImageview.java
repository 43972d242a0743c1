package com.cyririo.template.views.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A menu tab image in the community header and the story screen (CommunityInfoFragment, StoryActivity). */
public class CommunityMenuImageview extends ImageView {

	public CommunityMenuImageview(Context context) {
		super(context);
	}

	public CommunityMenuImageview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommunityMenuImageview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
