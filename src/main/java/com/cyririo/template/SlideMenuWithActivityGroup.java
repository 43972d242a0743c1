package com.cyririo.template;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.cyririo.template.activity.PersonalActivity;
import com.cyririo.template.views.SlideMenu;
import com.moegr.escn.R;

/**
 * The launcher: a slide menu whose content is the main screen (HomeFragmentActivity) and whose left
 * menu is the personal menu. The fragments open the menu through mSlideMenu.
 */
public class SlideMenuWithActivityGroup extends ActivityGroup {

	public static SlideMenu mSlideMenu;

	/** Not in single-activity mode, so that the main screen and the menu are both resumed with the launcher. */
	public SlideMenuWithActivityGroup() {
		super(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slidemenu);
		mSlideMenu = (SlideMenu) findViewById(R.id.slide_menu);
		FrameLayout content = (FrameLayout) findViewById(R.id.slide_content);
		content.addView(getLocalActivityManager()
				.startActivity("home", new Intent(this, HomeFragmentActivity.class)).getDecorView());
		FrameLayout menu = (FrameLayout) findViewById(R.id.slide_primary_menu);
		menu.addView(getLocalActivityManager()
				.startActivity("personal", new Intent(this, PersonalActivity.class)).getDecorView());
	}

	@Override
	public void onBackPressed() {
		if (mSlideMenu.isOpen()) {
			mSlideMenu.close(true);
		} else {
			super.onBackPressed();
		}
	}
}
