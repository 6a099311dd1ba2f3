/*
 * Robolectric tests of PintuSelectActivity, the picker a jigsaw game page opens for its image.
 * openFrom calls selectImagePic on a GameWebActivity from GameWebActivityTest.openGame and builds
 * the picker that this starts. The tests then choose a server image, take a camera photo or pick
 * an album picture. They check what goes back to the game page, the upload id and mode left in
 * static ImageUtils and Constants fields, and the toast on a failed upload. They also check that a
 * thumbnail arriving late leaves alone a grid cell reused for another image. tearDown resets
 * Constants.ActivityMode, which the camera test leaves at 21.
 */
package com.ralrovio.gamecenter.activity.room;

import static com.ralrovio.gamecenter.activity.room.GameWebActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralrovio.gamecenter.*;
import com.ralrovio.gamecenter.imageloader.ImageDownLoader;
import com.ralrovio.gamecenter.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PintuSelectActivityTest extends TestServer {
	@After
	public void tearDown() {
		Constants.ActivityMode = 0;
	}

	/** The jigsaw game page asks for an image: the choice opens with the server's images. */
	private static PintuSelectActivity openFrom(GameWebActivity game) throws Exception {
		game.selectImagePic();
		// The picker is started only after the server's images are in, so the test waits until an
		// activity has been started.
		idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(PintuSelectActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	/** Takes a camera photo: an image, or bytes that are none. */
	private static void takePhoto(PintuSelectActivity select, boolean image) throws Exception {
		select.findViewById(R.id.game_select_carmera).performClick();
		// The camera intent is only captured. The test writes the file at Constants.cameraPic
		// itself, where the activity reads the photo, and then delivers the result.
		Intent camera = shadowOf(select).getNextStartedActivity();
		// Writes a 40 by 30 PNG for a real photo, or four plain bytes that no image decoder
		// accepts.
		if (image)
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(Constants.cameraPic));
		else
			Files.write(new File(Constants.cameraPic).toPath(), "none".getBytes());
		shadowOf(select).receiveResult(camera, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void chosenImageGoesBackToTheGamePage() throws Exception {
		ActivityController<GameWebActivity> game = openGame("102", true);
		PintuSelectActivity select = openFrom(game.get());
		// The game is paused while the picker is in front and resumed after the picker finishes,
		// which is when it receives the choice.
		game.pause();
		GridView grid = (GridView) select.findViewById(R.id.gridView);
		// Four server images fill the grid.
		assertEquals(4, grid.getChildCount());
		View second = grid.getChildAt(1);
		// Clicking a cell toggles its selection mark, so a second click removes it; committing
		// with nothing chosen only shows a toast.
		second.findViewById(R.id.pic_image_item).performClick();
		assertEquals(View.VISIBLE, second.findViewById(R.id.pic_image_select).getVisibility());
		second.findViewById(R.id.pic_image_item).performClick();
		assertEquals(View.GONE, second.findViewById(R.id.pic_image_select).getVisibility());
		select.findViewById(R.id.game_select_commit).performClick();
		assertEquals("请选择！", ShadowToast.getTextOfLatestToast());
		assertFalse(select.isFinishing());

		// With the first cell and then the second clicked, the commit succeeds and the game page
		// is called with '2'.
		grid.getChildAt(0).findViewById(R.id.pic_image_item).performClick();
		second.findViewById(R.id.pic_image_item).performClick();
		select.findViewById(R.id.game_select_commit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertTrue(select.isFinishing());
		game.resume();
		assertEquals("javascript:img_andorid_callbackId('2')", shadowOf(GameWebActivity.gameWeb).getLastLoadedUrl());
	}

	@Test
	public void cameraPhotoIsUploadedRegisteredAndItsIdReturned() throws Exception {
		logIn("aqiang@example.com", "123456");
		PintuSelectActivity select = openFrom(openGame("102", true).get());
		takePhoto(select, true);
		// The upload and registration end with the picker finishing, so the test waits for that.
		idleUntil(select::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals("u5", ImageUtils.uploadImageId); // the id the server gave the registered upload
		// The camera path leaves the mode at 21; tearDown resets it.
		assertEquals(21, Constants.ActivityMode);
	}

	@Test
	public void albumPictureIsUploadedRegisteredAndItsIdReturned() throws Exception {
		logIn("aqiang@example.com", "123456");
		PintuSelectActivity select = openFrom(openGame("102", true).get());
		select.findViewById(R.id.game_select_local).performClick();
		shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK, albumPick());
		idleUntil(select::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals("u5", ImageUtils.uploadImageId);
	}

	@Test
	public void failedUploadOrRegistrationToasts() throws Exception {
		PintuSelectActivity select = openFrom(openGame("102", true).get());
		// Bytes that are not an image make the upload fail.
		takePhoto(select, false);
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());

		// Cleared so that the wait below sees only the next toast.
		ShadowToast.reset();
		takePhoto(select, true); // uploaded, but logged out: the server does not register it
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
		// A failure keeps the picker open for another try.
		assertFalse(select.isFinishing());

		ShadowToast.reset();
		select.findViewById(R.id.game_select_local).performClick(); // an album answer that names no file
		// No provider is registered for the "none" authority, so no file path is found and the
		// upload fails as well.
		shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://none/1")));
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lateThumbnailStaysOffACellReusedForAnotherImage() throws Exception {
		PintuSelectActivity select = openFrom(openGame("102", true).get());
		// downloadImage returns the bitmap once it is loaded and null before that; the waits poll
		// it with callbacks that do nothing.
		ImageDownLoader loader = ImageDownLoader.getInstance(select);
		// The first image's thumbnail URL gets "?late" appended, and the second one's is waited
		// for until it is loaded before any cell is rendered.
		String second = Constants.imagePintus.get(1).img_thumb, late = Constants.imagePintus.get(0).img_thumb += "?late";
		idleUntil(() -> loader.downloadImage(second, (b, u) -> {}) != null);
		GridView grid = (GridView) select.findViewById(R.id.gridView);
		View cell = grid.getAdapter().getView(0, null, grid); // its thumbnail still loading
		grid.getAdapter().getView(1, cell, grid); // scrolled: the cell shows the second image
		// Once the late thumbnail has loaded too, the reused cell must still hold the second
		// image's bitmap, the very object the loader returns.
		idleUntil(() -> loader.downloadImage(late, (b, u) -> {}) != null);
		assertSame(loader.downloadImage(second, null),
				((BitmapDrawable) ((ImageView) cell.findViewById(R.id.pic_image_item)).getDrawable()).getBitmap());
	}
}
