/*
 * Runs the game end to end under Robolectric, opening Main as the start menu does through GameRun
 * and letting the real game loop draw into a 640×360 bitmap through the surface shadow. Tests
 * change state only between frames, send touches and key events straight to the view, and advance
 * the main looper's clock alongside real sleeps, so both the drawing thread and the game's timers
 * move on. Pixels read from the bitmap check what the loop drew, and the @After hook destroys the
 * surface to end the loop.
 */
package com.ralrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

/** The game's jobs, from Main opened as the start menu opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land", shadows = ShadowGameSurface.class)
public class GameTest {

	private GameRun run;

	@After
	public void stopTheLoop() {
		if (run != null) {
			run.stop();
		}
	}

	@Test
	public void loadingShowsADialogUntilTheViewHasLoaded() {
		run = new GameRun(1);
		// The view is created but not yet loaded, so the latest dialog is still the loading one.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("Loading…", ((ShadowProgressDialog) Shadow.extract(loading)).getMessage());

		run.loaded();
		// Loading is expected to create four enemies.
		assertEquals(4, run.game.enemy.size());
	}

	@Test
	public void theFirstTouchStartsTheRoundAndTheFaceFollowsTheFingerWithALineToIt() {
		run = new GameRun(1).loaded();
		GameRun.pass(100);
		// Frames run, but until a touch arrives the round stays at status 0.
		assertEquals(0, run.game.get_status());
		run.started().shielded();
		// finger_startX is the face's x, so its change over later frames shows the face moving.
		int startX = run.game.finger_startX;

		run.touch(MotionEvent.ACTION_MOVE, 100, 100);
		// The pixel under the finger is expected to be black straight after the move; the face
		// then drifts left and up toward the finger over the following frames.
		assertEquals(Color.BLACK, run.pixel(100, 100));
		GameRun.waitFor(() -> run.game.finger_startX < startX - 30, 2);
		assertTrue(run.game.finger_startY < 180);
	}

	@Test
	public void theJoystickSteersTheFaceTheWayItIsPushed() {
		run = new GameRun(0).loaded();
		// A touch at x 150 lies in the left third of the 640-pixel width, which starts the
		// joystick round with the thumb on the left.
		run.touch(MotionEvent.ACTION_DOWN, 150, 200);
		GameRun.waitFor(() -> run.game.get_status() == 2, 2);
		run.shielded();
		// A thumb in the left third puts the slow button on the right.
		assertTrue(run.game.slow_X > 320);
		int startX = run.game.finger_startX;

		// Pushing 60 pixels right of the first touch moves the face right; 60 pixels left then
		// moves it back past where it started.
		run.touch(MotionEvent.ACTION_MOVE, 210, 200);
		GameRun.waitFor(() -> run.game.finger_startX > startX + 30, 2);
		run.touch(MotionEvent.ACTION_MOVE, 90, 200);
		GameRun.waitFor(() -> run.game.finger_startX < startX - 30, 3);
	}

	@Test
	public void takingAPickupScoresItFloatsItAndChargesTheSlowButton() {
		run = new GameRun(1).loaded().started().shielded();
		String[] names = {"points_blue", "points_green", "points_red"};
		// Blue, green and red pickups are expected to be worth 5, 7 and 10 points.
		int[] values = {5, 7, 10};
		// The one-slot array lets the lambda hand back the pickup it found showing.
		Points[] shown = new Points[1];
		GameRun.waitFor(() -> {
			for (String name : names) {
				Points p = run.field(name);
				if (p.get_status() == Points.START) {
					shown[0] = p;
				}
			}
			return shown[0] != null;
		}, 10);
		int value = 0;
		for (int i = 0; i < names.length; i++) {
			if (run.field(names[i]) == shown[0]) {
				value = values[i];
			}
		}

		run.faceAt(shown[0].x, shown[0].y);
		GameRun.waitFor(() -> run.game.point_sum != 0, 2);
		assertEquals(value, run.game.point_sum);
		assertTrue(run.game.chek_getp);
		// The slow button's charge is expected to rise by exactly the value taken.
		assertEquals(value, ((SlowButton) run.field("slow_button")).get_num());
		assertTrue(run.played(R.raw.get_point));
	}

	@Test
	public void takingAPowerUpStartsItsTimedModeWithABarAtTheTop() {
		run = new GameRun(1).loaded().started().shielded();
		GameRun.waitFor(() -> {
			Points p = run.field("points_drawMode");
			return p != null && p.get_status() == Points.START;
		}, 20);
		Points pickup = run.field("points_drawMode");
		// points_mode is read before the pickup is taken, because taking it clears
		// points_drawMode.
		int mode = run.game.points_mode;

		run.faceAt(pickup.x, pickup.y);
		GameRun.waitFor(() -> run.field("points_drawMode") == null, 2);
		// Index i belongs to mode i + 1: mode 1 fast with a red bar, 2 double-min with yellow, 3
		// shield with blue, 4 transparent with magenta.
		boolean[] on = {run.game.fast_mode, run.game.dbl_min_mode, run.game.sheld_mode, run.game.transp_mode};
		int[] bar = {Color.RED, Color.YELLOW, Color.BLUE, Color.MAGENTA};
		int[] sound = {R.raw.dangerus, R.raw.double_min, R.raw.sheld, R.raw.mirror};
		assertTrue(on[mode - 1]);
		assertTrue(run.played(sound[mode - 1]));
		GameRun.pass(50);
		// At first the bar reaches x 420 along row 4; about five seconds later x 420 has lost the
		// colour while x 220 keeps it, so the bar is expected to shorten as the mode's time runs
		// out.
		assertEquals(bar[mode - 1], run.pixel(420, 4));
		GameRun.clock(5000);
		assertNotEquals(bar[mode - 1], run.pixel(420, 4));
		assertEquals(bar[mode - 1], run.pixel(220, 4));
	}

	@Test
	public void theChargedSlowButtonSlowsThenStopsTheEnemiesForTenSeconds() {
		run = new GameRun(1).loaded().started().shielded();
		SlowButton slow = run.field("slow_button");
		// Adding 100 charges the button, and get_condition turns true on a later frame.
		run.between(() -> slow.add_num(100));
		GameRun.waitFor(slow::get_condition, 2);

		// A move touch 20 pixels inside the button's corner turns slow mode on.
		run.touch(MotionEvent.ACTION_MOVE, slow.x + 20, slow.y + 20);
		assertTrue(run.game.slow_mode);
		assertTrue(run.played(R.raw.slow));
		// The enemies first slow to speed 1; after 1750 ms they stand still, and by about eleven
		// seconds slow mode has ended and their speed is back to 3.
		assertEquals(1, GameRun.speed(run.game.enemy.get(0)));
		GameRun.clock(1500);
		Enemy enemy = run.game.enemy.get(0);
		int x = enemy.x;
		GameRun.pass(200);
		assertEquals(x, enemy.x);

		GameRun.clock(9000);
		assertFalse(run.game.slow_mode);
		assertEquals(3, GameRun.speed(enemy));
	}

	@Test
	public void twoFingersPauseUnderADimLayerAndTheNextTouchResumes() {
		run = new GameRun(1).loaded().started().shielded();
		// The corner colour before the pause, compared afterwards to show the dimming layer.
		int open = run.pixel(600, 300);

		run.twoFingers(MotionEvent.ACTION_MOVE, 200, 200);
		assertEquals(0, run.game.get_status());
		GameRun.pass(50);
		assertNotEquals(open, run.pixel(600, 300));
		String time = ((MyTimer) run.field("my_timer")).get_time();
		GameRun.clock(2000);
		// The timer text is expected to stay frozen through two seconds of paused clock, and to
		// change again once the round resumes.
		assertEquals(time, ((MyTimer) run.field("my_timer")).get_time());

		run.touch(MotionEvent.ACTION_DOWN, 200, 200);
		GameRun.waitFor(() -> run.game.get_status() == 2, 2);
		GameRun.clock(2000);
		assertNotEquals(time, ((MyTimer) run.field("my_timer")).get_time());

		// Pausing the activity is expected to pause the round as well.
		run.controller.pause();
		assertEquals(0, run.game.get_status());
	}

	@Test
	public void backPausesAndAsksWhetherToLeave() {
		run = new GameRun(1).loaded().started().shielded();

		run.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		run.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(0, run.game.get_status());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Go to the start menu?", shadowOf(ask).getMessage().toString());
		// The negative button keeps Main open; a second back press confirmed with the positive
		// button finishes it.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		GameRun.pass(16);
		assertFalse(run.main.isFinishing());

		run.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameRun.pass(16);
		assertTrue(run.main.isFinishing());
	}

	@Test
	public void anEnemyHitEndsTheRoundAndOpensTheResults() {
		run = new GameRun(1).loaded().started();
		// The score set before the hit is expected to reach the results intent unchanged.
		run.between(() -> run.game.point_sum = 12);

		Enemy enemy = run.game.enemy.get(0);
		// With no shield, putting an enemy on the face is expected to end the round, play the
		// game-over sound and open the results.
		run.between(() -> {
			enemy.x = run.game.finger_startX;
			enemy.y = run.game.finger_startY;
		});
		GameRun.waitFor(() -> run.game.finish, 2);
		assertTrue(run.played(R.raw.game_over));
		GameRun.waitFor(() -> run.main.isFinishing(), 3);
		Intent results = shadowOf(run.main).getNextStartedActivity();
		assertEquals(FinishActivity.class.getName(), results.getComponent().getClassName());
		assertEquals(12, results.getIntExtra(GameView.POINT_RESULT, -1));
		// Only the leading "0:" of the time is checked, since the exact time depends on how long
		// the run took.
		assertTrue(results.getStringExtra(GameView.TIMER_RESULT).startsWith("0:"));
	}
}
