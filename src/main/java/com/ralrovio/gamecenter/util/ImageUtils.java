/*
 * Image helpers shared by pages. setUserIcon fetches an avatar through ImageDownLoader and shows
 * it as a circle via toRoundCorner. openCameraImage and openLocalImage start the camera or the
 * gallery, and Android returns their results to the activity's onActivityResult under request
 * codes 5003 and 5004. The camera result lives at the path in Constants.cameraPic, and a gallery
 * Uri is turned into a path with getLocalImagePath.
 */
package com.ralrovio.gamecenter.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.imageloader.ImageDownLoader;

import java.io.File;

/**
 * 头像显示、圆角图片、拍照与相册选图
 */
public class ImageUtils {
	public static final int REQUEST_CAMERA = 5003;
	public static final int REQUEST_LOCAL = 5004;

	// 选中或上传的拼图图片id
	public static String uploadImageId;

	/**
	 * 显示圆形头像,图片未下载时先显示默认头像
	 */
	public static void setUserIcon(ImageDownLoader loader, final ImageView view, Context context, String url) {
		// A non-null return is shown right away. Otherwise the default avatar is set, and it stays
		// until the listener hands over a bitmap.
		Bitmap bitmap = loader.downloadImage(url, new ImageDownLoader.onImageLoaderListener() {
			@Override
			public void onImageLoader(Bitmap bitmap, String url) {
				if (view != null && bitmap != null) {
					// A radius of half the width turns a square bitmap into a full circle; for
					// example, 100×100 gets radius 50. A non-square bitmap gets rounded ends
					// instead.
					view.setImageBitmap(toRoundCorner(bitmap, bitmap.getWidth() / 2));
				}
			}
		});
		if (bitmap != null) {
			view.setImageBitmap(toRoundCorner(bitmap, bitmap.getWidth() / 2));
		} else {
			view.setImageDrawable(context.getResources().getDrawable(R.drawable.default_avatar));
		}
	}

	/**
	 * 圆角图片
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// The output is a transparent ARGB_8888 canvas of the same size. The rounded rectangle is
		// drawn first as a mask, and the source is then painted with SRC_IN so that only pixels
		// inside the mask keep the image and the corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// The mode must be set after the mask is drawn. If it were set before, the mask itself
		// would be drawn with SRC_IN onto an empty canvas and nothing would show.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 拍照,照片路径存入 Constants.cameraPic,结果请求码 5003
	 */
	public static void openCameraImage(Activity activity) {
		CreateFile.ROOT_DIR.mkdirs();
		// The timestamp gives each shot its own file. The path is saved before launch because the
		// camera writes to the file given as EXTRA_OUTPUT, and the result handler needs that path.
		File picture = new File(CreateFile.ROOT_DIR, "camera_" + System.currentTimeMillis() + ".jpg");
		Constants.cameraPic = picture.getAbsolutePath();
		Uri output = Uri.fromFile(picture);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		// 照片地址同时作为 ClipData 交给相机并授予写权限,系统不再改写这个文件地址
		intent.setClipData(ClipData.newRawUri("", output));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * 从相册选图,结果请求码 5004
	 */
	public static void openLocalImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, REQUEST_LOCAL);
	}

	/**
	 * 相册选图结果的图片路径,取不到时为null
	 */
	public static String getLocalImagePath(Activity activity, Uri selectedImage) {
		// "_data" is the MediaStore column holding the file path. The method returns null when the
		// query gives no cursor, the column is missing or there is no row.
		String[] filePathColumn = {"_data"};
		Cursor cursor = activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		if (cursor == null)
			return null;
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String picturePath = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex) : null;
		// Closed on every path past the null check, before the result is returned.
		cursor.close();
		return picturePath;
	}
}
