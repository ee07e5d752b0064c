/*
 * Checks a Points pickup on its own: it is built with a GameView, a Sprite face and the
 * application's display metrics, and runs its own timer. Tests start the timer or ask for new
 * positions, and the @After hook stops the timer so its thread does not outlive the test.
 */
package com.ralrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.util.DisplayMetrics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A pickup's blinking timer, slow mode's hold on it and where it shows. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

	private Sprite face;
	private Points pickup;

	@Before
	public void aPickupThatShowsAfter50msFor150ms() {
		Context context = RuntimeEnvironment.getApplication();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		GameView game = new GameView(context, 1,
				(AudioManager) context.getSystemService(Context.AUDIO_SERVICE), true);
		face = new Sprite(dm, Bitmap.createBitmap(240, 192, Bitmap.Config.ARGB_8888),
				Bitmap.createBitmap(120, 96, Bitmap.Config.ARGB_8888));
		pickup = new Points(game, dm, Bitmap.createBitmap(48, 24, Bitmap.Config.ARGB_8888), 51, 50, face,
				true, 150);
	}

	@After
	public void stopTheTimer() {
		pickup.stopTimer();
	}

	private void waitForStatus(int status) {
		// Polls the pickup's status between short frames, failing after two seconds.
		GameRun.waitFor(() -> pickup.get_status() == status, 2);
	}

	@Test
	public void itBlinksInAndOutUntilItsTimerStops() throws InterruptedException {
		pickup.startTimer();
		waitForStatus(Points.START);
		waitForStatus(Points.SLEEP);
		waitForStatus(Points.START);

		pickup.stopTimer();
		// 400 ms after stopping, longer than one 150 ms showing, the status is expected to be
		// STOP.
		Thread.sleep(400);
		assertEquals(Points.STOP, pickup.get_status());
	}

	@Test
	public void slowModeHoldsItShown() throws InterruptedException {
		// Slow mode is set before the timer starts, and the pickup is expected to stay shown after
		// 400 ms, well past one showing.
		pickup.start_sloweMode(true);
		pickup.startTimer();
		Thread.sleep(400);
		assertEquals(Points.START, pickup.get_status());
	}

	@Test
	public void itShowsClearOfTheFace() {
		face.x = 130;
		face.y = 200;
		// Over 200 new placements, each is expected to land more than 108 pixels from the face on
		// at least one axis.
		for (int i = 0; i < 200; i++) {
			pickup.new_coordinates();
			assertTrue(Math.abs(pickup.x - face.x) > 108 || Math.abs(pickup.y - face.y) > 108);
		}
	}
}
