/*
 * Drives the results screen under Robolectric in a 640×360 landscape configuration. Each screen is
 * built from an intent carrying a fixed time string and a point total under GameView's extra keys.
 * Each test opens a fresh screen through results(), then reads its views, the stored best scores,
 * or the intent it starts when a button is clicked. Stored preferences carry over between
 * results() calls within one test, so in the top-three test each expected table builds on the
 * scores before it and the order of the arrays matters.
 */
package com.ralrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

/** The results screen, opened with the extras that GameView gives it at the end of a round. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class FinishActivityTest {

	/**
	 * Builds a results screen and takes it through create, start and resume; the time extra never
	 * changes, so only the points differ between calls.
	 */
	private FinishActivity results(int points) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinishActivity.class);
		intent.putExtra(GameView.TIMER_RESULT, "0:42:120");
		intent.putExtra(GameView.POINT_RESULT, points);
		return Robolectric.buildActivity(FinishActivity.class, intent).setup().get();
	}

	private static String text(FinishActivity screen, int id) {
		// The cast means the id must name a TextView, or the call throws ClassCastException.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The resource that the medal image was decoded from. */
	private static int medal(FinishActivity screen) {
		// Robolectric's bitmap shadow records the resource id a bitmap was decoded from, so the
		// medal is compared by drawable id rather than by pixels; the image must hold a
		// BitmapDrawable for the cast to work.
		ImageView image = screen.findViewById(R.id.image_price);
		return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	private static String table(FinishActivity screen) {
		// The three rows are joined with single spaces, so "1. 25 2. 0 3. 0" reads as rows one,
		// two and three in that order.
		return text(screen, R.id.textView1) + " " + text(screen, R.id.textView2) + " " + text(screen, R.id.textView3);
	}

	@Test
	public void showsTheScoreTimeMedalAndTable() {
		FinishActivity screen = results(25);

		assertEquals("25", text(screen, R.id.point_results));
		assertEquals("0:42:120", text(screen, R.id.time_results));
		// A first score of 25 on an empty table takes the top place and so the gold medal.
		assertEquals(R.drawable.medal_gold, medal(screen));
		assertEquals("1. 25 2. 0 3. 0", table(screen));
		// Mode 0 is MODE_PRIVATE; the top score is expected under SAVED_TEXT_1 as a string, not an
		// int.
		SharedPreferences best = screen.getSharedPreferences(FinishActivity.BEST_TEXT, 0);
		assertEquals("25", best.getString(FinishActivity.SAVED_TEXT_1, ""));
	}

	@Test
	public void theTopThreeKeepsTheBestDistinctScores() {
		FinishActivity screen = results(0);
		// A score of 0 earns no medal, so the launcher icon stands in the medal's place, and all
		// three rows stay at 0.
		assertEquals(R.drawable.ic_launcher, medal(screen));
		assertEquals("1. 0 2. 0 3. 0", table(screen));

		int none = R.drawable.ic_launcher;
		// Traced: 30 tops an empty table (gold); 20 goes second (silver); 25 lands between them
		// (silver) and pushes 20 to third; 22 beats 20 for third (bronze); the second 25 and 30
		// equal rows already held, so neither enters nor earns a medal; 5 is below all three.
		int[] scores = {30, 20, 25, 22, 25, 30, 5};
		int[] medals = {R.drawable.medal_gold, R.drawable.medal_silver, R.drawable.medal_silver,
				R.drawable.medal_bronze, none, none, none};
		String[] tables = {"1. 30 2. 0 3. 0", "1. 30 2. 20 3. 0", "1. 30 2. 25 3. 20",
				"1. 30 2. 25 3. 22", "1. 30 2. 25 3. 22", "1. 30 2. 25 3. 22", "1. 30 2. 25 3. 22"};
		for (int i = 0; i < scores.length; i++) {
			// Each pass opens a new screen over the same stored preferences, so every expected
			// table follows from the one before it.
			screen = results(scores[i]);
			assertEquals("score " + scores[i], medals[i], medal(screen));
			assertEquals("score " + scores[i], tables[i], table(screen));
		}
	}

	@Test
	public void playAgainRestartsTheGameInTheLastMode() {
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), Main.class);
		// The game is first opened in mode 0, the joystick mode, because the intent from results()
		// carries no mode; the replay is expected to reuse the mode of the last game.
		menu.putExtra(StartActivity.MOD_RESULT, 0);
		menu.putExtra("parent_name", "start_activity");
		Robolectric.buildActivity(Main.class, menu).setup();
		FinishActivity screen = results(3);

		screen.findViewById(R.id.start_agen).performClick();
		assertTrue(screen.isFinishing());
		Intent again = shadowOf(screen).getNextStartedActivity();
		// The started intent is run as a new Main so the test can reach the GameView that Main
		// sets as the first child of its content view.
		Main game = Robolectric.buildActivity(Main.class, again).setup().get();
		assertTrue(((GameView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).joys_mode);
	}

	@Test
	public void exitGoesBackToTheStartMenu() {
		FinishActivity screen = results(3);

		screen.findViewById(R.id.exit_finish).performClick();
		assertTrue(screen.isFinishing());
		Intent menu = shadowOf(screen).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), menu.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP is expected, so an existing start menu is brought forward with
		// the activities above it cleared, rather than another copy being stacked.
		assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void shareSavesACroppedScreenshotAndOffersIt() {
		FinishActivity screen = results(3);

		screen.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share intent as its EXTRA_INTENT, and that inner intent sends
		// several streams of PNG type.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		assertEquals("image/png", share.getType());
		// The screenshot is expected at the external storage root joined with SCR_RESLUTS, offered
		// as a file Uri.
		File picture = new File(Environment.getExternalStorageDirectory() + FinishActivity.SCR_RESLUTS);
		ArrayList<Uri> stream = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Uri.fromFile(picture), stream.get(0));
		BitmapFactory.Options size = new BitmapFactory.Options();
		// Decoding only the bounds reads the PNG's width and height without allocating its pixels.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picture.getPath(), size);
		// From a tenth to three eighths of the width, and from a sixth of the height to the bottom.
		assertEquals(640 * 3 / 8 - 640 / 10, size.outWidth);
		assertEquals(360 - 360 / 6, size.outHeight);
	}

	@Test
	public void facebookShareGoesStraightToAnInstalledFacebookActivity() throws Exception {
		FinishActivity screen = results(3);
		ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.ShareActivity");
		// The activity gets an ACTION_SEND filter for text/plain in the default category, so the
		// package manager can resolve it as a share target.
		shadowOf(screen.getPackageManager()).addActivityIfNotPresent(facebook);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("text/plain");
		shadowOf(screen.getPackageManager()).addIntentFilterForActivity(facebook, send);
		Uri uri = Uri.parse("file:///sdcard/result.png");

		View button = screen.findViewById(R.id.btn_share);
		// Called directly with a file Uri rather than through a click; the started intent is
		// expected to name the registered component explicitly and to carry the Uri as
		// EXTRA_STREAM.
		screen.shar_onfacebook(button, uri);
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(facebook, share.getComponent());
		assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void theInterstitialIsLoadedAndShowsNothingBeforeAnAdHasLoaded() {
		FinishActivity screen = results(3);

		screen.displayInterstitial();
		// Before any ad has loaded, asking for the interstitial starts no activity.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}
}
