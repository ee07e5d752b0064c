package com.ralrebex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Opens the game as the menu does and runs it on the test surface, with the host's clock moving on
 * as real time passes.
 */
class GameRun {

	final ActivityController<Main> controller;
	final Main main;
	final GameView game;
	final ShadowGameSurface surface;

	/** Opens Main from the start menu's Start, with the mode's radio checked: 0 joystick, 1 touch. */
	GameRun(int mode) {
		StartActivity menu = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Clicks the radio as a user would, so the intent carries the mode that the menu puts in
		// it.
		menu.findViewById(mode == 0 ? R.id.radio_Joys : R.id.radio_Touch).performClick();
		menu.findViewById(R.id.btn_start).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		controller = Robolectric.buildActivity(Main.class, intent).setup();
		main = controller.get();
		game = (GameView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		// Gives the ShadowGameSurface because the tests name it in their @Config shadows.
		surface = Shadow.extract(game);
	}

	/** Waits for the loading dialog to close, then creates the surface, which starts the loop. */
	GameRun loaded() {
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing(), 10);
		// Comes after loading, because creating the surface starts the loop, which draws the
		// loaded game.
		surface.create();
		return this;
	}

	/** The first touch starts the round. */
	GameRun started() {
		// The middle of the 640 by 360 test screen.
		touch(MotionEvent.ACTION_DOWN, 320, 180);
		waitFor(() -> game.get_status() == 2, 2);
		return this;
	}

	/** The face's shield row, on which enemies never end the round. */
	GameRun shielded() {
		Sprite face = field("sprite");
		face.set_heightFrame(3);
		return this;
	}

	/** Runs a change between two frames, as the game loop holds the holder while it draws one. */
	void between(Runnable change) {
		// The same holder object that the loop locks, so this waits for any frame in progress.
		synchronized (game.getHolder()) {
			change.run();
		}
	}

	/** Puts the face's top left corner at x, y. */
	void faceAt(int x, int y) {
		between(() -> {
			// Also moves the finger point, so the face is not steered back towards an older touch.
			game.finger_startX = game.finger_posX = x;
			game.finger_startY = game.finger_posY = y;
		});
	}

	int pixel(int x, int y) {
		// Reads under the lock so no half-drawn frame is sampled.
		synchronized (game.getHolder()) {
			return surface.screen().getPixel(x, y);
		}
	}

	boolean played(int sound) {
		return shadowOf((SoundPool) field("sounds")).wasResourcePlayed(sound);
	}

	/** An enemy's speed, whichever way it heads. */
	static int speed(Enemy enemy) {
		// The sign only gives the direction, and rounding removes float noise.
		return Math.round(Math.abs(enemy.speed_X));
	}

	/** Moves the host's clock on, then lets the game's timer read it. */
	static void clock(long millis) {
		// idleFor moves the host clock and runs due main-looper tasks. The real pause lets the
		// loop thread read the new time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		pass(250);
	}

	void stop() {
		surface.destroy();
	}

	/** Lets frames pass until the condition holds, failing after the given seconds. */
	static void waitFor(BooleanSupplier condition, int seconds) {
		// The deadline uses wall time, since the host clock moves only when pass is called.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// About one frame of the test surface.
			pass(16);
		}
	}

	/** Real time and the host's clock move on together. */
	static void pass(long millis) {
		try {
			// The loop runs on its own thread, so real time must pass for it to draw frames.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same and no meta keys are set.
		game.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	void twoFingers(int action, float x, float y) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			// The second finger is 100 pixels right of the first.
			at[i].x = x + 100 * i;
			at[i].y = y;
		}
		long now = SystemClock.uptimeMillis();
		// Two pointers with unit precision and no device, source or flags.
		game.onTouchEvent(MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** A part of the game that the view keeps to itself. */
	@SuppressWarnings("unchecked")
	<T> T field(String name) {
		try {
			// getDeclaredField sees only GameView's own fields, not inherited ones.
			Field field = GameView.class.getDeclaredField(name);
			field.setAccessible(true);
			// Unchecked: a wrong T fails only where the caller uses the value.
			return (T) field.get(game);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
