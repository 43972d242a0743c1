/*
 * Binds the three story adapters to their real layouts under Robolectric and checks what their
 * rows show and do. Each test parses a JSON array into beans with fastjson, hands the list to the
 * adapter's setData, and then reads views from rows made by getView. The chapter test also clicks
 * the row's own toggles and reads the inner grid's adapter again after each click, because the
 * toggles change what that adapter serves. A fresh activity is built before every test.
 */
package com.cyririo.template.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.cyririo.template.activity.StoryDetailActivity;
import com.cyririo.template.modules.PetsMainBean;
import com.cyririo.template.modules.StoryContentBean;
import com.cyririo.template.modules.StoryMainBean;
import com.moegr.escn.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The story adapters bound to their real layouts: chapter lists that fold and turn, a person's stories, dialogue bubbles. */
@RunWith(RobolectricTestRunner.class)
public class StoryAdaptersTest {

	/**
	 * Context for every adapter, and the activity whose started intents the chapter test reads
	 * back.
	 */
	private Activity activity;
	private FrameLayout parent;

	@Before
	public void setUp() {
		// setup() runs the activity through create, start and resume, so the adapters inflate
		// against a live context.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Never attached to a window; it only gives getView a ViewGroup to inflate against.
		parent = new FrameLayout(activity);
	}

	/**
	 * Joins the titles of all cells the grid adapter currently serves, keeping only the text
	 * before the first line break of each btn_sub. Cells titled a to f give "abcdef". Passing null
	 * as convertView inflates a new cell each time, so the result never depends on recycled views.
	 */
	private static String titles(ListAdapter adapter, GridView grid) {
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView button = (TextView) adapter.getView(i, null, grid).findViewById(R.id.btn_sub);
			shown.append(button.getText().toString().split("\n")[0]);
		}
		return shown.toString();
	}

	@Test
	public void chapterShowsFourStoriesThenAllThenReversed() {
		// One chapter with six stories, a to f, which is more than the folded row shows, so both
		// toggles have something to change.
		List<StoryMainBean> chapters = JSONArray.parseArray("[{\"name\":\"第一章\",\"title\":\"启程\",\"list\":["
				+ "{\"id\":\"1\",\"title\":\"a\",\"thread\":\"t1\"},{\"id\":\"2\",\"title\":\"b\",\"thread\":\"t2\"},"
				+ "{\"id\":\"3\",\"title\":\"c\",\"thread\":\"t3\"},{\"id\":\"4\",\"title\":\"d\",\"thread\":\"t4\"},"
				+ "{\"id\":\"5\",\"title\":\"e\",\"thread\":\"t5\"},{\"id\":\"6\",\"title\":\"f\",\"thread\":\"t6\"}]}]",
				StoryMainBean.class);
		StoryMainAdapter adapter = new StoryMainAdapter(activity);
		adapter.setData(chapters);
		// Position 0 is the only chapter, and the grid and both toggles live inside this one row.
		View row = adapter.getView(0, null, parent);
		GridView grid = (GridView) row.findViewById(R.id.grid);
		TextView more = (TextView) row.findViewById(R.id.tv_more);
		TextView order = (TextView) row.findViewById(R.id.tv_order);

		assertEquals("第一章", ((TextView) row.findViewById(R.id.tv_charpter)).getText().toString());
		// Folded, the grid shows only the first four stories, in the order they were given.
		assertEquals("abcd", titles(grid.getAdapter(), grid));
		assertEquals("更多", more.getText().toString());

		// Unfolding shows all six stories and flips the label. The state lives in the row, so the
		// grid adapter must be read again after the click.
		more.performClick();
		assertEquals("abcdef", titles(grid.getAdapter(), grid));
		assertEquals("收起", more.getText().toString());

		// The order toggle reverses the list that is already unfolded, so it acts on all six
		// stories and not on the first four.
		order.performClick();
		assertEquals("fedcba", titles(grid.getAdapter(), grid));
		assertEquals("正序", order.getText().toString());

		// a story opens its detail screen with its id
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn_sub).performClick();
		// After the reversal, cell 0 is story f, so the extra must be "6" rather than "1". This
		// shows that the click uses the order currently on screen.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(StoryDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("6", started.getStringExtra("id"));
	}

	@Test
	public void personRowWithoutPetsShowsNoStories() {
		// Two grade rows. The first has one pet with one story, and the second has an empty list.
		List<PetsMainBean> rows = JSONArray.parseArray("[{\"grade\":\"稀有\",\"list\":[{\"id\":\"1\",\"name\":\"小火龙\","
				+ "\"storyMainSubBeans\":[{\"id\":\"401\",\"title\":\"火种\",\"thread\":\"小火龙的身世\"}]}]},"
				+ "{\"grade\":\"普通\",\"list\":[]}]", PetsMainBean.class);
		StoryPersonAdapter adapter = new StoryPersonAdapter(activity);
		adapter.setData(rows);
		assertEquals(View.VISIBLE, adapter.getView(0, null, parent).findViewById(R.id.grid_story).getVisibility());
		// A row whose list is empty swaps the story grid for the ll_nomore view.
		View empty = adapter.getView(1, null, parent);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_nomore).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.grid_story).getVisibility());
	}

	@Test
	public void dialogueChangesSideWhenTheSpeakerChanges() {
		// The speakers are A, A, B, A, so the speaker changes twice.
		List<StoryContentBean> lines = JSONArray.parseArray("[{\"name\":\"A\",\"message\":\"1\"},"
				+ "{\"name\":\"A\",\"message\":\"2\"},{\"name\":\"B\",\"message\":\"3\"},{\"name\":\"A\",\"message\":\"4\"}]",
				StoryContentBean.class);
		StoryDetailAdapter adapter = new StoryDetailAdapter(activity);
		adapter.setData(lines);
		StringBuilder sides = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, parent);
			// The side is read from which bubble is visible. The next assert requires exactly one
			// of the two bubbles to show.
			boolean left = row.findViewById(R.id.other_layout).getVisibility() == View.VISIBLE;
			assertEquals(left, row.findViewById(R.id.my_layout).getVisibility() != View.VISIBLE);
			TextView text = (TextView) row.findViewById(left ? R.id.tv_other : R.id.tv_my);
			sides.append(left ? "L" : "R").append(text.getText());
		}
		assertEquals("R1R2L3R4", sides.toString());
	}
}
