/*
 * Supplies a tabbed screen's pages from a list of FragmentTabs. Each entry gives a page's fragment
 * class and title, and the pager count is the list size.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyririo.template.modules.FragmentTabs;

import java.util.ArrayList;

/** The pages of a tabbed screen, one fragment per FragmentTabs. */
public class MyFragmentAdapter extends FragmentPagerAdapter {

	private final Context context;
	private final ArrayList<FragmentTabs> tabs;

	public MyFragmentAdapter(Context context, FragmentManager fm, ArrayList<FragmentTabs> tabs) {
		super(fm);
		this.context = context;
		this.tabs = tabs;
	}

	@Override
	public Fragment getItem(int position) {
		// Creates a new instance by class name, so each fragment class needs a public no-argument
		// constructor. FragmentPagerAdapter asks for a page only when its manager does not already
		// hold a fragment for that position.
		return Fragment.instantiate(context, tabs.get(position).getCls().getName());
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// PersonalTabsActivity uses this title for its tab labels.
		return tabs.get(position).getTitle();
	}
}
