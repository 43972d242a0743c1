/*
 * Abstract base for a screen with two swipeable pages. A subclass passes a heading string resource
 * and two title and fragment class pairs to the constructor. onCreate builds a MyFragmentAdapter
 * from them, fills the two tab labels from the adapter's page titles, and attaches the adapter to
 * the pager. The activity listens to both the labels and the pager: a label click moves the pager,
 * and onPageSelected marks the matching label selected. Any other click registered here, which is
 * only the back button, finishes the activity.
 */
package com.cyririo.template.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyririo.template.BaseActivity;
import com.cyririo.template.adapter.MyFragmentAdapter;
import com.cyririo.template.modules.FragmentTabs;
import com.moegr.escn.R;

import java.util.ArrayList;

/** A personal-area screen of two tabs (DynamicsActivity, CollectActivity); the tab titles switch them. */
abstract class PersonalTabsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * All three hold string resource ids, not text; onCreate resolves them with setText and
	 * getString.
	 */
	private final int title, title1, title2;
	private final Class<? extends Fragment> tab1, tab2;
	private ViewPager viewpager;
	private TextView tv_tab1, tv_tab2;

	/**
	 * Package-private, so only subclasses in this package can construct the screen.
	 */
	PersonalTabsActivity(int title, int title1, Class<? extends Fragment> tab1, int title2, Class<? extends Fragment> tab2) {
		this.title = title;
		this.title1 = title1;
		this.tab1 = tab1;
		this.title2 = title2;
		this.tab2 = tab2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_tabs_layout);
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText(title);
		findViewById(R.id.head_back_btn).setOnClickListener(this);

		// Indices 0 and 1 must agree with the positions used by onClick and onPageSelected.
		ArrayList<FragmentTabs> tabs = new ArrayList<FragmentTabs>();
		tabs.add(new FragmentTabs(0, getString(title1), tab1));
		tabs.add(new FragmentTabs(1, getString(title2), tab2));
		MyFragmentAdapter adapter = new MyFragmentAdapter(this, getSupportFragmentManager(), tabs);
		tv_tab1 = (TextView) findViewById(R.id.tv_tab1);
		tv_tab2 = (TextView) findViewById(R.id.tv_tab2);
		tv_tab1.setText(adapter.getPageTitle(0));
		tv_tab2.setText(adapter.getPageTitle(1));
		tv_tab1.setOnClickListener(this);
		tv_tab2.setOnClickListener(this);

		viewpager = (ViewPager) findViewById(R.id.pager);
		viewpager.setAdapter(adapter);
		viewpager.addOnPageChangeListener(this);
		// Called directly so the first label starts out selected; otherwise neither label would be
		// marked until the page changes.
		onPageSelected(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tab1:
			viewpager.setCurrentItem(0);
			break;
		case R.id.tv_tab2:
			viewpager.setCurrentItem(1);
			break;
		// Reached by any other view that has this listener, which here is only the back button.
		default:
			finish();
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		// For position 0 or 1, exactly one label is selected. Any other position would leave both
		// labels unselected.
		tv_tab1.setSelected(position == 0);
		tv_tab2.setSelected(position == 1);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
