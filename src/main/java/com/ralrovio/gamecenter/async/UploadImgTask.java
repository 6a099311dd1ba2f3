/*
 * Uploads one local image file as the multipart field "file" on a background thread and reports
 * the outcome to a Handler. doInBackground uses a synchronous HTTP client, so the response
 * callback has already run when post returns, and it leaves any parsed bean in a one-element
 * array. onPostExecute then sends message 21 carrying the bean, or message 22 when the array is
 * still empty. Message 22 covers an HTTP failure, a missing file, and a response that lacks url,
 * image-width or image-height.
 */
package com.ralrovio.gamecenter.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.ralrovio.gamecenter.bean.UploadImgBean;
import com.ralrovio.gamecenter.util.Constants;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 上传图片(字段 file):成功发送 21(obj 为 UploadImgBean),失败 22
 */
public class UploadImgTask extends AsyncTask<String, Void, UploadImgBean> {
	private Handler mHandler;
	private Context mContext;

	public UploadImgTask(Handler handler, Context context) {
		mHandler = handler;
		mContext = context;
	}

	@Override
	protected UploadImgBean doInBackground(String... params) {
		// A one-element array lets the anonymous handler store the result, because a captured
		// local variable must be effectively final.
		final UploadImgBean[] result = new UploadImgBean[1];
		try {
			RequestParams request = new RequestParams();
			// params[0] is the file path; RequestParams.put(File) throws FileNotFoundException for
			// a missing file, and the outer catch turns that into a null result.
			request.put("file", new File(params[0]));
			String url = Constants.getConfig(mContext).getProperty("SERVER_URL") + "/wydlz_game/upload_image.json";
			new SyncHttpClient().post(url, request, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					try {
						// A parse error or any missing key leaves result[0] null, so the task
						// reports 22.
						JSONObject json = new JSONObject(new String(response, "UTF-8"));
						UploadImgBean bean = new UploadImgBean();
						bean.url = json.getString("url");
						bean.imageWidth = json.getInt("image-width");
						bean.imageHeight = json.getInt("image-height");
						result[0] = bean;
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
				}
			});
		} catch (Exception e) {
		}
		return result[0];
	}

	@Override
	protected void onPostExecute(UploadImgBean bean) {
		if (bean != null)
			mHandler.sendMessage(mHandler.obtainMessage(21, bean));
		else
			mHandler.sendMessage(mHandler.obtainMessage(22));
	}
}
