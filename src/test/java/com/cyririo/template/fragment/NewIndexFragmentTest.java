/*
 * A Robolectric test of the home tab: it waits until the stub server's banners, thread titles and
 * activity images are shown, then taps each and checks which screen opens with which extra. The
 * helpers read views under root, which the test sets before calling any of them. Banners are
 * counted through the slider's real adapter under its infinite pager wrapper. A pull to refresh
 * and the home screen's destruction are checked last.
 */
package com.cyririo.template.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyririo.template.AppHost;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.SlideMenuWithActivityGroup;
import com.cyririo.template.activity.FornumActivity;
import com.cyririo.template.activity.SysWebViewActivity;
import com.cyririo.template.views.viewpager.SliderLayout;
import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.moegr.escn.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** The home tab, the app's first: banners, activity images and threads from the stub server; each tap opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class NewIndexFragmentTest {

	/**
	 * Set by the test before any helper runs.
	 */
	private HomeFragmentActivity home;
	private View root;

	private String text(int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private SliderAdapter slides() {
		// The ViewPager's adapter is an InfinitePagerAdapter wrapper; getRealAdapter gives the
		// adapter holding the banners, so counts are of banners rather than of the wrapper's
		// pages.
		return ((InfinitePagerAdapter) ((SliderLayout) root.findViewById(R.id.slider)).getViewPager().getAdapter()).getRealAdapter();
	}

	private int banners() {
		return slides().getCount();
	}

	/** Taps the view and returns the screen it opened with the tid it was given. */
	private Intent tap(View view, Class<?> screen) {
		// Reads the home activity's shadow, so only starts made from the home screen are seen, one
		// consumed per call.
		view.performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), opened.getComponent().getClassName());
		return opened;
	}

	/** The banner page (as the slider shows it) whose caption is this. */
	private View banner(String caption) {
		// Only the pages the pager has laid out are searched, matched by the slider's description
		// text; a caption not laid out throws.
		ViewGroup pager = ((SliderLayout) root.findViewById(R.id.slider)).getViewPager();
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView description = (TextView) pager.getChildAt(i).findViewById(com.daimajia.slider.library.R.id.description);
			if (description.getText().toString().equals(caption)) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no banner " + caption);
	}

	@Test
	public void homeIsFilledFromTheServerAndEachTapOpensItsScreen() {
		SlideMenuWithActivityGroup launcher = AppHost.launch();
		home = AppHost.home(launcher);
		root = AppHost.tab(home, "首页").getView();
		// Covers all three sources: three banners and the first and last thread titles.
		AppHost.waitUntil("the home lists", () -> banners() == 3 && text(R.id.tv_title1).length() > 0 && text(R.id.tv_title4).length() > 0);
		assertEquals("【公告】夏日祭活动开启", text(R.id.tv_title1));
		assertEquals("【公告】服务器维护通知", text(R.id.tv_title2));
		assertEquals("晒晒我的樱花截图", text(R.id.tv_title3));
		assertEquals("新人报到，第一次上舞台", text(R.id.tv_title4));
		assertEquals("樱花截图", text(R.id.ctv_img2));
		ImageView image = (ImageView) banner("夏日祭活动开启").findViewById(com.daimajia.slider.library.R.id.daimajia_slider_image);
		// the slider's image loader (Picasso) hands on its results after a delay: let the clock run
		AppHost.waitUntil("the banner's image", () -> {
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			return image.getDrawable() instanceof BitmapDrawable;
		});

		// One banner carries a thread id and opens the forum, the other a page URL and opens the
		// web view.
		assertEquals("301", tap(banner("夏日祭活动开启"), FornumActivity.class).getStringExtra("tid"));
		assertEquals("http://api.forum-portal.example/files/home/event.html",
				tap(banner("夏日祭活动页"), SysWebViewActivity.class).getStringExtra("URL"));
		assertEquals("302", tap(root.findViewById(R.id.top2), FornumActivity.class).getStringExtra("tid"));
		assertEquals("103", tap(root.findViewById(R.id.top3), FornumActivity.class).getStringExtra("tid"));
		// The second activity image and the third top thread both lead to thread 103.
		assertEquals("103", tap(root.findViewById(R.id.fl_img2), FornumActivity.class).getStringExtra("tid"));

		// a pull to refresh loads the lists again, with each banner once
		BaseSliderView before = slides().getSliderView(0);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		AppHost.waitUntil("the reload", () -> slides().getSliderView(0) != before || banners() != 3);
		assertEquals(3, banners());

		root.findViewById(R.id.head_back_btn).performClick();
		assertTrue("the avatar opens the slide menu", SlideMenuWithActivityGroup.mSlideMenu.isOpen());

		// the main screen closed (the app left) lets go of the tab's log-in receiver
		launcher.getLocalActivityManager().destroyActivity("home", true);
		// Checks that no receiver left for LOGINSUCCESS is the tab's Receiver class.
		assertFalse("no receiver of the tab left", shadowOf(home.getApplication()).getReceiversForIntent(new Intent("LOGINSUCCESS")).stream()
				.anyMatch(receiver -> receiver instanceof NewIndexFragment.Receiver));
	}
}
