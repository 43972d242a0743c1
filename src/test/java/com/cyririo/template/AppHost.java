package com.cyririo.template;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The host's side of the tests: starts the app's launcher and lets its main thread run until something shows. */
public final class AppHost {

	private AppHost() {
	}

	private static ActivityController<SlideMenuWithActivityGroup> launched;

	/** Starts the launcher as Android does and returns it, shown. */
	public static SlideMenuWithActivityGroup launch() {
		launched = Robolectric.buildActivity(SlideMenuWithActivityGroup.class).setup();
		return launched.get();
	}

	/** The launcher hidden behind a screen it started and shown again when that screen is left, as Android does. */
	public static void comeBack() {
		launched.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher left (back from the main screen), destroyed as Android does. */
	public static void leave() {
		launched.pause().stop().destroy();
	}

	/** The main screen inside the launcher. */
	public static HomeFragmentActivity home(SlideMenuWithActivityGroup launcher) {
		return (HomeFragmentActivity) launcher.getLocalActivityManager().getActivity("home");
	}

	/** Taps the main screen's tab with this title, as a user does, and returns the tab's fragment, shown. */
	public static android.support.v4.app.Fragment tab(HomeFragmentActivity home, String title) {
		android.widget.LinearLayout tabs = (android.widget.LinearLayout) home.findViewById(com.moegr.escn.R.id.home_tabs);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (((TextView) tabs.getChildAt(i)).getText().toString().equals(title)) {
				tabs.getChildAt(i).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return home.getSupportFragmentManager().findFragmentByTag("tab" + i);
			}
		}
		throw new AssertionError("no tab " + title);
	}

	/** Runs the main thread (and lets the stub server answer) until the condition holds, for at most 15 s. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The text of the text view with this id under root. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Runs the main thread until the latest toast says text. */
	public static void toast(String text) {
		waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The texts of the shown text views under root, in layout order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
