/*
 * Checks game rules on a running touch-mode round: a pickup that has not shown yet scores nothing,
 * each power-up's effect and duration, a power-up pickup that still turns up after a pause, and
 * the speed step past each 150 points. Each test starts through GameRun, and the @After hook
 * destroys the surface so the loop thread ends before the next test. State is changed only inside
 * between(), which holds the holder's lock that the loop draws under, so a change never lands in
 * the middle of a frame.
 */
package com.ralrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The rules that the game's jobs rest on: pickups, the power-ups' timers and the speed-up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land", shadows = ShadowGameSurface.class)
public class GameRulesTest {

	private GameRun run;

	@After
	public void stopTheLoop() {
		// run stays null when a test fails before starting a game.
		if (run != null) {
			run.stop();
		}
	}

	private GameRun startedWithStillEnemies() {
		run = new GameRun(1).loaded().started();
		run.between(() -> {
			for (Enemy enemy : run.game.enemy) {
				enemy.dw_start_stop(false);
			}
		});
		return run;
	}

	@Test
	public void aHiddenPickupUnderTheFaceScoresNothing() {
		startedWithStillEnemies();
		// The black pickup first shows four seconds or more after the round starts.
		Points black = run.field("points_black");
		run.faceAt(black.x, black.y);
		// Half a second of frames gives the loop time to check the overlap, and no points are
		// expected.
		GameRun.pass(500);
		assertEquals(0, run.game.point_sum);
	}

	@Test
	public void eachPowerUpEndsWhenItsTimeIsUp() {
		startedWithStillEnemies();
		Sprite face = run.field("sprite");
		Enemy enemy = run.game.enemy.get(0);
		// Modes 2, 3 and 4 each last eight seconds and mode 1 lasts ten; each is set directly, but
		// only once a power-up pickup exists.
		int[] modes = {2, 3, 4, 1};
		int[] seconds = {8, 8, 8, 10};
		for (int i = 0; i < modes.length; i++) {
			int mode = modes[i];
			GameRun.waitFor(() -> run.field("points_drawMode") != null, 2);
			run.between(() -> run.game.set_mode(mode));
			if (mode == 2) {
				// Mode 2 halves the face's width from 48 to 24.
				assertEquals(24, face.myWidth);
			} else if (mode == 3) {
				// Mode 3 moves the face to frame row 3.
				assertEquals(3, face.get_heightFrame());
				// The shield lets an enemy pass over the face.
				run.between(() -> {
					enemy.x = run.game.finger_startX;
					enemy.y = run.game.finger_startY;
				});
				GameRun.pass(200);
				assertFalse(run.game.finish);
				run.between(() -> enemy.x = enemy.y = 0);
			} else if (mode == 4) {
				// Mode 4 fades enemies to an alpha of 50 out of 255.
				assertEquals(50, enemy.paint.getAlpha());
			} else {
				// Mode 1 raises the face's speed from 6 to 8 and the enemies' from 3 to 5.
				assertEquals(8, run.game.my_speed);
				assertEquals(5, GameRun.speed(enemy));
			}

			// clock() adds 250 ms of its own, so for an eight-second mode the clock reaches 7400 +
			// 250 = 7650 ms, still inside the mode, then 7650 + 800 + 250 = 8700 ms, past its end;
			// for ten seconds, 9650 then 10700.
			GameRun.clock(seconds[i] * 1000 - 600);
			assertTrue(run.game.dbl_min_mode || run.game.sheld_mode || run.game.transp_mode || run.game.fast_mode);
			GameRun.clock(800);
			assertFalse(run.game.dbl_min_mode || run.game.sheld_mode || run.game.transp_mode || run.game.fast_mode);
		}
		// Once the last mode ends, every effect is back at its default: width 48, row 0, full
		// alpha, speeds 6 and 3.
		assertEquals(48, face.myWidth);
		assertEquals(0, face.get_heightFrame());
		assertEquals(255, enemy.paint.getAlpha());
		assertEquals(6, run.game.my_speed);
		assertEquals(3, GameRun.speed(enemy));
	}

	@Test
	public void aPowerUpWaitingAtAPauseStillShowsAfterTheRoundResumes() {
		startedWithStillEnemies().shielded();
		GameRun.waitFor(() -> run.field("points_drawMode") != null, 2);
		// Two fingers pause the round and the single touch after them resumes it.
		run.twoFingers(MotionEvent.ACTION_MOVE, 200, 200);
		run.touch(MotionEvent.ACTION_DOWN, 200, 200);

		// A picked power-up shows within sixteen seconds.
		GameRun.waitFor(() -> {
			Points p = run.field("points_drawMode");
			return p != null && p.get_status() == Points.START;
		}, 20);
	}

	@Test
	public void enemiesAndTheFaceSpeedUpOncePastEachHundredAndFiftyPoints() {
		startedWithStillEnemies().shielded();
		Enemy enemy = run.game.enemy.get(0);
		// The speed is checked while a pickup shows.
		GameRun.waitFor(() -> {
			for (String name : new String[] {"points_blue", "points_green", "points_red"}) {
				if (((Points) run.field(name)).get_status() == Points.START) {
					return true;
				}
			}
			return false;
		}, 10);
		run.between(() -> run.game.point_sum = 150);
		// Exactly 150 is not past the threshold, so the enemy speed stays 3.
		GameRun.pass(200);
		assertEquals(3, run.game.enemy_speed);

		run.between(() -> run.game.point_sum = 151);
		// 151 crosses it, raising the enemies to 4 and the face to 7; 300 is still within the same
		// band, so nothing rises again.
		GameRun.waitFor(() -> run.game.enemy_speed == 4, 10);
		assertEquals(7, run.game.my_speed);
		assertEquals(4, GameRun.speed(enemy));
		run.between(() -> run.game.point_sum = 300);
		GameRun.pass(200);
		assertEquals(4, run.game.enemy_speed);
	}
}
