package com.ralrovio.gamecenter.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.ralrovio.gamecenter.bean.UploadImgBean;
import com.ralrovio.gamecenter.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 上传图片(字段 file):成功发送 21(obj 为 UploadImgBean),失败 22
 */
public class UploadImgTask extends AsyncTask<String, Void, UploadImgBean> {
	private static final String BOUNDARY = "----GameCenterFormBoundary3xT9qLm2";
	private Handler mHandler;
	private Context mContext;

	public UploadImgTask(Handler handler, Context context) {
		mHandler = handler;
		mContext = context;
	}

	@Override
	protected UploadImgBean doInBackground(String... params) {
		try {
			File file = new File(params[0]);
			String url = Constants.getConfig(mContext).getProperty("SERVER_URL") + "/wydlz_game/upload_image.json";
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			conn.setChunkedStreamingMode(0);
			OutputStream out = conn.getOutputStream();
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream fileIn = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = fileIn.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			fileIn.close();
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			while ((len = in.read(buffer)) != -1) {
				response.write(buffer, 0, len);
			}
			in.close();
			conn.disconnect();
			JSONObject json = new JSONObject(response.toString("UTF-8"));
			UploadImgBean bean = new UploadImgBean();
			bean.url = json.getString("url");
			bean.imageWidth = json.getInt("image-width");
			bean.imageHeight = json.getInt("image-height");
			return bean;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(UploadImgBean bean) {
		if (bean != null)
			mHandler.sendMessage(mHandler.obtainMessage(21, bean));
		else
			mHandler.sendMessage(mHandler.obtainMessage(22));
	}
}
