package com.ralrebex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, not a test: opens the launcher, StartActivity, in Robolectric and writes what
 * the screen shows to target/start.png. Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class StartApp {

	@Test
	public void start() throws Exception {
		// setup() runs the lifecycle through resume and makes the window visible, so the decor
		// view has a size; at zero width or height createBitmap throws.
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG ignores the quality argument, so 100 changes nothing.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("StartActivity's screen: target/start.png");
	}
}
