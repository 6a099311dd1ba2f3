/*
 * Checks the server's version.json off the main thread and reports the outcome through a Handler.
 * doInBackground fetches and parses the file into a code: 18 for a newer version, 19 for up to
 * date, 20 for failure. onPostExecute, on the main thread, then updates Constants.hasNewVersion
 * and sends the message. getFileFromServer is a separate blocking helper that downloads a file
 * into CreateFile.ROOT_DIR while advancing a ProgressDialog.
 */
package com.ralrovio.gamecenter.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.ralrovio.gamecenter.bean.VersionBean;
import com.ralrovio.gamecenter.bean.VersionDetailBean;
import com.ralrovio.gamecenter.util.Constants;
import com.ralrovio.gamecenter.util.CreateFile;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;

/**
 * 检查新版本:有新版本时发送 18(obj 为新版本信息),已是最新 19,失败 20
 */
public class NewVersionTask extends AsyncTask<Void, Void, Integer> {
	private Context mContext;
	private Handler mHandler;
	/** 用户手动检查:为 true 时"已是最新"和失败也会通知,否则只通知新版本 */
	private boolean isManual;
	/**
	 * Set only when the result is 18, on the background thread, and read afterwards in
	 * onPostExecute; it stays null for 19 and 20.
	 */
	private VersionDetailBean newVersion;

	public NewVersionTask(Context context, Handler handler, boolean isManual) {
		mContext = context;
		mHandler = handler;
		this.isManual = isManual;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// The one-element array lets the anonymous handler pass the body out. SyncHttpClient runs
		// the handler before get returns, so by the parse below json[0] holds the body, or is
		// still null if the request failed.
		final String[] json = new String[1];
		String url = Constants.getConfig(mContext).getProperty("SERVER_URL") + "/wydlz_game/version.json";
		new SyncHttpClient().get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				json[0] = new String(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
			}
		});
		try {
			// Only @Expose fields are read by this Gson. A failed request leaves json[0] null, and
			// Gson returns null for null input, so that case ends in the 20 branch.
			VersionBean bean = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
					.fromJson(json[0], VersionBean.class);
			if (bean == null || bean.status != 200 || bean.result == null)
				return 20;
			int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// Example: a server app_version_id of 2 against an installed versionCode of 1 gives
			// 18, while 2 against 2 gives 19.
			if (bean.result.app_version_id > versionCode) {
				newVersion = bean.result;
				return 18;
			}
			return 19;
		} catch (Exception e) {
			return 20;
		}
	}

	@Override
	protected void onPostExecute(Integer what) {
		// A failed check leaves the flag from the previous successful check unchanged.
		if (what != 20)
			Constants.hasNewVersion = what == 18;
		// Automatic checks only report a newer version. Manual checks report every outcome, with a
		// null obj for 19 and 20.
		if (what == 18 || isManual)
			mHandler.sendMessage(mHandler.obtainMessage(what, newVersion));
	}

	/**
	 * 下载文件到应用的外部存储文件夹,下载进度显示在 pd 上
	 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			// A non-200 answer throws before any file is created, so nothing partial is left
			// behind.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode());
			pd.setMax(conn.getContentLength());
			String name = Uri.parse(path).getLastPathSegment();
			CreateFile.ROOT_DIR.mkdirs();
			// The file name is the URL's last path segment, so ".../a/gamecenter-1.1.0.apk" is
			// saved as gamecenter-1.1.0.apk. An empty segment falls back to update.apk, and an
			// existing file with the same name is overwritten.
			File file = new File(CreateFile.ROOT_DIR, TextUtils.isEmpty(name) ? "update.apk" : name);
			try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[4096];
				int len;
				int total = 0;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					total += len;
					// Progress is the running byte count, measured against the content length set
					// as the maximum above.
					pd.setProgress(total);
				}
			}
			return file;
		} finally {
			// Runs after a normal return and after any exception, including the non-200 throw.
			conn.disconnect();
		}
	}
}
