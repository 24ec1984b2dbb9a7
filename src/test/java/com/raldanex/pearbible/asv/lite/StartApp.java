package com.raldanex.pearbible.asv.lite;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.DownloadServer;

/**
 * The start command (see README): the stub server up, the app launched from its splash, followed
 * to main, and a screenshot of main's screen written to screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		try (DownloadServer server = DownloadServer.start(new File("stubs/www"))) {
			AppRun.freshInstall();
			AppRun.startProviders();
			main activity = AppRun.start().get();
			shadowOf(Looper.getMainLooper()).idle();
			View screen = AppRun.layOut(activity);
			Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(shot));
			File out = new File("screenshot.png");
			try (FileOutputStream stream = new FileOutputStream(out)) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
			}
			System.out.println("Screenshot of main: " + out.getAbsolutePath());
		}
	}
}
