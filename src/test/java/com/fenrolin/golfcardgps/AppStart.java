/*
 * Starts GolfCard, waits for its home checks, draws the whole window into a bitmap saved as
 * target/screens/home.png, and prints the course, round and buddy counts read from the home
 * screen's NumberView labels.
 */
package com.fenrolin.golfcardgps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the host starts the launcher activity, GolfCard, against the local
 * server replacements; this waits for its loading worker, saves the home screen and prints it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends GolfCardTestBase {

	@Test
	public void start() throws Exception {
		GolfCard home = Robolectric.buildActivity(GolfCard.class).setup().get();
		waitForHomeChecks();
		View screen = home.getWindow().getDecorView();
		// Math.max keeps each size at least 1, because Bitmap.createBitmap rejects a width or
		// height of 0, which an unmeasured view would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/home.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Courses: " + ((NumberView)home.findViewById(R.id.course_count_label)).getText().toString().trim());
		System.out.println("Rounds: " + ((NumberView)home.findViewById(R.id.rounds_count_label)).getText().toString().trim());
		System.out.println("Buddy tracking: " + ((NumberView)home.findViewById(R.id.buddy_number_view)).getText().toString().trim());
		System.out.println("Home screen saved to target/screens/home.png");
	}
}
