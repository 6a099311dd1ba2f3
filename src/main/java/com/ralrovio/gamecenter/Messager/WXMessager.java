/*
 * Shares a webpage card built from a WXBean. initWXHelper must run first to create and register
 * the api that sendReq uses. sendWXMessage stores the bean and context, then a background thread
 * downloads the game icon and posts it to handler. The handler builds the message with a 150x150
 * thumbnail, or the launcher icon when the download fails. Bean and context are instance fields,
 * so a second send before the first finishes replaces them.
 */
package com.ralrovio.gamecenter.Messager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.bean.WXBean;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.InputStream;
import java.net.URL;

public class WXMessager {
	private static WXMessager instance;
	private IWXAPI api;
	private WXBean wxBean = new WXBean();
	private Context mContext;

	public static WXMessager getInstance() {
		if (instance == null) {
			instance = new WXMessager();
		}
		return instance;
	}

	public void initWXHelper(Context mContext) {
		api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
	}

	public IWXAPI getIWX() {
		return api;
	}

	public void sendWXMessage(WXBean wxBean, Context act) {
		this.wxBean = wxBean;
		mContext = act;
		new Thread(runnable).start();

	}

	private void sendWebMessage(WXBean wxBean, Bitmap bitIcon) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = wxBean.getShareUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = wxBean.getGameName();
		msg.description = wxBean.getShareContent();

		if (bitIcon != null) {
			Bitmap bmp = bitIcon;
			// Scales to exactly 150x150 whatever the source aspect ratio.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			// createScaledBitmap may return the source itself when already 150x150
			if (thumbBmp != bmp) {
				bmp.recycle();
			}
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		} else {
			Bitmap thumbBmp = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.ic_launcher);
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = wxBean.getWxType();
		// msg is already attached to req, so for scene 1 this title change is still sent, with the
		// share content replacing the game name.
		if (req.scene == 1) {
			msg.title = wxBean.getShareContent();
		}
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// Yields the type followed by the current millisecond count, or the count alone when type
		// is null.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				sendWebMessage(wxBean, (Bitmap) msg.obj);
			} else {
				sendWebMessage(wxBean, null);
			}
		};
	};

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try (InputStream in = new URL(wxBean.getGameIconUrl()).openStream()) {
				Bitmap bmp = BitmapFactory.decodeStream(in);
				// If decodeStream returns null, the message still has what 0 with a null bitmap,
				// and sendWebMessage then falls back to the launcher icon.
				handler.sendMessage(handler.obtainMessage(0, bmp));
			} catch (Exception e) {
				handler.sendMessage(handler.obtainMessage(-1));
			}
		}
	};

}
