package com.cyririo.template.activity;

import com.cyririo.template.personalfragment.MyReplyFragment;
import com.cyririo.template.personalfragment.MyThreadFragment;
import com.moegr.escn.R;

/** My posts (the personal tab's dynamics row): my threads and my replies in two tabs. */
public class DynamicsActivity extends PersonalTabsActivity {

	public DynamicsActivity() {
		super(R.string.personal_dynamics, R.string.personal_mythread, MyThreadFragment.class, R.string.personal_myreply,
				MyReplyFragment.class);
	}
}
