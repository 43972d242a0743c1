package com.cyririo.template.views.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import com.daimajia.slider.library.Tricks.InfiniteViewPager;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import java.util.List;

/**
 * The banner slider of the home tab: the slider library's SliderLayout (com.daimajia.slider) with
 * the two members the home tab calls that the library lacks.
 */
public class SliderLayout extends com.daimajia.slider.library.SliderLayout {

	public SliderLayout(Context context) {
		super(context);
	}

	public SliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SliderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The library's own pager, which the slider pages with. */
	public InfiniteViewPager getViewPager() {
		return (InfiniteViewPager) findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
	}

	/** Shows these banners in place of those shown before (a refresh loads them all again). */
	public void addSliders(List<TextSliderView> sliders) {
		removeAllSliders();
		for (TextSliderView slider : sliders) {
			addSlider(slider);
		}
	}
}
