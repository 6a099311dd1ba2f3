// Stand-in for the Sina Weibo SDK's ImageObject: the picture of a Weibo share message, kept as JPEG bytes.
package com.sina.weibo.sdk.api;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;

public class ImageObject {
	public byte[] imageData;

	public void setImageObject(Bitmap bitmap) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
		imageData = os.toByteArray();
	}
}
