package com.ralrebex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of a surface: Robolectric's holder hands out no canvas, while a device hands out
 * one a frame at its refresh rate. This holder draws onto a screen-sized bitmap about every 16 ms,
 * and the test creates and destroys the surface as Android does.
 */
@Implements(SurfaceView.class)
public class ShadowGameSurface extends ShadowSurfaceView {

	/**
	 * One holder per view, so the loop and the tests lock the same object.
	 */
	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public Bitmap screen() {
		return holder.screen;
	}

	public void create() {
		// Calls the callbacks the game registered, as Android would when the surface appears. This
		// starts the loop.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	public void destroy() {
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}

	static class Holder extends FakeSurfaceHolder {

		private final Bitmap screen;

		Holder() {
			DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
			// Sized from the display, which is 640 by 360 under the tests' qualifiers.
			screen = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		}

		@Override
		public Canvas lockCanvas() {
			try {
				// Paces the loop at about 60 frames a second, as a device's refresh does.
				Thread.sleep(16);
			} catch (InterruptedException e) {
				// An interrupted wait returns no canvas for that frame.
				return null;
			}
			// Each frame draws onto the same bitmap, so what is not redrawn stays from before.
			return new Canvas(screen);
		}
	}
}
