package com.cyririo.template.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.moegr.escn.R;

/** A TextView that draws an outline (R.color.stroke_text_outline) under its text; setTextColor still sets the fill. */
public class StrokeTextView extends TextView {

	private static final float STROKE_WIDTH_DP = 2f;

	private int mStrokeColor;
	private float mStrokeWidth;

	public StrokeTextView(Context context) {
		super(context);
		init();
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mStrokeColor = ContextCompat.getColor(getContext(), R.color.stroke_text_outline);
		mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STROKE_WIDTH_DP,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout != null) {
			// The layout draws with getPaint(), so stroking that paint outlines the same glyphs.
			// The colour is set on the paint, not through setTextColor, which would invalidate
			// again; super.onDraw puts the text colour back on the paint itself.
			TextPaint paint = getPaint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(mStrokeWidth);
			paint.setColor(mStrokeColor);
			int saveCount = canvas.save();
			canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop() + getTextOffsetY(layout));
			layout.draw(canvas);
			canvas.restoreToCount(saveCount);
			paint.setStyle(Paint.Style.FILL);
		}
		super.onDraw(canvas);
	}

	/** Where TextView places the text vertically inside the padding box for the gravity. */
	private int getTextOffsetY(Layout layout) {
		int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
		if (gravity == Gravity.TOP) {
			return 0;
		}
		int boxHeight = getMeasuredHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
		int textHeight = layout.getHeight();
		if (textHeight >= boxHeight) {
			return 0;
		}
		return gravity == Gravity.BOTTOM ? boxHeight - textHeight : (boxHeight - textHeight) >> 1;
	}
}
