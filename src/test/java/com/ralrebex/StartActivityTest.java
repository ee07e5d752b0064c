/*
 * Drives the start menu under Robolectric: the mode radios with their toasts, the music checkbox
 * and the service it starts and stops, the best-results dialog, Start and Exit. The @Before hook
 * resets the menu's static choices before every test. Started and stopped services are read from
 * the application's shadow, and started activities from the menu's shadow.
 */
package com.ralrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	private ShadowApplication app;

	@Before
	public void freshStart() {
		// The menu keeps its choices in statics, which outlive one test in the same sandbox.
		StartActivity.music_con = null;
		StartActivity.chech_radioType = 3;
		// The application shadow records every service the menu starts or stops.
		app = shadowOf(RuntimeEnvironment.getApplication());
	}

	private StartActivity open() {
		return Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	private static void assertService(Intent intent) {
		// Only the component's class is compared, so any extras on the service intent are not
		// checked.
		assertEquals(MyService.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void opensTheMenuWithTouchCheckedAndTheMusicPlaying() {
		StartActivity menu = open();

		assertTrue(((RadioButton) menu.findViewById(R.id.radio_Touch)).isChecked());
		assertFalse(((RadioButton) menu.findViewById(R.id.radio_Joys)).isChecked());
		assertFalse(((CheckBox) menu.findViewById(R.id.checkBox)).isChecked());
		assertTrue(menu.findViewById(R.id.adView) instanceof AdView);
		assertNotNull(menu.findViewById(R.id.btn_start));
		assertNotNull(menu.findViewById(R.id.btn_best));
		assertNotNull(menu.findViewById(R.id.btn_exit));
		// A fresh menu is expected in touch mode with the checkbox clear and the music service
		// started.
		assertService(app.getNextStartedService());
	}

	@Test
	public void musicTurnedOffStaysOffWhenTheMenuOpensAgain() {
		StartActivity.music_con = false;
		StartActivity menu = open();

		assertTrue(((CheckBox) menu.findViewById(R.id.checkBox)).isChecked());
		// With music_con false the checkbox opens checked and no service starts, so a checked box
		// means the music is off.
		assertNull(app.getNextStartedService());
	}

	@Test
	public void pickingAModeToastsWhichIsActive() {
		StartActivity menu = open();

		menu.findViewById(R.id.radio_Joys).performClick();
		assertEquals("Joystick mode is active", ShadowToast.getTextOfLatestToast());
		menu.findViewById(R.id.radio_Touch).performClick();
		assertEquals("Touch mode is active", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMusicCheckboxStopsAndStartsTheServiceThatLoopsTheTrack() {
		// Every media source is given a 2000 ms duration so the shadow player can prepare and
		// play, and the listener captures the player that MyService creates.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
		StartActivity menu = open();
		ServiceController<MyService> service =
				Robolectric.buildService(MyService.class, app.getNextStartedService()).create();
		assertTrue(player[0].isPlaying());
		assertTrue(player[0].isLooping());
		// Clearing the record leaves the later getNextStartedService to see only the restart.
		app.clearStartedServices();

		menu.findViewById(R.id.checkBox).performClick();
		assertService(app.getNextStoppedService());
		service.destroy();
		// Destroying the service stops and releases the player, which leaves the shadow in END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());

		menu.findViewById(R.id.checkBox).performClick();
		assertService(app.getNextStartedService());
	}

	@Test
	public void bestResultsListsTheStoredTopThree() {
		SharedPreferences best = RuntimeEnvironment.getApplication()
				.getSharedPreferences(FinishActivity.BEST_TEXT, 0);
		// Three scores are stored as strings, and the dialog is expected to list them in rank
		// order, one per line with a trailing newline.
		best.edit().putString("text_1", "40").putString("text_2", "25").putString("text_3", "7").commit();
		StartActivity menu = open();

		menu.findViewById(R.id.btn_best).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("1. 40\n2. 25\n3. 7\n", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void startStopsTheMusicAndOpensTheGameInTheChosenMode() {
		StartActivity menu = open();
		menu.findViewById(R.id.radio_Joys).performClick();

		menu.findViewById(R.id.btn_start).performClick();
		// Start is expected to stop the music service before opening Main with mode 0 for the
		// joystick radio and "start_activity" as the parent name.
		assertService(app.getNextStoppedService());
		Intent game = shadowOf(menu).getNextStartedActivity();
		assertEquals(Main.class.getName(), game.getComponent().getClassName());
		assertEquals(0, game.getIntExtra(StartActivity.MOD_RESULT, -1));
		assertEquals("start_activity", game.getStringExtra("parent_name"));
	}

	@Test
	public void exitStopsTheMusicAndClosesTheMenu() {
		StartActivity menu = open();

		menu.findViewById(R.id.btn_exit).performClick();
		// Exit is expected to stop the music service and finish the menu.
		assertService(app.getNextStoppedService());
		assertTrue(menu.isFinishing());
	}
}
