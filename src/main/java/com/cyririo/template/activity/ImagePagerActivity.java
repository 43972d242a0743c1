/*
 * Shows the images in a pager whose adapter creates one ImageView per page when the pager asks for
 * it and loads it through UILUtils. A page-change listener keeps the position counter in step. The
 * url list is read once from the intent and must not be null, since both the adapter and the
 * counter call its size.
 */
package com.cyririo.template.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyririo.template.BaseActivity;
import com.cyririo.template.utils.UILUtils;
import com.moegr.escn.R;

import java.util.List;

/**
 * Images full screen, one page each, swiped between: extras image_urls (the list), image_index
 * (the first shown) and avatar ("true" for a user's avatar, with the default avatar as placeholder).
 * A tap on an image closes the screen.
 */
public class ImagePagerActivity extends BaseActivity {

	private List<String> urls;
	private boolean avatar;
	private TextView indicator;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		urls = (List<String>) getIntent().getSerializableExtra("image_urls");
		// Only the exact string "true" turns avatar mode on. A missing extra leaves it off.
		avatar = "true".equals(getIntent().getStringExtra("avatar"));
		indicator = (TextView) findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// The counter is also set here, not only by the listener, so it is right even if no
		// page-change event fires. Example: index 2 with 5 urls shows 3/5.
		int index = getIntent().getIntExtra("image_index", 0);
		pager.setCurrentItem(index);
		showIndicator(index);
	}

	private void showIndicator(int position) {
		// The counter is 1-based for display: position 0 of 3 urls reads 1/3.
		indicator.setText((position + 1) + "/" + urls.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView, as instantiateItem returns it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ImagePagerActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (avatar) {
				UILUtils.displayavaImage(urls.get(position), image);
			} else {
				UILUtils.displayImage(urls.get(position), image);
			}
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// A page the pager drops is removed from the container. Its image is made and loaded
			// again if the user swipes back to it.
			container.removeView((View) object);
		}
	}
}
