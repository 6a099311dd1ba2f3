/*
 * Loads a game icon from the test server through the ImageDownLoader singleton, whose listener
 * answers later on the main thread. It then checks the cache and the failure paths.
 */
package com.ralrovio.gamecenter.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.ralrovio.gamecenter.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageDownLoaderTest extends TestServer {
	private final List<Object> answers = new ArrayList<Object>();
	private final ImageDownLoader.onImageLoaderListener listener = (bitmap, url) -> {
		// Each answer adds two entries: the bitmap, or a marker if it ran off the main thread, and
		// then the url.
		answers.add(Looper.myLooper() == Looper.getMainLooper() ? bitmap : "off the main thread");
		answers.add(url);
	};

	@Test
	public void downloadsOnceThenAnswersFromTheCache() throws Exception {
		String url = "http://localhost:" + server.port() + "/static/game_101.png";
		ImageDownLoader loader = ImageDownLoader.getInstance(RuntimeEnvironment.getApplication());
		// The image is not cached yet, so the call returns null and the bitmap arrives through the
		// listener.
		assertNull(loader.downloadImage(url, listener));
		idleUntil(() -> answers.size() == 2);
		Bitmap bitmap = (Bitmap) answers.get(0);
		assertEquals(96, bitmap.getWidth());
		assertEquals(url, answers.get(1));

		// Once cached, the bitmap comes back at once, and after a wait no second callback has been
		// made.
		assertSame(bitmap, loader.downloadImage(url, listener));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, answers.size());
	}

	@Test
	public void missingImageOrServerDownAnswersNullOnTheMainThread() throws Exception {
		ImageDownLoader loader = ImageDownLoader.getInstance(RuntimeEnvironment.getApplication());
		String missing = "http://localhost:" + server.port() + "/no/such.png";
		assertNull(loader.downloadImage(missing, listener));
		idleUntil(() -> answers.size() == 2);
		server.stop();
		String down = "http://localhost:" + server.port() + "/static/game_102.png";
		assertNull(loader.downloadImage(down, listener));
		idleUntil(() -> answers.size() == 4);
		// Null rather than the marker: a 404 and a refused connection both answer null on the main
		// thread.
		assertNull(answers.get(0));
		assertNull(answers.get(2));
	}
}
