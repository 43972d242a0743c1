package com.cyririo.template.modules;

import android.support.v4.app.Fragment;

/** One page of a tabbed screen: its index, title and fragment class. */
public class FragmentTabs {

	private final int index;
	private final String title;
	private final Class<? extends Fragment> cls;

	public FragmentTabs(int index, String title, Class<? extends Fragment> cls) {
		this.index = index;
		this.title = title;
		this.cls = cls;
	}

	public String getTitle() {
		return title;
	}

	public Class<? extends Fragment> getCls() {
		return cls;
	}
}
