package com.ralrebex;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Background music of the start menu: loops the track while the service is started.
 */
public class MyService extends Service {

	private MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound and runs only while started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		player = MediaPlayer.create(this, R.raw.music);
		// Looping keeps the track repeating until onDestroy stops it.
		player.setLooping(true);
		player.start();
	}

	@Override
	public void onDestroy() {
		player.stop();
		// After release the player cannot be used again, so it must come after stop.
		player.release();
		super.onDestroy();
	}
}
