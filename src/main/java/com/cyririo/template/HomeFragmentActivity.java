package com.cyririo.template;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyririo.template.fragment.CommunityFragment;
import com.cyririo.template.fragment.CommunityInfoFragment;
import com.cyririo.template.fragment.GameFragment;
import com.cyririo.template.fragment.MusicFragment;
import com.cyririo.template.fragment.NewIndexFragment;
import com.cyririo.template.fragment.PersonalFragment;
import com.cyririo.template.receiver.NetState;
import com.cyririo.template.service.NotificationService;
import com.moegr.escn.R;

/**
 * The main screen: a tab bar over the top-level fragments, each created once and then shown or
 * hidden (they register receivers once). It holds the log-in state that the screens share.
 */
public class HomeFragmentActivity extends FragmentActivity {

	public static String token = "";
	public static String uid = "";
	public static String avtUrl = "";
	public static String username = "";
	public static boolean hasLogin = false;
	/** Unread thread notices and system messages. */
	public static int mypostInt = 0;
	public static int pmInt = 0;

	/** PersonalFragment starts the log-in screen through this activity with this request code. */
	private static final int REQUEST_LOGIN = 4;

	static final String[] TAB_TITLES = { "首页", "社区", "版块", "手册", "音乐", "我的" };
	private static final Class<?>[] TAB_FRAGMENTS = { NewIndexFragment.class, CommunityInfoFragment.class, CommunityFragment.class,
			GameFragment.class, MusicFragment.class, PersonalFragment.class };

	private LinearLayout tabBar;
	private int currentTab = -1;
	/** Alerts when the network is lost; its dialog needs this screen's context, so the screen registers it. */
	private final NetState netState = new NetState();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		tabBar = (LinearLayout) findViewById(R.id.home_tabs);
		for (int i = 0; i < TAB_TITLES.length; i++) {
			final int index = i;
			TextView tab = new TextView(this);
			tab.setText(TAB_TITLES[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(15);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
			tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		showTab(0);
		// polls the unread counts (mypostInt, pmInt) and tells of new ones
		startService(new Intent(this, NotificationService.class));
		registerReceiver(netState, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(netState);
		super.onDestroy();
	}

	/** Shows the fragment of tab index, creating it the first time, and marks its tab. */
	public void showTab(int index) {
		if (index == currentTab) {
			return;
		}
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		if (currentTab >= 0) {
			transaction.hide(manager.findFragmentByTag("tab" + currentTab));
		}
		Fragment fragment = manager.findFragmentByTag("tab" + index);
		if (fragment == null) {
			transaction.add(R.id.home_content, Fragment.instantiate(this, TAB_FRAGMENTS[index].getName()), "tab" + index);
		} else {
			transaction.show(fragment);
		}
		transaction.commit();
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			TextView tab = (TextView) tabBar.getChildAt(i);
			tab.setTextColor(getResources().getColor(i == index ? R.color.colorPrimary : R.color.text_light));
		}
		currentTab = index;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of the fragments' own requests go on to them through the support library.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN && resultCode != RESULT_OK) {
			// Logged out and the log-in screen left without logging in: back to the first tab.
			showTab(0);
		}
	}
}
