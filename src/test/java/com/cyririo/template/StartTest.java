package com.cyririo.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyririo.template.views.viewpager.SliderLayout;
import com.moegr.escn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The start (README: the start command runs this alone): the app starts as Android starts it,
 * against the stub server; it prints the texts the first screen shows and saves a screenshot in
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherShowsTheMainScreenWithItsTabs() throws Exception {
		SlideMenuWithActivityGroup launcher = AppHost.launch();
		HomeFragmentActivity home = AppHost.home(launcher);
		TextView official = (TextView) home.findViewById(R.id.tv_title1);
		ViewGroup banners = ((SliderLayout) home.findViewById(R.id.slider)).getViewPager();
		AppHost.waitUntil("the home tab's threads and banners", () -> {
			// the banners' image loader (Picasso) hands on what it loaded after a delay: let the clock run
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			return official.getText().length() > 0 && banners.getChildCount() > 0 && ((ImageView) banners.getChildAt(0)
					.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_image)).getDrawable() != null;
		});

		// a banner's slide moves on as the screen is drawn, to where the clock has run: let it end
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		View screen = launcher.getWindow().getDecorView();
		List<String> texts = AppHost.texts(screen);
		System.out.println("The first screen shows: " + texts);
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (OutputStream out = new FileOutputStream(new File("target/start.png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");

		LinearLayout tabs = (LinearLayout) home.findViewById(R.id.home_tabs);
		assertEquals(HomeFragmentActivity.TAB_TITLES.length, tabs.getChildCount());
		assertTrue(texts.containsAll(java.util.Arrays.asList(HomeFragmentActivity.TAB_TITLES)));
		assertFalse("the slide menu starts closed", SlideMenuWithActivityGroup.mSlideMenu.isOpen());
	}
}
