package com.cyririo.template.views.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The top image (iv_top_has_*) of a course block in the guide (GuideCourseAdapter). */
public class CourseBackImageView extends ImageView {

	public CourseBackImageView(Context context) {
		super(context);
	}

	public CourseBackImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CourseBackImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
