/*
 * Robolectric tests that drive the handbook tab and the screens it opens (pets, guide, story, fan
 * works and the atlas) against the stub server. Each test builds or launches a screen, taps views
 * or list items, and then either checks the next started Intent with started() or builds the
 * opened Activity from that same Intent with follow(). Lists fill after asynchronous loads, so
 * list(), guideTab() and grid() poll with AppHost.waitUntil before returning. A test can set the
 * stubserver.down system property to switch the server off, and the @After method clears it.
 */
package com.cyririo.template.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.cyririo.template.HomeFragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.cyririo.template.AppHost;
import com.cyririo.template.SlideMenuWithActivityGroup;
import com.cyririo.template.activity.DouJinActivity;
import com.cyririo.template.activity.FilterHandbookActivity;
import com.cyririo.template.activity.GuideActivity;
import com.cyririo.template.activity.HandbookInfoActivity;
import com.cyririo.template.activity.HandbookMoreActivity;
import com.cyririo.template.activity.PetsActivity;
import com.cyririo.template.activity.StoryActivity;
import com.cyririo.template.activity.StoryDetailActivity;
import com.cyririo.template.activity.SysWebViewActivity;
import com.cyririo.template.utils.AppTypeConfig;
import com.cyririo.template.utils.CommonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.moegr.escn.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The handbook tab from the app's start, and the screens its rows open, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class GameFragmentTest {

	/**
	 * Base of every handbook page URL: openedPage strips it so assertions compare file names, and
	 * one atlas test compares the full URL built from it.
	 */
	private static final String PAGES = "http://api.sample-app.example/files/handbook/";

	/**
	 * Runs after every test, failed ones too, so a test that turned the server off cannot leave it
	 * off for the next one.
	 */
	@After
	public void serverUp() {
		System.clearProperty("stubserver.down");
	}

	/** The next screen started anywhere in the app, checked to be of this class. */
	private static Intent started(Class<?> screen) {
		// Pops the oldest unconsumed start from the application shadow, so each call consumes
		// exactly one; with nothing started it gets null and the next line throws a
		// NullPointerException instead of an assertion failure.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Follows the next started screen, as Android starts it. */
	private static <T extends Activity> T follow(Class<T> screen) {
		// Building from the started intent gives the new Activity the extras the app put in;
		// setup() drives it through create, start, resume and visible before get() returns it.
		return Robolectric.buildActivity(screen, started(screen)).setup().get();
	}

	private static void tapItem(AdapterView<?> list, int position) {
		// performItemClick needs a child view, so one is inflated fresh from the adapter; the
		// position doubles as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// the atlas drops taps less than 500 ms apart (System.currentTimeMillis, real time here)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		try {
			// Idling the looper advances only the shadowed clock; the real 600 ms sleep moves
			// System.currentTimeMillis past the 500 ms window so the next tap is not dropped.
			Thread.sleep(600);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static ListView list(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		// Returns only once an adapter is set and has at least one row, since the rows arrive
		// after an asynchronous load.
		AppHost.waitUntil("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** The list of the guide's tab at this position. */
	private static ListView guideTab(GuideActivity guide, int position) {
		// The indicator at this index switches the pager, so position must be 0, 1 or 2 or the
		// array lookup throws.
		guide.findViewById(new int[] { R.id.iv_indicator1, R.id.iv_indicator2, R.id.iv_indicator3 }[position]).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>,
		// which finds the fragment for this tab.
		View tab = guide.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
		ListView list = (ListView) tab.findViewById(R.id.listView);
		AppHost.waitUntil("the tab's list", () -> list.getAdapter().getCount() > 0);
		return list;
	}

	private static String openedPage() {
		// Consumes one SysWebViewActivity start and checks it asks for sharing; e.g. PAGES +
		// "pet_3.html" returns "pet_3.html", while a URL on another host comes back whole and
		// fails the caller's comparison.
		Intent page = started(SysWebViewActivity.class);
		assertEquals("true", page.getStringExtra("share"));
		return page.getStringExtra("URL").replace(PAGES, "");
	}

	@Test
	public void handbookRowsOpenPetsGuideStoryFanWorksAndTheAtlas() {
		// a cache cut off by an interrupted write is loaded again from the server
		CommonUtils.saveData(AppTypeConfig.APPDATA, "game_frg_escn", "{\"data\":{\"menu\":[{\"name\"");
		// The truncated cache written above cannot be parsed, so the launch has to fetch the menu
		// from the server before the rows appear.
		SlideMenuWithActivityGroup launcher = AppHost.launch();
		HomeFragmentActivity home = AppHost.home(launcher);
		assertEquals("手 册", AppHost.text(AppHost.tab(home, "手册").getView(), R.id.head_title));
		ListView rows = list(home, R.id.game_listview);
		// Tapped in order 0 to 4 below, the five rows open the pets, guide, story, fan-works and
		// atlas screens.
		assertEquals(5, rows.getAdapter().getCount());

		tapItem(rows, 0);
		PetsActivity pets = follow(PetsActivity.class);
		ListView categories = list(pets, R.id.pets_listview);
		assertEquals(2, categories.getAdapter().getCount());
		// Each category row holds its own grid; row 0's grid is inflated directly to read its
		// first pet and tap its third tile.
		GridView rare = (GridView) categories.getAdapter().getView(0, null, categories).findViewById(R.id.pets_grid);
		assertEquals("小火龙", AppHost.text(rare.getAdapter().getView(0, null, rare), R.id.tv_name));
		tapItem(rare, 2);
		// Tile index 2 of the first category opens pet_3.html.
		assertEquals("pet_3.html", openedPage());

		tapItem(rows, 1);
		// A tap on the row body opens the guide on tab 0, unlike the second tile tapped below.
		assertEquals(0, started(GuideActivity.class).getIntExtra("position", -1));
		tapItem(rows, 2);
		assertEquals(0, started(StoryActivity.class).getIntExtra("position", -1));
		tapItem(rows, 3);
		started(DouJinActivity.class);
		tapItem(rows, 4);
		assertEquals("escn", started(HandbookInfoActivity.class).getStringExtra("gameid"));

		// a guide row's second tile opens the guide on its second tab
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.iv_img2).performClick();
		assertEquals(1, started(GuideActivity.class).getIntExtra("position", -1));

		// the screen turned, so made again: the old tab's receiver goes with it
		assertEquals(1, receivers(GameFragment.class, home));
		launcher.recreate();
		// Idling runs what the recreate posted to the main looper, so the count below sees the old
		// tab fully torn down.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, receivers(GameFragment.class, home));
	}

	/** How many receivers of owner's inner classes are registered on the screen. */
	static long receivers(Class<?> owner, Activity screen) {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.context == screen.getBaseContext() && w.broadcastReceiver.getClass().getEnclosingClass() == owner).count();
	}

	@Test
	public void guideTabsExpandAndOpenPagesAndTheMoreList() {
		// Built directly rather than from the handbook tab, with position 0 as a row tap sends it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class).putExtra("position", 0);
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();

		ListView rookie = guideTab(guide, 0);
		View first = rookie.getAdapter().getView(0, null, rookie);
		GridView links = (GridView) first.findViewById(R.id.grid);
		// The row's grid of sub-links starts hidden and only the main image's tap shows it.
		assertFalse(links.isShown());
		first.findViewById(R.id.iv_main).performClick();
		assertEquals(View.VISIBLE, links.getVisibility());
		links.getAdapter().getView(1, null, links).findViewById(R.id.iv_sub).performClick();
		assertEquals("guide_catch.html", openedPage());
		rookie.getAdapter().getView(1, null, rookie).findViewById(R.id.iv_main).performClick();
		assertEquals("a row with no sub-items opens its own link", "guide_faq.html", openedPage());

		ListView course = guideTab(guide, 1);
		// On the course tab, the second row's third tile opens course_3.html.
		course.getAdapter().getView(1, null, course).findViewById(R.id.iv_has_three_3).performClick();
		assertEquals("course_3.html", openedPage());
		View all = course.getAdapter().getView(2, null, course).findViewById(R.id.ll_has_more);
		// The third row shows its more bar, whose tap starts HandbookMoreActivity; follow builds
		// that screen from the started intent.
		assertTrue(all.getVisibility() == View.VISIBLE);
		all.performClick();
		HandbookMoreActivity more = follow(HandbookMoreActivity.class);
		ListView entries = (ListView) more.findViewById(R.id.list);
		// Seven entries: the last, at index 6, opens course_7.html with toolbar "0" and, unlike
		// the share pages checked by openedPage, is compared as a full URL.
		assertEquals(7, entries.getAdapter().getCount());
		assertEquals("课程7", AppHost.text(entries.getAdapter().getView(6, null, entries), R.id.tv_name));
		tapItem(entries, 6);
		Intent page = started(SysWebViewActivity.class);
		assertEquals(PAGES + "course_7.html", page.getStringExtra("URL"));
		assertEquals("0", page.getStringExtra("toolbar"));

		ListView active = guideTab(guide, 2);
		assertEquals("the posts, sticky first, one with no custom fields", 3, active.getAdapter().getCount());
		// Row 0 is inflated, then passed back as convertView for row 2; the third post has no
		// custom fields, so the concatenated texts equal "" only if the adapter cleared both.
		View event = active.getAdapter().getView(0, null, active);
		assertEquals("春日祭开幕", AppHost.text(event, R.id.tv_name));
		active.getAdapter().getView(2, event, active);
		assertEquals("a reused row keeps no texts of the row before", "", AppHost.text(event, R.id.tv_text) + AppHost.text(event, R.id.tv_time));
		tapItem(active, 2);
		assertEquals("active_3.html", openedPage());
	}

	@Test
	public void storyChapterOpensThenTheNextOne() {
		// caches cut off by an interrupted write are loaded again from the server
		CommonUtils.saveData(AppTypeConfig.APPDATA, "storymain_frg_escn", "{\"data\":[{\"name\"");
		CommonUtils.saveData(AppTypeConfig.APPDATA, "storyactive_frg_escn", "{\"data\":[{\"name\"");
		CommonUtils.saveData(AppTypeConfig.APPDATA, "storyperson_frg_escn", "[{\"name\"");
		// Built directly on position 0, the chapter tab; the truncated caches above make each tab
		// load from the server.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryActivity.class).putExtra("position", 0);
		StoryActivity story = Robolectric.buildActivity(StoryActivity.class, intent).setup().get();
		ListView chapters = list(story, R.id.listview);
		GridView stories = (GridView) chapters.getAdapter().getView(0, null, chapters).findViewById(R.id.grid);
		// The first story button of the first chapter row opens its detail screen.
		stories.getAdapter().getView(0, null, stories).findViewById(R.id.btn_sub).performClick();
		StoryDetailActivity detail = follow(StoryDetailActivity.class);
		AppHost.waitUntil("the chapter", () -> AppHost.text(detail.getWindow().getDecorView(), R.id.tv_title).length() > 0);
		// The first title is kept so the wait after iv_next can tell that the next chapter has
		// replaced it.
		String first = AppHost.text(detail.getWindow().getDecorView(), R.id.tv_title);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_next).getVisibility());

		detail.findViewById(R.id.iv_next).performClick();
		AppHost.waitUntil("the next chapter", () -> !AppHost.text(detail.getWindow().getDecorView(), R.id.tv_title).equals(first));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_pre).getVisibility());
		// One step forward, the previous arrow shows and the detail's story list holds three
		// items.
		assertEquals(3, ((ListView) detail.findViewById(R.id.list_story)).getAdapter().getCount());

		// the person tab: the pets with their stories joined (小火龙 has one)
		story.findViewById(R.id.iv_indicator2).performClick();
		// Idling lets the pager settle on tab 1 so its fragment can be found by the switcher tag.
		shadowOf(Looper.getMainLooper()).idle();
		ListView people = (ListView) story.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1")
				.getView().findViewById(R.id.listview);
		AppHost.waitUntil("the pets", () -> people.getAdapter().getCount() == 2);
		GridView joined = (GridView) people.getAdapter().getView(0, null, people).findViewById(R.id.grid_story);
		// The joined button shows two fields of the story separated by a newline.
		assertEquals("火种\n小火龙的身世", AppHost.text(joined.getAdapter().getView(0, null, joined), R.id.btn_sub));

		story.findViewById(R.id.iv_indicator3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView active = (ListView) story.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2")
				.getView().findViewById(R.id.listview);
		// The event tab holds one entry, whose tv_charpter text is checked below.
		AppHost.waitUntil("the events", () -> active.getAdapter().getCount() == 1);
		assertEquals("春日祭", AppHost.text(active.getAdapter().getView(0, null, active), R.id.tv_charpter));
	}

	private static ActivityController<HandbookInfoActivity> atlas() {
		// gameid "escn" is the value the handbook row sends; the controller is returned so a test
		// can see the activity replaced later.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandbookInfoActivity.class).putExtra("gameid", "escn");
		return Robolectric.buildActivity(HandbookInfoActivity.class, intent).setup();
	}

	/** The atlas's grid, once it shows the first tab's six entries. */
	private static GridView grid(HandbookInfoActivity atlas) {
		// The pull-to-refresh wrapper holds the real GridView, the one with the adapter.
		GridView grid = ((PullToRefreshGridView) atlas.findViewById(R.id.mPullToRefreshGridView)).getRefreshableView();
		// Exactly six entries marks the first tab as loaded; any other count keeps waiting.
		AppHost.waitUntil("the entries", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
		return grid;
	}

	private static List<String> names(GridView grid) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// One freshly inflated cell per position, in adapter order, so the list prints as e.g.
			// "[小火龙, 水灵]".
			names.add(AppHost.text(grid.getAdapter().getView(i, null, grid), R.id.name));
		}
		return names;
	}

	@Test
	public void atlasTabsFilterAndAnEntryWithItsCommentBar() {
		HandbookInfoActivity atlas = atlas().get();
		GridView entries = grid(atlas);
		// The tab buttons carry the ids 0 and 1 in order, so findViewById(0) is the first tab.
		assertEquals("宠物", ((Button) atlas.findViewById(0)).getText().toString());

		atlas.findViewById(1).performClick();
		AppHost.waitUntil("the items tab", () -> entries.getAdapter().getCount() == 3);
		atlas.findViewById(0).performClick();
		// Going back to tab 0 must bring the six entries back, so the filter below starts from the
		// full pet list.
		AppHost.waitUntil("the pets tab", () -> entries.getAdapter().getCount() == 6);

		atlas.findViewById(R.id.filterbtn).performClick();
		Intent toFilter = started(FilterHandbookActivity.class);
		// The filter is built from the intent the atlas started, so feeding its result back later
		// matches the atlas's request.
		FilterHandbookActivity filter = Robolectric.buildActivity(FilterHandbookActivity.class, toFilter).setup().get();
		filter.findViewById(R.id.head_action_btn).performClick();
		assertEquals("no pick is refused", "请选择筛选条件", ShadowToast.getTextOfLatestToast());
		ListView cates = (ListView) filter.findViewById(R.id.filter_list);
		GridView attr = (GridView) cates.getAdapter().getView(0, null, cates).findViewById(R.id.filter_grid);
		GridView star = (GridView) cates.getAdapter().getView(1, null, cates).findViewById(R.id.filter_grid);
		// Two picks in the first category and one in the second; the result below must match
		// either of the first two and also the third.
		tapItem(attr, 0);
		tapItem(attr, 1);
		tapItem(star, 2);
		filter.findViewById(R.id.head_action_btn).performClick();
		assertTrue(filter.isFinishing());
		// Hands the filter's result intent to the atlas as Android would for the request that
		// started the filter.
		shadowOf(atlas).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
		AppHost.waitUntil("the filtered entries", () -> entries.getAdapter().getCount() == 2);
		assertEquals("fire or water, three stars", "[小火龙, 水灵]", names(entries).toString());

		// The second filtered entry opens a page showing the handbook bar, and the atlas records
		// that entry's name in its static pets_name.
		tapItem(entries, 1);
		SysWebViewActivity page = follow(SysWebViewActivity.class);
		assertTrue(page.findViewById(R.id.handbook_bar).isShown());
		assertEquals("水灵", HandbookInfoActivity.pets_name);
	}

	@Test
	public void atlasThatFailsToLoadHasNoTabsNorFilterTillAPullLoadsIt() {
		System.setProperty("stubserver.down", "true");
		ActivityController<HandbookInfoActivity> started = atlas();
		HandbookInfoActivity atlas = started.get();
		// The loading dialog closing marks the end of the failed first load.
		AppHost.waitUntil("the failure", () -> !ShadowDialog.getLatestDialog().isShowing());
		// No tab buttons were added and the filter button stays gone.
		assertEquals(0, ((ViewGroup) atlas.findViewById(R.id.btn_lay)).getChildCount());
		assertEquals(View.GONE, atlas.findViewById(R.id.filterbtn).getVisibility());

		System.clearProperty("stubserver.down");
		PullToRefreshGridView pull = (PullToRefreshGridView) atlas.findViewById(R.id.mPullToRefreshGridView);
		((PullToRefreshBase.OnRefreshListener<GridView>) ReflectionHelpers.getField(pull, "mOnRefreshListener")).onRefresh(pull);
		// A successful refresh replaces the atlas activity, so from here the test reads
		// started.get() and not the old atlas.
		AppHost.waitUntil("the screen again", () -> started.get() != atlas);
		grid(started.get());
		assertEquals(View.VISIBLE, started.get().findViewById(R.id.filterbtn).getVisibility());
	}

	@Test
	public void recycledAtlasCellShowsOnlyItsOwnTitle() {
		HandbookInfoActivity atlas = atlas().get();
		GridView entries = grid(atlas);
		// Cell 0 is reused for entry 1: entry 0 shows three stars on the left, entry 1 two on the
		// right, and the left text must be cleared rather than kept.
		View cell = entries.getAdapter().getView(0, null, entries);
		assertEquals("★★★", AppHost.text(cell, R.id.star_left));
		entries.getAdapter().getView(1, cell, entries);
		assertEquals("★★", AppHost.text(cell, R.id.star_right));
		assertEquals("", AppHost.text(cell, R.id.star_left));
	}
}
