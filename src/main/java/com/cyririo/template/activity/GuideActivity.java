/*
 * A three-page guide screen with clickable indicators. The pages are rookie, course and activity
 * fragments in that order, and the start page comes from the int extra "position" (default 0).
 * Clicking an indicator image moves the pager. onPageSelected then recolors the three indicator
 * strips and swaps the pager background. The selected page's strip turns transparent and the other
 * two take that page's color. mCurrentTab follows the selected page. mLastTab is copied from it
 * after a click or when scrolling settles.
 */
package com.cyririo.template.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.moegr.escn.R;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.adapter.MyFragmentAdapter;
import com.cyririo.template.fragment.GuideActiveFragment;
import com.cyririo.template.fragment.GuideCourseFragment;
import com.cyririo.template.fragment.GuideRookieFragment;
import com.cyririo.template.modules.FragmentTabs;
import com.cyririo.template.views.imageview.GuideImageView;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {

	/**
	 * Set to 0, 1 or 2 by clicks and page selection; the starting value from the intent is not
	 * range-checked.
	 */
	protected int mCurrentTab = 0;
	protected int mLastTab = -1;

	/**
	 * ARGB hex strings parsed with Color.parseColor; color1 tints for page 0, color2 for page 1,
	 * color3 for page 2.
	 */
	private String indicator_color1	=	"#fffa7a7b";
	private String indicator_color2	=	"#ff35dbbb";
	private String indicator_color3	=	"#fff8bb28";

	private FrameLayout head_back_btn ;
	
	private TextView head_title;

	private ViewPager viewpager;

	private GuideImageView iv_indicator1, iv_indicator2, iv_indicator3 ;
	
	private View v_indicator1,v_indicator2,v_indicator3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCurrentTab = this.getIntent().getIntExtra("position", 0);
		
		setContentView(R.layout.activity_guide_layout);
		head_title	=	(TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("攻 略");
		
		// 返回
		head_back_btn	=	(FrameLayout) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GuideActivity.this.finish();
			}
		});
		
		
		viewpager = (ViewPager) findViewById(R.id.pager);

		iv_indicator1 	= (GuideImageView) findViewById(R.id.iv_indicator1);
		iv_indicator2 	= (GuideImageView) findViewById(R.id.iv_indicator2);
		iv_indicator3 	= (GuideImageView) findViewById(R.id.iv_indicator3);
		v_indicator1 	= findViewById(R.id.v_indicator1);
		v_indicator2 	= findViewById(R.id.v_indicator2);
		v_indicator3 	= findViewById(R.id.v_indicator3);
		

		iv_indicator1.setOnClickListener(this);
		iv_indicator2.setOnClickListener(this);
		iv_indicator3.setOnClickListener(this);

		// The first argument is the tab index, matching the page position used in onClick and
		// onPageSelected.
		FragmentTabs libTabInfo1 = new FragmentTabs(0, "新手", GuideRookieFragment.class);
		FragmentTabs libTabInfo2 = new FragmentTabs(1, "课程", GuideCourseFragment.class);
		FragmentTabs libTabInfo3 = new FragmentTabs(2, "活动", GuideActiveFragment.class);

		ArrayList<FragmentTabs> tabs = new ArrayList<FragmentTabs>();
		tabs.add(libTabInfo1);
		tabs.add(libTabInfo2);
		tabs.add(libTabInfo3);

		MyFragmentAdapter libFragmentAdapter = new MyFragmentAdapter(this,getSupportFragmentManager(), tabs);
		// A limit of 2 keeps all three fragments alive, since at most two pages ever sit beside
		// the current one.
		viewpager.setOffscreenPageLimit(2);
		viewpager.setAdapter(libFragmentAdapter);
		viewpager.addOnPageChangeListener(this);
		// ViewPager reports onPageSelected only when the item changes, so a start position of 0
		// leaves the indicator colors and background as the layout defines them.
		viewpager.setCurrentItem(mCurrentTab);
		mLastTab = mCurrentTab;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_indicator1:
			mCurrentTab = 0;
			break;
		case R.id.iv_indicator2:
			mCurrentTab = 1;
			break;
		case R.id.iv_indicator3:
			mCurrentTab = 2;
			break;
		// Any other id leaves mCurrentTab unchanged, so the pager is simply set to the page it
		// already shows.
		default:
			break;
		}
		viewpager.setCurrentItem(mCurrentTab);
		mLastTab = mCurrentTab;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// mLastTab is synced only once a swipe settles, not while dragging.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			mLastTab = mCurrentTab;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// A position outside 0..2 changes no colors but is still stored in mCurrentTab below.
		if (position == 0) {
			v_indicator1.setBackgroundColor(Color.TRANSPARENT);
			v_indicator2.setBackgroundColor(Color.parseColor(indicator_color1));
			v_indicator3.setBackgroundColor(Color.parseColor(indicator_color1));
			viewpager.setBackgroundResource(R.drawable.guide_border_new);
		} else if (position == 1) {
			v_indicator1.setBackgroundColor(Color.parseColor(indicator_color2));
			v_indicator2.setBackgroundColor(Color.TRANSPARENT);
			v_indicator3.setBackgroundColor(Color.parseColor(indicator_color2));
			viewpager.setBackgroundResource(R.drawable.guide_border_course);
		} else if (position == 2) {
			v_indicator1.setBackgroundColor(Color.parseColor(indicator_color3));
			v_indicator2.setBackgroundColor(Color.parseColor(indicator_color3));
			v_indicator3.setBackgroundColor(Color.TRANSPARENT);
			viewpager.setBackgroundResource(R.drawable.guide_border_active);
		}
		mCurrentTab = position;
	}

	
	/**
	 * Umeng session timing must be paired with onPause below.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
