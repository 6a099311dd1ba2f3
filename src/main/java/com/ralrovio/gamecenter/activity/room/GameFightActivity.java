/*
 * Shows one arena's detail screen: a header with the owner's avatar, score, reward and a live
 * countdown, above a paged, pull-to-refresh ranking of challengers. setGameData hands a page
 * number to setClient, which sends a GET with stime, pagesize and page, parses the reply with Gson
 * and posts message 8 (data) or 9 (failure) to mHandler. mHandler rebuilds the list and the paging
 * mode. While the arena runs, a Timer posts 257 every second to refresh the countdown. Closing
 * goes through closeArena, a choice dialog, a confirmation dialog and toOk, then closeThisArena,
 * which posts 53 or 54; every onResume reloads from page 1.
 */
package com.ralrovio.gamecenter.activity.room;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovio.gamecenter.BaseActivity;
import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.activity.more.ShareActivity;
import com.ralrovio.gamecenter.adapter.GameRecordAdapter;
import com.ralrovio.gamecenter.bean.Games;
import com.ralrovio.gamecenter.bean.PageInfo;
import com.ralrovio.gamecenter.bean.Response;
import com.ralrovio.gamecenter.bean.ResponseBean;
import com.ralrovio.gamecenter.imageloader.ImageDownLoader;
import com.ralrovio.gamecenter.pulltorefresh.library.PullToRefreshBase;
import com.ralrovio.gamecenter.pulltorefresh.library.PullToRefreshListView;
import com.ralrovio.gamecenter.util.Constants;
import com.ralrovio.gamecenter.util.ImageUtils;
import com.ralrovio.gamecenter.view.AnimateFirstDisplayListener;
import com.ralrovio.gamecenter.view.MyCloseArenaDialog;
import com.ralrovio.gamecenter.view.SystemDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * Acts as the adapter's delegate (getCount, getCover and render read gameToplist), as the click
 * listener for the two header buttons, and as the delegate of the close-confirmation SystemDialog.
 */
public class GameFightActivity extends BaseActivity implements GameRecordAdapter.MyRecordAdapterDelegate,View.OnClickListener,SystemDialog.MySystemDialogDelegate3{

	/**
	 * Page name passed to the analytics page start and end calls in onResume and onPause.
	 */
	private static final String PAGE_NAME = "/android/LeitaiDetail";
	/**
	 * Filled from the launching Intent in initView; gameUrl is then switched between the play and
	 * play-other URLs as the arena's state changes.
	 */
	private String topName = "", topIcon = "", gameUrl = "", gameicon="",
			inviteUrl = "",re_id = "",leitaiUrl = "";
	private TextView textTitle;
	private PullToRefreshListView gameListView;
	private GameRecordAdapter gameAdapter;
	private View mHeaderView,mLoadOverView;
	private RelativeLayout leizhuTop;
	private ImageView closeArenaBtn;
	private ProgressBar loadingView;
	/**
	 * currentPage is the last page already loaded, and each request asks for currentPage + 1. It
	 * is reset to 0 for a fresh load, so 0 also marks "next reply replaces the list". maxPage and
	 * totalData come from the server's page info.
	 */
	private int totalData = 0, maxPage = 1,currentPage = 1;
	/**
	 * stime sent with every page request. It is created once for page 1 and then replaced by the
	 * server's stime, so later pages query the same snapshot.
	 */
	private String currentTime = "";
	private DisplayImageOptions options;
	private ArrayList<Games> gameToplist = new ArrayList<Games>();
	private Button doBtn,inviteBtn;
	private SystemDialog mDialog;
	/**
	 * Last Response handed to message 8. While it is null a failure shows the full failed layout
	 * and onStart shows the spinner; changeTimerText also reads play_other_url from it.
	 */
	private Response res = null;
	private Gson gson;
	private GsonBuilder builder = new GsonBuilder();
	private TimerTask mTimerTask;
	private Timer mTimer;
	private String gameEndTime,shareContentTip;
	private int baseIntegral;
	/**
	 * Set in onPause so failure callbacks that arrive after leaving the screen post no message;
	 * setClient clears it for each new request.
	 */
	private boolean isRunningTaskCanceled = false;
	  @SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		  @Override
		public void handleMessage(Message msg) {
			  // 9: list request failed
			  if (msg.what == 9) {
				  // The "load over" footer is removed first in both branches, so it is never added
				  // twice when message 8 adds it back.
				  gameListView.getRefreshableView().removeFooterView(mLoadOverView);
					if (res == null) 
						showFailedLayout();
					else{
						
						// With data already shown, a failed page only ends the pull animation and
						// keeps the current rows.
						gameListView.onRefreshComplete();
						gameAdapter.notifyDataSetChanged();
					}
				// 8: list page loaded
				}else if (msg.what == 8) {
					gameListView.getRefreshableView().removeFooterView(mLoadOverView);
					res = (Response) msg.obj;
					// currentPage 0 means this reply is page 1 of a fresh load. The list is
					// replaced by an empty one before the new rows are appended, and the header
					// and list become visible.
					if (res != null && currentPage == 0) {
						gameToplist = new ArrayList<Games>();
						gameAdapter.notifyDataSetChanged();
						leizhuTop.setVisibility(View.VISIBLE);
						showSuccessLayout();
						refreshPageList(res);
					} else if(res != null) // 底部刷新取到空或数据
						refreshPageList(res);
					gameListView.onRefreshComplete();
					gameAdapter.notifyDataSetChanged();
					// Pulling up is enabled, then limited to pull-down once the end is reached.
					// Example: totalData 45 with 20 per page and totalpage 3; after the third page
					// currentPage is 3 >= 3. The footer is only added when totalData is at least
					// 8.
					gameListView.setMode(PullToRefreshBase.Mode.BOTH);
					currentPage = currentPage + 1;
					if (currentPage >= maxPage
							|| gameToplist.size() >= totalData) {
						gameListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						if(totalData >= 8)
						gameListView.getRefreshableView().addFooterView(mLoadOverView);
					}
				// 257: countdown tick
				}else if(msg.what == 257){
					changeTimerText();
				// 53: arena closed
				}else if(msg.what == 53){
					// After a successful close, page 1 is reloaded so the header picks up the
					// arena's new state.
					currentPage = 0;
					setGameData(currentPage+1);
				// 54: closing the arena failed
				}else if(msg.what == 54){
					// Re-enables the close button that closeArena disabled.
					closeArenaBtn.setEnabled(true);
					closeFailedToast();
				}
		 }
	 };
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.game_one);
	    // Avatar options used by getCover: default avatar while loading, for an empty URI and on
	    // failure; memory and disk caching; corners rounded with radius 60.
	    options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_avatar)
		.showImageForEmptyUri(R.drawable.default_avatar)
		.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(60)).build();
	    initView();
	 }
	 public void thisFinish(View view) {
			finish();
		}
	 /**
	  * Disables the tapped view so the dialog cannot be opened twice. Choice 0 leads to the
	  * confirmation dialog, and cancelling re-enables closeArenaBtn.
	  */
	 public void closeArena(View view){
			view.setEnabled(false);
		Dialog dialog = MyCloseArenaDialog.showCloseArenaDialog(this, "", getResources().getStringArray(R.array.close_my_arena), null, new MyCloseArenaDialog.OnAlertSelectId(){
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					showCloseDialog();
					break;
				}
			}
			});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				closeArenaBtn.setEnabled(true);
				
			}
		});
		}
		
		@Override
		public void toOk() {
			// Logs the close event with the arena name before the finish request is sent.
			MobclickAgent.onEvent(getApplicationContext(), "EVT_TOUCH_CLOSE_LEITAI", topName);
			closeThisArena();
		}
		@Override
		public void toCancel() {
			closeArenaBtn.setEnabled(true);
			mDialog.dismiss();
		}
		private void showCloseDialog() {
			// Stores 3 in the shared static dialogType before building the dialog, with this
			// activity as the delegate that receives toOk and toCancel.
			Constants.dialogType = 3;
			mDialog = Constants.showNormalDialog(this, this);
			mDialog.show();
		}
	 /**
	  * Latest client created by setClient. closeThisArena reuses it, so a page load (done in every
	  * onResume) must come first; page callbacks compare against it to drop stale replies.
	  */
	 private AsyncHttpClient client;
		private void closeThisArena() {
			RequestParams params = new RequestParams();
			params.put("re_id",re_id);
			// Any success status posts 53 no matter what the body says; a failure posts 54 unless
			// the screen was paused.
			client.get(Constants.getConfig(this).getProperty("SERVER_URL")
				+ "/wydlz_game/leitai/finish.json", params, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onRetry(int retryNo) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						Log.i("close", new String(response));
						mHandler.sendMessage(mHandler.obtainMessage(53));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {

						if (! isRunningTaskCanceled) {
							mHandler.sendMessage(mHandler.obtainMessage(54));
						}
					}
		});
		}
	    
	 void initView(){
		 Intent intent = getIntent();
		 topName = intent.getStringExtra("topName");
		 topIcon = intent.getStringExtra("topIcon");
		 gameUrl = intent.getStringExtra("gameUrl");
		 leitaiUrl = intent.getStringExtra("leitaiUrl");
		 gameicon =intent.getStringExtra("gameIcon");
		 re_id = intent.getStringExtra("re_id");
		 
		 textTitle = (TextView) findViewById(R.id.game_one_title);
		 textTitle.setText(topName);
		 gameListView = (PullToRefreshListView) findViewById(R.id.game_one_list);
		 // Pulling stays disabled until the first page arrives; message 8 then sets the mode.
		 gameListView.setMode(PullToRefreshBase.Mode.DISABLED);
		 gameListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// Pull-down restarts from page 1, and pull-up asks for the page after the last
					// one loaded.
					currentPage = 0;
					setGameData(currentPage+1);
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					setGameData(currentPage + 1);
				}
		 });
		 closeArenaBtn = (ImageView)findViewById(R.id.game_one_close);
		 // The header is inflated without a parent and added before setAdapter; the owner block
		 // inside it stays hidden until message 8 shows it.
		 mHeaderView = LayoutInflater.from(this).inflate(R.layout.game_fight_header, null);
		 mLoadOverView = LayoutInflater.from(this).inflate(R.layout.load_over_footer, null);
		 gameListView.getRefreshableView().addHeaderView(mHeaderView);
		 gameAdapter = new GameRecordAdapter(this, this);
		 gameListView.setAdapter(gameAdapter);
		 leizhuTop = (RelativeLayout)mHeaderView
					.findViewById(R.id.game_myrecord_top);
		 leizhuTop.setVisibility(View.GONE);
		 loadingView = (ProgressBar) findViewById(R.id.game_one_loading);

		 doBtn = (Button)mHeaderView. findViewById(R.id.game_fight_doBtn);
		 doBtn.setOnClickListener(this);
		 inviteBtn = (Button)mHeaderView. findViewById(R.id.game_fight_inviteBtn);
		 inviteBtn.setOnClickListener(this);
		 
		 
		 mImageDownLoader = ImageDownLoader.getInstance(this);
		 ImageUtils.setUserIcon(mImageDownLoader, (ImageView) mHeaderView.findViewById(R.id.my_record_leizhu_icon), this, topIcon);
				
		 // Retry button on the failed layout: hides it, empties the list and reloads page 1.
		 findViewById(R.id.game_one_refresh).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						findViewById(R.id.game_one_request_failed).setVisibility(View.GONE);
						gameToplist.clear();
						currentPage = 0;
						setGameData(currentPage + 1);
					}
				});
		 }
	 private void setGameData(int page) {
		 // Stops the countdown first, because the header is rebuilt from the reply and isGameOver
		 // restarts the timer when needed.
		 stopTimer();
		 if (gameToplist.size() <= 0){
			  gameToplist = new ArrayList<Games>();
			  gameAdapter.notifyDataSetChanged();
			  }
		 setClient(leitaiUrl, page);
	 }
	private void setClient(String url, int page) {
		builder.excludeFieldsWithoutExposeAnnotation();
		gson = builder.create();
		isRunningTaskCanceled = false;
		// Each request gets a fresh client, captured in requestClient. If a newer request replaces
		// client before this reply arrives, the onSuccess check below drops the reply.
		client = Constants.getHttpClient(this);
		final AsyncHttpClient requestClient = client;
		RequestParams params = new RequestParams();
		// For page 1, stime is the current time in whole seconds, made by cutting the last three
		// digits off the millisecond string (e.g. "12345678" becomes "12345").
		if (page == 1) {
			long nowTime = System.currentTimeMillis();
			currentTime = "" + nowTime;
			currentTime = currentTime.substring(0, currentTime.length()-3);
		} 
		params.put("stime", currentTime);
		params.put("pagesize", "20");
		params.put("page", "" + page);
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// The spinner only appears while nothing has been loaded yet.
				if (res == null) {
					showProgress();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				if (requestClient != client)// 已有新的加载,丢弃旧的结果
					return;
				hiddenProgress();
				Log.i("resultList",new String(response));
				try {
					// Any parse error, including a null top-level bean, ends in the catch and
					// posts failure code 9.
					Type type = new TypeToken<ResponseBean>(){}.getType();
					ResponseBean responseBean = gson.fromJson(new String(response),type);
					Response topsResult = responseBean.response;
					
					if (topsResult != null) {
						PageInfo pageInfo = topsResult.player_result_page_info;
						if (pageInfo != null) {
							maxPage = pageInfo.totalpage;
							totalData = pageInfo.totaldata;
							// Paging totals and stime are only updated when the reply carries page
							// info.
							currentTime = pageInfo.stime;
						}
					}
					// topsResult may be null; message 8 then skips the list refresh but still
					// advances currentPage.
					mHandler.sendMessage(mHandler.obtainMessage(
							8, topsResult));
				} catch (Exception e) {
					mHandler.sendMessage(mHandler
							.obtainMessage(9));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				// The spinner is hidden even when the failure message is suppressed.
				hiddenProgress();
				if (! isRunningTaskCanceled) {
					mHandler.sendMessage(mHandler
						.obtainMessage(9));
				}
			}

			@Override
			public void onRetry(int retryNo) {
				
			}
		});
	}

	private void showProgress() {
		loadingView.setVisibility(View.VISIBLE);
	}

	private void hiddenProgress() {

		loadingView.setVisibility(View.GONE);
	}
	 private void closeFailedToast(){
			Toast.makeText(this, getString(R.string.stop_arena_failed), Toast.LENGTH_LONG).show();
		}
	 private void showFailedLayout() {
			findViewById(R.id.game_one_request_failed).setVisibility(View.VISIBLE);
			gameListView.setVisibility(View.GONE);
		}

	private void showSuccessLayout() {
		findViewById(R.id.game_one_request_failed).setVisibility(View.GONE);
		gameListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Counts the arena as running only when compareTwoDate gives a non-empty string and the state
	 * is not 0. In that case it shows the remaining time and starts the one-second timer;
	 * otherwise it shows 00:00:00 in black.
	 */
	private boolean isGameOver(Response response){
		boolean isOver = true;
		gameEndTime = response.getLeitai().getEnd_time();
		String isOverStr =  Constants.compareTwoDate(gameEndTime);
		TextView differ = (TextView)mHeaderView.findViewById(R.id.game_fight_leave_time);
		if(!TextUtils.isEmpty(isOverStr) && response.getLeitai().getState() != 0 ){
			differ.setText(" "+getString(R.string.game_leave)+isOverStr);
			setTimer();
			isOver  = false;
		}else{
			setColorNum(" "+getString(R.string.game_leave),"00:00:00",differ,Color.BLACK);
			isOver = true;
		}
		
		return isOver;
	}
	/**
	 * Runs on each tick. When the remaining-time string becomes empty, it switches to the
	 * play-other URL, shows 00:00:00 and stops the timer; changeButtonStatus runs last and sets
	 * the button's final tag and text.
	 */
	private void changeTimerText(){
		String isOverStr =  Constants.compareTwoDate(gameEndTime);
		TextView differ = (TextView)mHeaderView.findViewById(R.id.game_fight_leave_time);
		boolean isOver = TextUtils.isEmpty(isOverStr);
		if(isOver){
			doBtn.setTag("secondBailei");
			doBtn.setText(getString(R.string.continue_bailei));
			setColorNum(" "+getString(R.string.game_leave),"00:00:00",differ,Color.BLACK);
			gameUrl = res.getLeitai().getPlay_other_url();
			stopTimer();
		}else{
			 differ.setText(" "+getString(R.string.game_leave)+isOverStr);
		}
		changeButtonStatus(isOver);
	
	}
	private void loadPageList(Response result) {
			// Appends this page's players to gameToplist; rows from earlier pages stay, which
			// makes the list grow page by page.
			Games[] topsPlayer = result.getPlayer_result();
			int playerLength = topsPlayer == null ? 0 : topsPlayer.length;
			if (topsPlayer != null && playerLength > 0) {
				doBtn.setBackgroundResource(R.drawable.selector_baolei_corner_button);
				for (int n = 0; n < playerLength; n++)
					gameToplist.add(topsPlayer[n]);
			} else{
			}
		}

	private void refreshPageList(Response result) {
		// Stores the server's invite tip, when present, for openShareDialog. The header is rebuilt
		// before the rows are appended.
		if(result.attachment != null)
		shareContentTip = result.attachment.getInvite_tips();
		showGameTopsResult(result);
		loadPageList(result);
	}
	
	 private void showGameTopsResult(Response result) {
			topIcon = result.getLeizhu().getAvatar();
			Games[] topsPlayer = result.getPlayer_result();
			doBtn.setText(getString(R.string.continue_fight));
			((TextView)mHeaderView.findViewById(R.id.my_record_leizhu_nick)).setText(result.getLeizhu().getNick());
			String scoreString = result.getLeitai().getLeizhu_score() + "";
			// Drops a trailing ".0" from the numeric score, so 120.0 shows as "120".
			if(scoreString.endsWith(".0")){
				scoreString = scoreString.replace(".0", "");
			}
			setRedGameName(getString(R.string.leizhu_score), scoreString, result.getLeitai().getApp_unit(), (TextView) mHeaderView.findViewById(R.id.my_record_leizhu_score));
			baseIntegral = result.getLeitai().getIntegral_base();
			((TextView)mHeaderView.findViewById(R.id.game_fight_base)).setText(" 悬赏："+baseIntegral+"豆");
			
			if (topsPlayer != null) {
				((TextView) mHeaderView.findViewById(R.id.game_record_list_no))
						.setText("挑战排行榜"+"\t"+totalData+"人");
			}
			//判断比赛是否结束
			boolean isOver = isGameOver(result);
			if(isOver){
				setColorNum(" "+getString(R.string.game_leave),"00:00:00",(TextView)mHeaderView.findViewById(R.id.game_fight_leave_time),Color.BLACK);
			}
			int getIntegral = result.getLeitai().getIntegral_get();
			inviteUrl = result.getLeitai().getInvite_url();
			// Non-negative rewards get a plus sign: 5 gives "+5" and 0 gives "+0", while -3 stays
			// "-3".
			setRedGameName(getString(R.string.integral_get_str),getIntegral >= 0 ? "+"+getIntegral : ""+getIntegral, "豆", (TextView) mHeaderView.findViewById(R.id.my_record_leidou));
			doBtn.setBackgroundResource(R.drawable.selector_baolei_corner_button);
			// A running arena plays through play_url; a finished one uses play_other_url.
			if(!isOver)
			gameUrl = result.getLeitai().getPlay_url();
			else
			gameUrl = result.getLeitai().getPlay_other_url();
			
			changeButtonStatus(isOver);
	 }
	 
	 /**
	  * Sets the header for running or finished. Running shows the close and invite buttons and
	  * tags doBtn "baolei"; finished hides both and tags it "continue".
	  */
	 private void changeButtonStatus(boolean isOver){
		 if(!isOver){
				closeArenaBtn.setVisibility(View.VISIBLE);
				doBtn.setTag("baolei");
				((TextView)mHeaderView.findViewById(R.id.my_record_leizhu_leave)).setText(getString(R.string.bailei_to_refresh_score));
				doBtn.setText(getString(R.string.baolei_string));
				inviteBtn.setVisibility(View.VISIBLE);

			}else{
				closeArenaBtn.setVisibility(View.GONE);
				doBtn.setTag("continue");
				((TextView)mHeaderView.findViewById(R.id.my_record_leizhu_leave)).setText(getString(R.string.game_over_to_bailei));
				doBtn.setText(getString(R.string.continue_bailei));
				inviteBtn.setVisibility(View.GONE);
			}
	 }

	void setColorNum(String sayString, String colorStr,
			TextView view, int color) {
		SpannableStringBuilder style = new SpannableStringBuilder(sayString + colorStr);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(color);
		// The span runs from the end of sayString to the full combined length, so only colorStr is
		// colored.
		style.setSpan(redSpan, sayString.length(),
				(colorStr + sayString).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(style);
	}
	private void setRedGameName(String preStr,String colorStr,String endStr,TextView view){
		
		SpannableStringBuilder style = new SpannableStringBuilder(preStr + colorStr+endStr);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#FF9000"));
		// Only colorStr is colored orange (#FF9000). For example, prefix "Score:" and "120" give a
		// span over characters 6 to 9, leaving endStr plain.
		style.setSpan(redSpan, preStr.length(),
				(preStr + colorStr).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(style);
	}
	private void setTimer(){
		// A cancelled java.util.Timer or TimerTask cannot be scheduled again, so both are stopped
		// and nulled first, then created fresh. The first tick fires at once, then every 1000 ms.
		stopTimer();
		if (mTimerTask == null){
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(257);
				}
			};
		}
		if (mTimer == null)
			mTimer = new Timer();
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	public void stopTimer() {
		// Both references are only cleared when a task exists; with no task this does nothing.
		if (mTimerTask != null) {
			mTimerTask.cancel();
			if (mTimer != null){
				 mTimer.cancel();
			}

			mTimerTask = null;
			mTimer = null;
		}
	}
	private ImageDownLoader mImageDownLoader;
	@Override
	public int getCount() {
		return gameToplist.size(); 
	}
	@Override
	public void getCover(ImageView icon, int position) {
		 // Loads the row's avatar with the rounded, cached options set in onCreate.
		 String gameIconUrl  = gameToplist.get(position).avatar;
		 ImageLoader.getInstance().displayImage(gameIconUrl, icon, options,  
			     new AnimateFirstDisplayListener());
	}
	   
	private void openShareDialog() {
		// Resets the shared share-result flag to -1 before opening the share screen.
		Constants.isShareSuccess = -1;
		Intent i = new Intent(this, ShareActivity.class);
		Bundle bundle = new Bundle();
		bundle.putCharSequence("shareUrl", inviteUrl);
		bundle.putCharSequence("shareTitle", topName);
		// Uses the server's invite tip when it is non-empty; otherwise the text is built from the
		// reward amount by setShareContent.
		bundle.putCharSequence("shareContent", TextUtils.isEmpty(shareContentTip) ? setShareContent() : shareContentTip);
		bundle.putCharSequence("shareIconUrl", gameicon);
		i.putExtras(bundle);
		startActivity(i);
	}

	private String setShareContent(){
		return getString(R.string.app_my_append)+baseIntegral+getString(R.string.share_content_arena);
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(PAGE_NAME);
		MobclickAgent.onPause(this);
		// Marks running requests as cancelled so their failure callbacks post nothing; success
		// callbacks are not gated by this flag.
		if (client != null) {
			isRunningTaskCanceled = true;
		}
		stopTimer();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		stopTimer();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(PAGE_NAME);
		MobclickAgent.onResume(this);
		// Clears the double-tap guard, so the play button works again after returning from the
		// game page; every resume reloads page 1.
		isChecked = false;
		currentPage = 0;
		setGameData(currentPage + 1);
		super.onResume();
	}

	@Override
	public void render(TextView playNo, ImageView icon, TextView user,
			TextView winLose, TextView doudou, int position) {
		String playerName = gameToplist.get(position).nick + " ";
		user.setText(playerName);
		winLose.setText(gameToplist.get(position).win + "胜"
				+ gameToplist.get(position).lose + "败");
		int integral = gameToplist.get(position).getAllingetral();
		// Positive rewards show in orange with a plus, e.g. "+12". Zero or negative ones show in
		// grey without a plus, e.g. "0" or "-4".
		if(integral <=0)
		doudou.setTextColor(Color.GRAY);
		else
		doudou.setTextColor(Color.parseColor("#FF9000"));
		doudou.setText("\t" + (integral > 0 ? "+"+integral : integral));
	
		playNo.setText(""+(position+1));
		// Ranks 1 to 3 (positions 0 to 2) get the highlighted background and white text; later
		// ranks are grey on a clear background.
		if(position >= 3){
			playNo.setTextColor(Color.GRAY);
			playNo.setBackgroundColor(Color.TRANSPARENT);
		}else{
			playNo.setBackgroundResource(R.drawable.selector_baolei_corner_button);
			playNo.setTextColor(Color.WHITE);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back closes the activity through thisFinish, which ignores its view argument.
			thisFinish(null);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Blocks a second tap on the play button from opening the game page twice; onResume clears it.
	 */
	private boolean isChecked = false;
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.game_fight_doBtn ){
			if(isChecked)return;
			isChecked = true;
			// Any tag other than "undefined", including a null tag, logs the event and opens the
			// game page with the current gameUrl.
			if(!"undefined".equals(v.getTag())){
				MobclickAgent.onEvent(this, "EVT_TOUCH_BAOLEI", topName);
				Intent tintent = new Intent(this, GameWebActivity.class);
				tintent.putExtra("gameName", topName);
				tintent.putExtra("gameUrl", gameUrl);
				tintent.putExtra("gameIcon",gameicon);
				startActivity(tintent);
			}
		}else if(v.getId() == R.id.game_fight_inviteBtn){
			openShareDialog();
		}
	}


}
