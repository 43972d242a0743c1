package com.cyririo.template.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyririo.template.BaseActivity;
import com.cyririo.template.adapter.MyFragmentAdapter;
import com.cyririo.template.modules.FragmentTabs;
import com.cyririo.template.personalfragment.MyReplyFragment;
import com.cyririo.template.personalfragment.MyThreadFragment;
import com.moegr.escn.R;

import java.util.ArrayList;

/** My posts (the personal tab's dynamics row): my threads and my replies in two tabs; the tab titles switch them. */
public class DynamicsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager viewpager;
	private TextView tv_tab1, tv_tab2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_tabs_layout);
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText(R.string.personal_dynamics);
		findViewById(R.id.head_back_btn).setOnClickListener(this);

		ArrayList<FragmentTabs> tabs = new ArrayList<FragmentTabs>();
		tabs.add(new FragmentTabs(0, getString(R.string.personal_mythread), MyThreadFragment.class));
		tabs.add(new FragmentTabs(1, getString(R.string.personal_myreply), MyReplyFragment.class));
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
		default:
			finish();
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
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
