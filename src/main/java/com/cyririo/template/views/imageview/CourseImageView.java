package com.cyririo.template.views.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** One of the images (iv_has_*) of a course block in the guide (GuideCourseAdapter). */
public class CourseImageView extends ImageView {

	public CourseImageView(Context context) {
		super(context);
	}

	public CourseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CourseImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
