package com.cyririo.template.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A slide menu: the first child is the left menu, the second the content above it. open(false, …)
 * slides the content right to show the menu; a tap on the uncovered content closes it again.
 */
public class SlideMenu extends FrameLayout {

	private static final int DURATION = 250;
	private boolean open;

	public SlideMenu(Context context) {
		super(context);
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideMenu(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public boolean isOpen() {
		return open;
	}

	/** Shows the left menu; isSlideLeft asks for a right menu, which this app has not, so nothing moves. */
	public void open(boolean isSlideLeft, boolean isAnimated) {
		if (!isSlideLeft) {
			slide(true, isAnimated);
		}
	}

	public void close(boolean isAnimated) {
		slide(false, isAnimated);
	}

	private void slide(boolean toOpen, boolean isAnimated) {
		open = toOpen;
		View menu = getChildAt(0);
		View content = getChildAt(1);
		float x = toOpen ? menu.getWidth() : 0;
		menu.setVisibility(toOpen ? View.VISIBLE : View.INVISIBLE);
		if (isAnimated) {
			content.animate().translationX(x).setDuration(DURATION);
		} else {
			content.setTranslationX(x);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return open && ev.getX() >= getChildAt(0).getWidth();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (open && event.getAction() == MotionEvent.ACTION_UP) {
			close(true);
		}
		return open || super.onTouchEvent(event);
	}
}
