package com.cyririo.template.activity;

import com.cyririo.template.personalfragment.CollectCommunityFragment;
import com.cyririo.template.personalfragment.CollectThreadFragment;
import com.moegr.escn.R;

/** Favourites (the personal tab's collect row): favourite threads and favourite forums in two tabs. */
public class CollectActivity extends PersonalTabsActivity {

	public CollectActivity() {
		super(R.string.personal_collect, R.string.personal_collectthread, CollectThreadFragment.class,
				R.string.personal_collectcommunity, CollectCommunityFragment.class);
	}
}
