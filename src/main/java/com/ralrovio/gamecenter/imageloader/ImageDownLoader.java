/*
 * Fetches bitmaps by URL through a process-wide singleton that combines an in-memory LRU cache, a
 * three-thread download pool and a main-thread Handler. downloadImage answers synchronously from
 * the cache when it can. On a miss it returns null at once, downloads on the pool, stores any
 * decoded bitmap in the cache, and then calls the listener on the main thread with the bitmap or
 * null. Repeated requests for the same URL made before a download finishes each start their own
 * download.
 */
package com.ralrovio.gamecenter.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片下载：内存缓存命中时直接返回，否则在后台线程下载，完成后在主线程回调
 */
public class ImageDownLoader {
	private static ImageDownLoader instance;
	private LruCache<String, Bitmap> mMemoryCache;
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(3);
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public interface onImageLoaderListener {
		void onImageLoader(Bitmap bitmap, String url);
	}

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized ImageDownLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageDownLoader();
		}
		return instance;
	}

	private ImageDownLoader() {
		// The cache budget is one eighth of the VM heap limit in bytes, for example 32 MB when the
		// limit is 256 MB; sizeOf below also counts bytes, so the units match.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Row bytes times height is the size of the pixel buffer, so a 100x100 ARGB_8888
				// bitmap has 400 bytes per row and counts as 40000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/**
	 * @return 缓存中的图片，没有时返回null，并在下载完成后回调listener
	 */
	public Bitmap downloadImage(final String url, final onImageLoaderListener listener) {
		// A null or empty URL returns null and never calls the listener.
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		mImageThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap result = getBitmapFromUrl(url);
				if (result != null) {
					mMemoryCache.put(url, result);
				}
				// The listener is called even when the download or decode failed, with a null
				// bitmap, so it must be non-null whenever the cache misses.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onImageLoader(result, url);
					}
				});
			}
		});
		return null;
	}

	private Bitmap getBitmapFromUrl(String url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts are 10 seconds; a timeout, an HTTP error status or any other exception
			// yields null, and so does a stream that BitmapFactory cannot decode.
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			InputStream in = con.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
