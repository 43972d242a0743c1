/*
 * Checks, under Robolectric with native graphics so drawn pixels are real, that
 * AnimatedGifDrawable decodes the asset smiley/smile.gif: 48 pixels wide, a coloured centre, a
 * transparent corner, and, per 500 ms of main-looper time, one callback call and a switch of the
 * centre pixel between two colours.
 */
package com.cyririo.template.views.gif;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** A smiley GIF from the assets: its frames decoded (colours, transparency), shown in turn at their delay. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimatedGifDrawableTest {

	private static int pixel(AnimatedGifDrawable gif, int x, int y) {
		Bitmap shown = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		gif.draw(new Canvas(shown));
		return shown.getPixel(x, y);
	}

	@Test
	public void decodesTheFramesAndShowsEachInTurn() throws Exception {
		// An array, so the lambda can change the count.
		int[] updates = { 0 };
		AnimatedGifDrawable gif = new AnimatedGifDrawable(
				RuntimeEnvironment.getApplication().getAssets().open("smiley/smile.gif"), () -> updates[0]++);
		assertEquals(48, gif.getIntrinsicWidth());
		assertEquals(0xfff4b400, pixel(gif, 24, 24));
		// The unsigned shift leaves only the alpha byte, 0 for a transparent pixel.
		assertEquals(0, pixel(gif, 0, 0) >>> 24);

		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(1, updates[0]);
		assertEquals(0xffa27800, pixel(gif, 24, 24));
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(2, updates[0]);
		assertEquals(0xfff4b400, pixel(gif, 24, 24));
	}
}
