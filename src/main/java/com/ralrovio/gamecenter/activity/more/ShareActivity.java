/*
 * Shows a dialog of share targets and sends the title, text, link and icon from the intent extras
 * to the one the user picks: WeChat timeline, Sina Weibo or WeChat friends. setGridData fills the
 * items list that the dialog's grid renders through the adapter delegate. A pick arrives in
 * getChecked, which builds a WXBean and dispatches on the position. Progress goes into the static
 * Constants.isShareSuccess: 0 once a target is chosen, 1 after a confirmed Weibo or Tencent Weibo
 * post. onResume closes the activity whenever that value is not -1. Cancelling the dialog, a
 * missing WeChat app or the end of a Weibo upload also finish the activity.
 */
package com.ralrovio.gamecenter.activity.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovio.gamecenter.Messager.SinaMessager;
import com.ralrovio.gamecenter.Messager.WXMessager;
import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.adapter.MyGameGridAdapter;
import com.ralrovio.gamecenter.bean.WXBean;
import com.ralrovio.gamecenter.util.AccessTokenKeeper;
import com.ralrovio.gamecenter.util.Constants;
import com.ralrovio.gamecenter.util.thirdapi.StatusesAPI;
import com.ralrovio.gamecenter.util.thirdapi.TencentAuthorize;
import com.ralrovio.gamecenter.util.thirdapi.TencentWeiboAPI;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareActivity extends Activity {


	private IWeiboShareAPI mWeiboShareAPI;
	private HandleDialog shareDialog;
	private String shareContent = "", shareUrl = "", shareIconUrl = "",
			shareTitle = "";

	private TencentWeiboAPI mTencentShareAPI;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				sendTencentWeiboMessage();
			} else if (msg.what == -1) {
				finishShareDialog();
			}
		}
	};

	private StatusesAPI statusesAPI;
	/**
	 * Stays 0 unless the launcher passes a value; MoreFragment passes 2 for shares from the web
	 * page.
	 */
	private int isFromWebShare = 0;// 是否从webview跳转而来
	private SsoHandler mSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_page);
		// The extras must be read before the dialog is shown, because setGridData and getChecked
		// depend on shareTitle, shareContent and isFromWebShare.
		getIntentData();
		initThirdApi();
		showShareDialog();
	}

	private void getIntentData() {
		shareTitle = (String) getIntent().getCharSequenceExtra("shareTitle");
		shareContent = (String) getIntent().getCharSequenceExtra(
				"shareContent");
		// shareContent must be present, since replace is called on it directly. Carriage returns
		// become commas, so "a\rb" turns into "a,b".
		shareContent = shareContent.replace("\r", ",");
		shareUrl = (String) getIntent().getCharSequenceExtra("shareUrl");
		shareIconUrl = (String) getIntent().getCharSequenceExtra(
				"shareIconUrl");
		isFromWebShare = getIntent().getIntExtra("isFromWebShare", 0);
		Log.i("Share", "shareTitle = " + shareTitle + "\tshareContent = "
				+ shareContent + "\tshareUrl = " + shareUrl
				+ "\tshareIconUrl = " + shareIconUrl);
	}

	private void initThirdApi() {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
	}

	/**
	 * One map per visible target, holding imageItem (a drawable id) and textItem (a title). A
	 * map's index here is the rank the adapter asks render for.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	private void showShareDialog() {
		// The dialog is built once and reused. getChecked sets the field to null after dismissing
		// it, so any later call would build a new one.
		if (shareDialog == null) {
			shareDialog = new HandleDialog(this, R.style.MMTheme_DataSheet);
			shareDialog.setCanceledOnTouchOutside(true);
			shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					finishShareDialog();
				}
			});
		}
		shareDialog.show();
	}

	@Override
	protected void onResume() {
		// When launched by MoreFragment the status is -1 at first start, so the dialog stays.
		// After a target is picked it is 0 or 1, so coming back from WeChat or Weibo closes this
		// activity.
		if (Constants.isShareSuccess != -1)// 分享已发起时直接关闭Activity
			finish();
		super.onResume();
	}

	class HandleDialog extends Dialog implements MyGameGridAdapter.MyGameShareAdapterDelegate {

		public HandleDialog(Context context) {
			super(context);
		}

		public HandleDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.share_window);

			setGridData();

			MyGameGridAdapter adapter;// adapter
			adapter = new MyGameGridAdapter(ShareActivity.this, this);
			GridView gv = (GridView) findViewById(R.id.share_grid);
			gv.setAdapter(adapter);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public void render(ImageView icon, TextView title, View checkedBack, View disableBack,int rank) {
			checkedBack.setVisibility(View.INVISIBLE);
			disableBack.setVisibility(View.INVISIBLE);
			// rank indexes items, so it must stay below items.size(), the count reported by
			// getCount.
			icon.setImageResource((Integer) items.get(rank).get("imageItem"));
			title.setText("" + items.get(rank).get("textItem"));
		}

		@Override
		public void getChecked(int logo) {
			// Marks the share as started; from here on, any resume of this activity finishes it.
			Constants.isShareSuccess = 0;
			WXBean wxBean = new WXBean();
			
			// Web shares use the page title unchanged. Other shares are prefixed with the app
			// name, so app G and title T give "G - T".
			wxBean.setGameName(isFromWebShare!=0?shareTitle:(getString(R.string.app_name)+" - "+shareTitle));
			wxBean.setGameIconUrl(shareIconUrl);
			shareContent = setShareContent();
			wxBean.setShareContent(shareContent);
			wxBean.setShareUrl(shareUrl);
			// An empty title falls back to the app name.
			wxBean.setTitle(TextUtils.isEmpty(shareTitle)?getString(R.string.app_name):shareTitle);
			
			
			// logo follows the unfiltered order in setGridData: 0 is the timeline, 1 is Sina
			// Weibo, 2 is WeChat friends.
			switch (logo) {
			case 0:// weixin timeline
				if (WXMessager.getInstance().getIWX().isWXAppInstalled()) {
					wxBean.setWxType(1);
					WXMessager.getInstance().sendWXMessage(wxBean,ShareActivity.this);
				} else {
					finishShareDialog();
					Toast.makeText(ShareActivity.this,getString(R.string.no_WX_install), Toast.LENGTH_SHORT).show();
				}

				break;
			case 1:// sina weibo

				// With app name G and content C the text is #G#C, and #G#C@G for web shares. The
				// link is added later only on the web upload and SSO paths.
				String content = "#"
						+ getString(R.string.app_name)
						+ "#"
						+ shareContent
						+ (isFromWebShare == 2 ? ("@" + getString(R.string.app_name)) : "");

				// An authorized user posts at once. Otherwise the Sina helper starts a login, and
				// its SsoHandler is kept so onActivityResult can pass results back to it.
				if(SinaMessager.getInstance().authSina(ShareActivity.this))
				sendMultiMessage(content);
				else
					mSsoHandler = SinaMessager.getInstance().initHelper(ShareActivity.this, content+shareUrl, shareIconUrl);
				
				break;
			case 2:// weixin friend
				if (WXMessager.getInstance().getIWX().isWXAppInstalled()) {
					wxBean.setWxType(0);
					WXMessager.getInstance().sendWXMessage(wxBean,ShareActivity.this);
				} else {
					finishShareDialog();
					Toast.makeText(ShareActivity.this,getString(R.string.no_WX_install), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			// The dialog is dismissed after every branch. Dismissing does not fire the cancel
			// listener, so the activity stays open until a callback or onResume finishes it.
			shareDialog.dismiss();
			shareDialog = null;
		}

	}

	private void finishShareDialog() {
		if (shareDialog != null)
			shareDialog.dismiss();
		finish();
	}

	private String setShareContent() {
		return shareContent;
	}
	private void sendMultiMessage(final String content) {
		// Without the Weibo app, the post goes through the web API with the saved access token:
		// the text plus link and the bundled app_share image. With the app installed, the text (no
		// link) and the same image are handed to the Weibo client.
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			Oauth2AccessToken  accessToken = AccessTokenKeeper.readAccessToken(ShareActivity.this);
			 statusesAPI = new StatusesAPI( accessToken);
			 Bitmap picture = BitmapFactory.decodeResource(getResources(), R.drawable.app_share);
			 statusesAPI.upload(content+shareUrl, picture, null, null, new RequestListener() {
				
				@Override
				public void onWeiboException(WeiboException exception) {
					Toast.makeText(ShareActivity.this, getApplicationContext().getString(R.string.sina_share_failed), Toast.LENGTH_SHORT).show();
					finishShareDialog();
					
				}
				
				@Override
				public void onComplete(String response) {
					if(!TextUtils.isEmpty(response))
					{
						// Only a body beginning with {"created_at" counts as a successful post and
						// sets the status to 1. Any other non-empty body is shown raw, and an
						// empty one only closes the activity.
						if(response.startsWith("{\"created_at\""))
						{
							Toast.makeText(ShareActivity.this, getApplicationContext().getString(R.string.sina_share_success), Toast.LENGTH_SHORT).show();
							Constants.isShareSuccess = 1;
						}
						else
						Toast.makeText(ShareActivity.this, response, Toast.LENGTH_LONG).show();
					}
					
					finishShareDialog();
				}
			});
		} else {
			// 1. 注册微博API
			mWeiboShareAPI.registerApp();

			// 2. 初始化微博的分享消息
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			TextObject textObject = new TextObject();
			textObject.text = content;

			weiboMessage.textObject = textObject;
			weiboMessage.imageObject = getImageObj();
			// 3. 初始化从第三方到微博的消息请求
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// 用transaction唯一标识一个请求
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;

			// 4. 发送请求消息到微博，唤起微博分享界面
			mWeiboShareAPI.sendRequest(request);
		}

	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		Bitmap drawable = BitmapFactory.decodeResource(getResources(),
				R.drawable.app_share);
		imageObject.setImageObject(drawable);
		return imageObject;
	}

	private void sendTencentWeiboMessage() {
		AccountModel account = TencentAuthorize.getModel(getApplicationContext());
		mTencentShareAPI = new TencentWeiboAPI(account);
		final String shareSuccessStr = getString(R.string.errcode_success);
		final String shareFailedStr = getString(R.string.errcode_fail);
		String contentString = ("#" + getString(R.string.app_name)
				+ "#" + shareContent+shareUrl);
		// Percent signs are removed before posting, so "50% off" is sent as "50 off".
		contentString=contentString.replace("%", "");
		mTencentShareAPI.addPicUrl(this, contentString, "json",0.0, 0.0, shareIconUrl, 0, 0,
				new HttpCallback() {
					@Override
					public void onResult(Object object) {
						ModelResult model = null;
						if (object != null) {
							model = (ModelResult) object;

							// A duplicate-publication error shows the failure toast and leaves the
							// status at 0.
							if (model.getError_message().equals(
									"prevent duplicate publication")) {// 重复发送的情况
								Toast.makeText(getApplicationContext(),
										shareFailedStr, Toast.LENGTH_SHORT).show();
							} else {
								Constants.isShareSuccess = (model != null && model
										.isSuccess()) ? 1 : 0;
								Toast.makeText(
										getApplicationContext(),
										(model != null && model.isSuccess()) ? shareSuccessStr
												: shareFailedStr,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							// A null result is treated as a successful post.
							Constants.isShareSuccess = 1;
							Toast.makeText(getApplicationContext(),shareSuccessStr, Toast.LENGTH_SHORT).show();
						}
						mHandler.sendMessageDelayed(
								mHandler.obtainMessage(-1), 800);
					}
				}, null, 4);

	}

	private void setGridData() {
		items.clear();
		// The order here must match the titles in share_array and the logo cases in getChecked.
		Integer[] imgs = { R.drawable.pengyouquan,
				R.drawable.ic_sina_logo,  
				R.drawable.weixin_haoyou
				};
		String[] titles = getResources().getStringArray(R.array.share_array);

		for (int i = 0; i < imgs.length; i++) {
			// Web shares skip WeChat friends, so items then has two entries and rank 1 is Sina
			// Weibo.
			if (isFromWebShare == 2 && i == 2) // 从Web分享时不显示微信好友
				continue;
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("imageItem", imgs[i]);// 图标
			item.put("textItem", titles[i]);// 标题
			items.add(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// On an OK result, a zero hasWeiboUser extra shows the auth failed toast. A non-zero value
		// rebuilds the Tencent Weibo API from the stored account and posts the message.
		if (requestCode == 0x1111) {
			if (resultCode == Activity.RESULT_OK) {
				int hasWeiboUser = data.getIntExtra("hasWeiboUser", 0);

				if (hasWeiboUser == 0) {
					Toast.makeText(this, getString(R.string.auth_failed),
							Toast.LENGTH_SHORT).show();
				} else {
					AccountModel account = TencentAuthorize.getModel(getApplicationContext());
					mTencentShareAPI = new TencentWeiboAPI(account);
					sendTencentWeiboMessage();
				}
			}
		}
		
		 // Every result is also passed to the Sina SSO handler, if one was created, so it can
		 // finish its authorization.
		 if (mSsoHandler != null) {
		    	mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		    }
		super.onActivityResult(requestCode, resultCode, data);
	}


}
