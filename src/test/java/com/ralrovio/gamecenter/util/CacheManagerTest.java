/*
 * Fills the cache folders with zero-filled files of known size, then checks CacheManager's
 * recursive size total, its megabyte text and its delete.
 */
package com.ralrovio.gamecenter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

	@Test
	public void sizesAndDeletesFoldersRecursively() throws Exception {
		CacheManager cache = CacheManager.getInstance();
		cache.deleteData(CreateFile.ROOT_DIR.getPath());
		// getRootFileSize also counts this folder, which deleting ROOT_DIR leaves in place.
		File images = new File(Environment.getExternalStorageDirectory(), "ralrovio_cache");
		File nested = new File(CreateFile.ROOT_DIR, "a/b/game.png");
		write(nested, 1024 * 1024);
		write(new File(images, "x/icon.png"), 512 * 1024 + 5000);
		assertEquals(1024 * 1024 + 512 * 1024 + 5000, cache.getRootFileSize());
		// 1572864 + 5000 bytes is about 1.505 MB, shown as 1.50M, and 5000 bytes is 0.0048 MB,
		// shown as 0.00M.
		assertEquals("1.50M", cache.getFileSize(cache.getRootFileSize()));
		assertEquals("0.00M", cache.getFileSize(5000));

		cache.deleteData(CreateFile.ROOT_DIR.getPath());
		assertFalse(new File(CreateFile.ROOT_DIR, "a").exists());
		// The folder is emptied but kept itself.
		assertTrue(CreateFile.ROOT_DIR.isDirectory());
		assertEquals(512 * 1024 + 5000, cache.getRootFileSize());
	}

	private static void write(File file, int size) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
	}
}
