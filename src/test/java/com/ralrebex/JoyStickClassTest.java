/*
 * Checks JoyStickClass on its own: the angle it reports for touches around the centre of a
 * 120-pixel background, and where it draws the stick. The 40-pixel red stick is scaled to 20
 * pixels, and the offset and minimum distance are both 10.
 */
package com.ralrebex;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JoyStickClassTest {

	private JoyStickClass js;

	@Before
	public void stickOnA120PixelBackground() {
		Bitmap stick = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		stick.eraseColor(Color.RED);
		js = new JoyStickClass(null, stick, Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888));
		js.setStickSize(20, 20);
		js.setLayoutSize(120, 120);
		js.setStickAlpha(255);
		js.setOffset(10);
		js.setMinimumDistance(10);
	}

	private float push(float x, float y) {
		// Coordinates are in the background's own frame, whose centre is (60, 60).
		js.drawStick(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0), x, y, 100, 100);
		return js.getAngle();
	}

	@Test
	public void theAngleIsTheScreenDirectionAndZeroOnlyWithinTheMinimumDistance() {
		assertEquals(0, push(60, 60), 0);
		// (68, 54) is exactly 10 from the centre, equal to the minimum, so it still reads 0; (100,
		// 60) gives atan2 0, which becomes 360, so 0 means only no input, and 90 points down
		// because y grows downwards.
		assertEquals(0, push(68, 54), 0);
		assertEquals(90, push(60, 100), 0.01);
		assertEquals(180, push(20, 60), 0.01);
		assertEquals(270, push(60, 20), 0.01);
		assertEquals(360, push(100, 60), 0.01);
	}

	@Test
	public void theStickStaysInsideTheBackgroundLessTheOffset() {
		Bitmap screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// Traced: dx is 140, past the limit of 40, so the stick's centre stops at 100 + 40 = 140
		// and its left edge at 130.
		push(200, 60);
		js.OnMyDraw(new Canvas(screen), 100, 100);

		// The stick's centre stops 60 - 10 - 10 = 40 pixels right of the centre: x 130 to 150.
		assertEquals(Color.RED, screen.getPixel(131, 100));
		assertEquals(Color.RED, screen.getPixel(149, 100));
		// Pixels just past either edge stay transparent, so the stick was clamped rather than
		// drawn at the touch.
		assertEquals(0, screen.getPixel(151, 100));
		assertEquals(0, screen.getPixel(129, 100));
	}
}
