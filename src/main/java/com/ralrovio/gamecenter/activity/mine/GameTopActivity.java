/*
 * Shows one arena's detail screen: a header with the arena owner's data, a countdown and action
 * buttons, above a paged leaderboard. Each load goes onResume, pull or retry → setGameData →
 * setClient, whose HTTP callback parses the JSON and posts message 8 or 9 to mHandler. On the UI
 * thread, refreshPageList then fills the header and appends players to gameToplist, which the
 * adapter reads through getCount, getCover and render. Page counters, the server time stamp and
 * the shared response live in fields, so only one load should run at a time. A Timer posts message
 * 257 each second to drive the countdown. Closing an arena returns results as messages 53 and 54.
 */
package com.ralrovio.gamecenter.activity.mine;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovio.gamecenter.BaseActivity;
import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.activity.more.ShareActivity;
import com.ralrovio.gamecenter.activity.room.GameWebActivity;
import com.ralrovio.gamecenter.adapter.GameRecordAdapter;
import com.ralrovio.gamecenter.bean.Games;
import com.ralrovio.gamecenter.bean.PageInfo;
import com.ralrovio.gamecenter.bean.Player;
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
 * Acts as the record adapter's data delegate, as the click listener for the two header buttons,
 * and as the confirm and cancel target of the close-arena system dialog.
 */
public class GameTopActivity extends BaseActivity implements GameRecordAdapter.MyRecordAdapterDelegate,
		View.OnClickListener, SystemDialog.MySystemDialogDelegate3 {
	private PullToRefreshListView gameListView;
	private String topUrl = "";
	private String topName = "";
	private String topIcon = "";
	private String appGameIcon = "";
	private String re_id = "";
	private int fromRoom = 0;
	private int whichTab = 0;
	private AsyncHttpClient client;
	private GameRecordAdapter gameAdapter;
	private Button doBtn;
	private Button inviteBtn;
	private TextView textTitle;
	private String fightUrl = "";
	private String inviteUrl = "";
	private String playOtherUrl = "";
	private ImageDownLoader mImageDownLoader;
	private View mHeaderView;
	private ImageView closeArenaBtn;
	private View mLoadOverView;
	private String leizhuNick = "";
	private int baseIntegral = 0;
	private int getIntegral = 0;
	private TopHandleDialog mGameOverDialog;
	private int myTurn = 0;
	private int myWin = 0;
	private int myLose = 0;
	private String winRate = "";
	private String player_description = "";
	private String player_honor = "";
	private ProgressBar loadingView;
	private static final String PAGE_NAME = "/android/LeitaiDetail";// 友盟统计页面路径
	private boolean isChecked = false;
	/**
	 * Total player count and page count from the server's page info; they decide when pulling up
	 * for more pages is turned off.
	 */
	private int totalData = 0;
	private int maxPage = 1;
	/**
	 * Number of pages loaded so far: 0 means reload from the start, and each successful response
	 * adds one, so the next pull-up asks for currentPage + 1.
	 */
	private int currentPage = 1;
	/**
	 * Server time stamp sent as "stime" with each page; it is set from the clock for page 1 and
	 * then replaced by the value the server returns.
	 */
	private String currentTime = "";
	/**
	 * Players from every page loaded so far, in order; the adapter reads rows from it by position.
	 */
	private ArrayList<Games> gameToplist = new ArrayList<Games>();
	/**
	 * Last parsed response; null means nothing has loaded, so a failure shows the error layout
	 * instead of keeping old rows.
	 */
	private Response res = null;
	private GsonBuilder builder = new GsonBuilder();
	/**
	 * Set in onPause so a request that fails after the screen is left does not show the failure
	 * layout; it does not stop a success from being handled.
	 */
	private boolean isRunningTaskCanceled = false;
	private Gson gson;
	private TimerTask mTimerTask;
	private String gameEndTime;
	private String shareContentTip;
	private RelativeLayout leizhuTop;
	private DisplayImageOptions options;
	private SystemDialog mDialog;
	/**
	 * Runs on the main thread so HTTP callbacks and the Timer thread can hand UI work over by
	 * message code.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			// Load failed: a first load that has no data swaps in the retry layout, while a later
			// one just ends the pull animation and keeps the rows.
			if (msg.what == 9) {
				gameListView.getRefreshableView().removeFooterView(mLoadOverView);
				if (res == null) {
					showFailedLayout();
				} else {
					gameListView.onRefreshComplete();
					gameAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == 8) {
				// Removing the "no more" footer first keeps it from being added twice when the
				// last page is reached again.
				gameListView.getRefreshableView().removeFooterView(mLoadOverView);
				res = (Response) msg.obj;
				// With currentPage 0 this is a full reload, so the list is replaced before this
				// page's players are appended.
				if (res != null && currentPage == 0) {
					gameToplist = new ArrayList<Games>();
					gameAdapter.notifyDataSetChanged();
					leizhuTop.setVisibility(View.VISIBLE);
					showSuccessLayout();
					refreshPageList(res);
				} else if (res != null) {
					refreshPageList(res);
				}
				gameListView.onRefreshComplete();
				gameAdapter.notifyDataSetChanged();
				gameListView.setMode(PullToRefreshBase.Mode.BOTH);
				// Paging example: with maxPage 3, three successful loads take currentPage to 3,
				// and pulling up is then turned off. The footer is shown only when there are at
				// least 8 players in total.
				currentPage++;
				if (currentPage >= maxPage || gameToplist.size() >= totalData) {
					gameListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					if (totalData >= 8) {
						gameListView.getRefreshableView().addFooterView(mLoadOverView);
					}
				}
			} else if (msg.what == 257) {
				changeTimerText();
			} else if (msg.what == 53) {
				closeArenaBtn.setVisibility(View.GONE);
				currentPage = 0;
				setGameData(currentPage + 1);
			} else if (msg.what == 54) {
				closeArenaBtn.setEnabled(true);
				closeFailedToast();
			}
		};
	};
	private Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_one);
		// Avatar display options used for leaderboard rows: the default avatar on load, empty URL
		// or failure, cached in memory and on disk, drawn with rounded corners.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(60)).build();
		Constants.isPlayGameToRefresh = -1;
		initView(getIntent());
		Constants.ActivityMode = 1;
	}

	/**
	 * Disables the close button at once so it can't be pressed twice. Each way out of the dialog
	 * (cancel, a choice other than the first, the confirm dialog's cancel, or a failed request)
	 * enables it again.
	 */
	public void closeArena(View v) {
		v.setEnabled(false);
		Dialog mCloseArenaDialog = MyCloseArenaDialog.showCloseArenaDialog(GameTopActivity.this, "",
				this.getResources().getStringArray(R.array.close_my_arena), null,
				new MyCloseArenaDialog.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							// The first option opens a second, confirming system dialog; its
							// buttons come back through toOk and toCancel.
							showCloseDialog();
							break;
						default:
							closeArenaBtn.setEnabled(true);
							break;
						}
					}
				});
		mCloseArenaDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				closeArenaBtn.setEnabled(true);
			}
		});
	}

	@Override
	public void toOk() {
		MobclickAgent.onEvent(getApplicationContext(), "EVT_TOUCH_CLOSE_LEITAI", topName);
		closeThisArena();
	}

	@Override
	public void toCancel() {
		closeArenaBtn.setEnabled(true);
		mDialog.dismiss();
	}

	private void showCloseDialog() {
		// Set before the dialog is built, so Constants.showNormalDialog can choose which dialog to
		// show.
		Constants.dialogType = 3;
		mDialog = Constants.showNormalDialog(this, this);
		mDialog.show();
	}

	/**
	 * Sends re_id to the finish endpoint with the last created client, which must already exist,
	 * so a load has to have run first. The result comes back as message 53 or 54.
	 */
	private void closeThisArena() {
		RequestParams params = new RequestParams();
		params.put("re_id", re_id);
		client.get(Constants.getConfig(this).getProperty("SERVER_URL") + "/wydlz_game/leitai/finish.json", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						showProgress();
					}

					@Override
					public void onRetry(int retryNo) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] header, byte[] content) {
						hiddenProgress();
						Log.i("close", new String(content));
						mHandler.sendMessage(mHandler.obtainMessage(53));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
						hiddenProgress();
						if (!isRunningTaskCanceled) {
							mHandler.sendMessage(mHandler.obtainMessage(54));
						}
					}

				});
	}

	public void thisFinish(View v) {
		finish();
	}

	public void returnGameToKeepWin(View v) {
		// Acts only on views tagged "keepWin". It opens the game page at fightUrl and passes
		// flagInt 200.
		if ("keepWin".equals(v.getTag())) {
			MobclickAgent.onEvent(this, "EVT_TOUCH_BAOLEI", topName);
			Intent lzIntent = new Intent(this, GameWebActivity.class);
			lzIntent.putExtra("gameName", topName);
			lzIntent.putExtra("gameUrl", fightUrl);
			lzIntent.putExtra("gameIcon", appGameIcon);
			lzIntent.putExtra("flagInt", 200);
			startActivity(lzIntent);
		}
	}

	/**
	 * Colours only the second string: the span runs from the end of str1 to the end of the text.
	 * For example, " label" + "12豆" colours just "12豆".
	 */
	private void setColorNum(String str1, String str2, TextView num, int nColor) {
		SpannableStringBuilder builder = new SpannableStringBuilder(str1 + str2);

		ForegroundColorSpan blue = new ForegroundColorSpan(nColor);

		builder.setSpan(blue, str1.length(), (str2 + str1).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		num.setText(builder);
	}

	/**
	 * Reads the arena's identity from the intent, and wires the list, header, buttons and retry
	 * view. topIcon and appGameIcon both start from the "topIcon" extra, and refreshLeitai later
	 * replaces topIcon with the owner's avatar.
	 */
	private void initView(Intent intent) {
		topUrl = intent.getStringExtra("topUrl");
		appGameIcon = intent.getStringExtra("topIcon");
		topName = intent.getStringExtra("topName");
		topIcon = intent.getStringExtra("topIcon");
		re_id = intent.getStringExtra("re_id");
		textTitle = (TextView) findViewById(R.id.game_one_title);
		whichTab = intent.getIntExtra("whichTab", 0);
		fromRoom = intent.getIntExtra("fromRoom", 0);
		textTitle.setText(topName);
		gameListView = (PullToRefreshListView) findViewById(R.id.game_one_list);
		// Pulling stays disabled until the first page arrives; message 8 then turns it on.
		gameListView.setMode(PullToRefreshBase.Mode.DISABLED);
		gameListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads from page 1. Pull-up asks for the page after the ones already
				// loaded.
				currentPage = 0;
				setGameData(currentPage + 1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				setGameData(currentPage + 1);
			}
		});
		closeArenaBtn = (ImageView) findViewById(R.id.game_one_close);
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.game_top_header, null);
		mLoadOverView = LayoutInflater.from(this).inflate(R.layout.load_over_footer, null);
		gameListView.getRefreshableView().addHeaderView(mHeaderView);
		gameAdapter = new GameRecordAdapter(GameTopActivity.this, this);
		gameListView.setAdapter(gameAdapter);
		leizhuTop = (RelativeLayout) mHeaderView.findViewById(R.id.game_myrecord_top);
		leizhuTop.setVisibility(View.GONE);
		loadingView = (ProgressBar) findViewById(R.id.game_one_loading);
		doBtn = (Button) mHeaderView.findViewById(R.id.game_top_doBtn);
		inviteBtn = (Button) mHeaderView.findViewById(R.id.game_top_inviteBtn);
		doBtn.setOnClickListener(this);
		inviteBtn.setOnClickListener(this);
		mImageDownLoader = ImageDownLoader.getInstance(this);
		// The retry button on the failure layout hides that layout, clears the players and loads
		// page 1 again.
		findViewById(R.id.game_one_refresh).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				findViewById(R.id.game_one_request_failed).setVisibility(View.GONE);
				gameToplist.clear();
				currentPage = 0;
				setGameData(currentPage + 1);
			}
		});
	}

	/**
	 * The parameter shadows the field: it is the page number to request. The countdown is stopped
	 * during a load, and isGameOver starts it again once data arrives. ".json" is added if
	 * missing, so "x/top" becomes "x/top.json".
	 */
	private void setGameData(int currentPage) {
		stopTimer();
		if (gameToplist.size() <= 0) {
			gameToplist = new ArrayList<Games>();
			gameAdapter.notifyDataSetChanged();
		}
		setClient(topUrl.endsWith(".json") ? topUrl : topUrl + ".json", currentPage);
	}

	private void setClient(String baseUrl, final int page) {
		// Gson is rebuilt on each request so that only fields marked with @Expose are mapped from
		// the JSON.
		builder.excludeFieldsWithoutExposeAnnotation();
		gson = builder.create();
		isRunningTaskCanceled = false;
		client = Constants.getHttpClient(this);
		// Keeps the client this request was sent with, so its callback can tell whether the field
		// has been replaced since.
		final AsyncHttpClient requestClient = client;
		RequestParams params = new RequestParams();
		if (page == 1) {
			long now = System.currentTimeMillis();
			currentTime = "" + now;
			// milliseconds to seconds
			currentTime = currentTime.substring(0, currentTime.length() - 3);
		}
		params.put("stime", currentTime);
		// Pages hold 20 players each.
		params.put("pagesize", "20");
		params.put("page", "" + page);
		client.get(baseUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// The spinner is shown only on a first load. Later loads keep the list visible and
				// rely on the pull animation.
				if (res == null) {
					showProgress();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				if (requestClient != client) // 已有新的加载,丢弃旧的结果
					return;
				hiddenProgress();
				Response topsResult = null;
				String content = new String(response);
				Log.i("resultList", content);
				try {
					Type type = new TypeToken<ResponseBean>() {

					}.getType();
					// Any parse error, including a null body or missing field that throws, is
					// caught and reported as message 9. A null inner response still goes out as
					// message 8 with a null object.
					ResponseBean responseBean = gson.fromJson(content, type);
					topsResult = responseBean.response;
					if (topsResult != null) {
						PageInfo pageInfo = topsResult.player_result_page_info;
						if (pageInfo != null) {
							// The paging limits and server time stamp are updated here on the
							// network callback, before the handler runs.
							maxPage = pageInfo.totalpage;
							totalData = pageInfo.totaldata;
							currentTime = pageInfo.stime;
						}
					}
					mHandler.sendMessage(mHandler.obtainMessage(8, topsResult));
				} catch (Exception e) {
					mHandler.sendMessage(mHandler.obtainMessage(9));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				hiddenProgress();
				// A failure after onPause is ignored, so no error layout is shown behind a screen
				// the user has left.
				if (!isRunningTaskCanceled) {
					mHandler.sendMessage(mHandler.obtainMessage(9));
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

	protected void setTencentUser() {
	}

	private void closeFailedToast() {
		Toast.makeText(GameTopActivity.this, getString(R.string.stop_arena_failed), Toast.LENGTH_LONG).show();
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
	 * Colours only the middle part orange, leaving des and unit plain; for example "Score: " +
	 * "12" + "pts" colours just "12".
	 */
	private void setRedGameName(String des, String num, String unit, TextView text) {
		SpannableStringBuilder gameNumBuilde = new SpannableStringBuilder(des + num + unit);
		ForegroundColorSpan redGameNum = new ForegroundColorSpan(Color.parseColor("#FF9000"));
		gameNumBuilde.setSpan(redGameNum, des.length(), (des + num).length(),
				SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setText(gameNumBuilde);
	}

	/**
	 * Decides whether the arena is still running. A non-empty time left together with state 1
	 * starts the countdown; any other case writes a zero countdown and builds the result card. The
	 * card reads fields set earlier by refreshLeitai and loadPageList.
	 */
	private void isGameOver(Response topsResult) {
		gameEndTime = topsResult.getLeitai().getEnd_time();
		String isOver = Constants.compareTwoDate(gameEndTime);
		if (!TextUtils.isEmpty(isOver) && topsResult.getLeitai().getState() == 1) {
			if (topsResult.getPlayer() != null) {
				// On tab 1, a player who has used every allowed challenge gets a grey button
				// tagged "undefined", which onClick ignores.
				if (whichTab == 1 && topsResult.getLeitai().getChallenge_nums() == topsResult.getPlayer().getTotalchallenge()) {
					doBtn.setTag("undefined");
					doBtn.setText(getString(R.string.continue_fight));
					doBtn.setBackgroundResource(R.drawable.enabled_baolei_gray);
					doBtn.setTextColor(Color.WHITE);
				}
			}
			setTimer();
		} else {
			setColorNum(" " + getString(R.string.game_leave), "00:00:00",
					(TextView) mHeaderView.findViewById(R.id.game_info_differ), Color.BLACK);
			if (whichTab == 0) {
				doBtn.setText(getString(R.string.continue_bailei));
				doBtn.setTag("secondBailei");
				inviteBtn.setVisibility(View.GONE);
				doBtn.setBackgroundResource(R.drawable.selector_baolei_corner_button);
				myWin = topsResult.getLeitai().getWin_user();
				myLose = topsResult.getLeitai().getLose_user();
				player_description = topsResult.getLeitai().getGrade_description();
				player_honor = topsResult.getLeitai().getLeizhu_honor();
				double leizhuScore = topsResult.getLeitai().getLeizhu_score();
				double best_score = topsResult.getGame().getMax_score();
				// Example: a score of 45 against a best of 60 gives (int)(0.75 * 100) = 75, so
				// "75%". Any score at or above the best is shown as 100%.
				if (leizhuScore >= best_score) {
					winRate = "100%";
				} else {
					winRate = (int) ((topsResult.getLeitai().getLeizhu_score() / topsResult.getGame().getMax_score()) * 100)
							+ "%";
				}
			} else if (whichTab == 1) {
				mHeaderView.findViewById(R.id.game_info_button).setVisibility(View.GONE);
				if (topsResult.getPlayer() != null) {
					player_honor = topsResult.getPlayer().getPlayer_honor();
					winRate = (int) ((topsResult.getPlayer().getMax_score() / topsResult.getGame().getMax_score()) * 100)
							+ "%";
				}
			}
			// When the arena has ended, the end-of-arena invite text and URL replace the running
			// ones set earlier in this pass.
			if(topsResult.attachment!=null){
				shareContentTip = topsResult.attachment.getInvite_end_tips();
				inviteUrl = topsResult.attachment.getInvite_end_url();
			}
			// The result card is built once per activity and not at all when opened with fromRoom
			// 1. Cancelable is false, so only its own buttons close it.
			if (fromRoom != 1 && mGameOverDialog == null) {
				mGameOverDialog = new TopHandleDialog(GameTopActivity.this, R.style.MMTheme_DataSheet);
				mGameOverDialog.setCancelable(false);
				if (!mGameOverDialog.isShowing()) {
					mGameOverDialog.show();
				}
			}
		}
	}

	/**
	 * A cancelled TimerTask or Timer can't be scheduled again, so both are cleared and built
	 * fresh. The task posts to the handler because views may only change on the main thread.
	 */
	private void setTimer() {
		stopTimer();
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {

				@Override
				public void run() {
					mHandler.sendEmptyMessage(257);
				}
			};
		}
		if (mTimer == null) {
			mTimer = new Timer();
		}
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	/**
	 * Runs each second. Once the time left comes back empty, it switches the button to a new
	 * challenge, hides invite, shows zeros and stops the timer.
	 */
	private void changeTimerText() {
		String time = Constants.compareTwoDate(gameEndTime);
		TextView differ = (TextView) mHeaderView.findViewById(R.id.game_info_differ);
		if (TextUtils.isEmpty(time)) {
			doBtn.setTag("secondBailei");
			doBtn.setText(getString(R.string.continue_bailei));
			setColorNum(" " + getString(R.string.game_leave), "00:00:00", differ, Color.BLACK);
			inviteBtn.setVisibility(View.GONE);
			stopTimer();
		} else {
			inviteBtn.setVisibility(View.VISIBLE);
			setColorNum(" " + getString(R.string.game_leave), time, differ, Color.BLACK);
		}
	}

	/**
	 * Fills the owner's part of the header and keeps the play, invite and other-game URLs that the
	 * buttons use later. Tab 0 shows points gained and the close button; other tabs show points
	 * left and challenges remaining.
	 */
	private void refreshLeitai(Response topsResult) {
		topIcon = topsResult.getLeizhu().getAvatar();
		leizhuNick = topsResult.getLeizhu().getNick();
		ImageUtils.setUserIcon(mImageDownLoader, (ImageView) mHeaderView.findViewById(R.id.my_record_leizhu_icon),
				GameTopActivity.this, topIcon);
		fightUrl = topsResult.getLeitai().getPlay_url();
		inviteUrl = topsResult.getLeitai().getInvite_url();
		playOtherUrl = topsResult.getLeitai().getPlay_other_url();
		baseIntegral = topsResult.getLeitai().getIntegral_base();
		setColorNum(" 悬赏：", baseIntegral + "豆", (TextView) mHeaderView.findViewById(R.id.game_top_base), Color.BLACK);
		((TextView) mHeaderView.findViewById(R.id.my_top_leizhu_nick)).setText(topsResult.getLeizhu().getNick());
		String leiScore = topsResult.getLeitai().getLeizhu_score() + "";
		// A whole score prints as "12.0" when built from a double, so the trailing ".0" is removed
		// to show "12".
		if (leiScore.endsWith(".0")) {
			leiScore = leiScore.replace(".0", "");
		}
		setRedGameName(getString(R.string.leizhu_score), leiScore, topsResult.getLeitai().getApp_unit(),
				(TextView) mHeaderView.findViewById(R.id.my_top_leizhu_score));
		TextView getIntegalTextView = (TextView) mHeaderView.findViewById(R.id.my_record_leidou_get);
		if (whichTab == 0) {
			int integral = topsResult.getLeitai().getIntegral_get();
			getIntegral = integral;
			// Positive and zero gains get a "+" sign, so 5 becomes "+5", 0 becomes "+0", and -3
			// stays "-3".
			setRedGameName(getString(R.string.integral_get_str), integral >= 0 ? "+" + integral : "" + integral, "豆",
					getIntegalTextView);
		} else {
			setRedGameName(getString(R.string.integral_left_str), topsResult.getLeitai().getIntegral() + "", "豆",
					getIntegalTextView);
		}
		int arenaState = topsResult.getLeitai().getState();
		TextView tips = (TextView) mHeaderView.findViewById(R.id.my_info_text_tips);
		if (arenaState == 1) {
			if (whichTab == 0) {
				closeArenaBtn.setVisibility(View.VISIBLE);
				tips.setText(getString(R.string.invite_to_get_str));
				doBtn.setText(getString(R.string.baolei_string));
			} else {
				closeArenaBtn.setVisibility(View.GONE);
				doBtn.setText(getString(R.string.continue_fight));
				// On this tab the challenge button opens the invite URL, not the play URL.
				fightUrl = topsResult.getLeitai().getInvite_url();
				long uid = Constants.getUidData(getApplicationContext());
				// A uid of 0 or a missing player gets the same text as exactly ten challenges
				// left.
				if (uid == 0L || (topsResult == null || topsResult.getLeitai() == null || topsResult.getPlayer() == null)) {
					tips.setText(getString(R.string.has_10_times));
					doBtn.setText(getString(R.string.my_want_fight));
				} else {
					int fightNum = topsResult.getLeitai().getChallenge_nums();
					// Challenges left = allowed minus used; for example 10 allowed and 3 used
					// leaves 7, which goes into the text.
					int time = fightNum - topsResult.getPlayer().getTotalchallenge();
					if (time <= 0) {
						tips.setText(getString(R.string.no_more_time_str));
					} else if (time == 10) {
						tips.setText(getString(R.string.has_10_times));
						doBtn.setText(getString(R.string.my_want_fight));
					} else {
						tips.setText(getString(R.string.has_time_to_fight_str) + time + getString(R.string.go_to_win_str));
					}
				}
			}
		} else {
			// Each non-running state gets its own grey tip, and tab 1 also hides the action
			// buttons.
			tips.setTextColor(Color.GRAY);
			if (arenaState == -1) {
				tips.setText(getString(R.string.time_over_str));
			} else if (arenaState == -2) {
				tips.setText(getString(R.string.dou_over_str));
			} else {
				tips.setText(getString(R.string.leitai_over_str));
			}
			if (whichTab == 1) {
				mHeaderView.findViewById(R.id.game_info_button).setVisibility(View.GONE);
			}
		}
		Games[] pArr = topsResult.getPlayer_result();
		if (pArr != null) {
			((TextView) mHeaderView.findViewById(R.id.game_top_list_no)).setText(getString(R.string.paihang_bang_str)
					+ totalData + "人");
			if (pArr.length > 0 && whichTab != 0) {
				if (whichTab == 1) {
					mHeaderView.findViewById(R.id.game_top_myitem).setVisibility(View.VISIBLE);
				}
			} else {
				mHeaderView.findViewById(R.id.game_top_myitem).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Appends this page's players, and fills the header row for the current user when the response
	 * gives them a rank other than 0. Values set here (wins, losses, points, rank) feed the result
	 * card.
	 */
	private void loadPageList(Response topsResult) {
		Games[] pArr = topsResult.getPlayer_result();
		int len = pArr == null ? 0 : pArr.length;
		if (pArr != null && len > 0) {
			doBtn.setBackgroundResource(R.drawable.selector_baolei_corner_button);
			Games p = null;
			boolean isMeShow = false;
			Player mPlay = topsResult.getPlayer();
			if (mPlay != null) {
				int pPayPm = mPlay.getChallenge_pm();
				if (pPayPm != 0) {
					isMeShow = true;
					TextView playNo = (TextView) mHeaderView.findViewById(R.id.my_fight_no);
					int value = mPlay.getChallenge_pm();
					playNo.setText(value + "");
					// Ranks 1 to 3 get a highlighted badge; for example rank 2 is white on the
					// badge and rank 5 is grey text.
					if (value > 3) {
						playNo.setTextColor(Color.GRAY);
						playNo.setBackgroundColor(Color.TRANSPARENT);
					} else {
						playNo.setBackgroundResource(R.drawable.selector_baolei_corner_button);
						playNo.setTextColor(Color.WHITE);
					}
					TextView nickView = (TextView) mHeaderView.findViewById(R.id.my_fight_nick);
					nickView.setText(mPlay.getNick());
					((TextView) mHeaderView.findViewById(R.id.my_fight_sence)).setText(mPlay.getWin() + "胜"
							+ mPlay.getLose() + "败");
					int integral = mPlay.getAllingetral();
					getIntegral = integral;
					myWin = mPlay.getWin();
					myLose = mPlay.getLose();
					myTurn = value;
					((TextView) mHeaderView.findViewById(R.id.my_fight_leidou)).setText("\t"
							+ (integral > 0 ? "+" + integral : integral));
					ImageView imgView = (ImageView) mHeaderView.findViewById(R.id.my_fight_icon);
					ImageUtils.setUserIcon(mImageDownLoader, imgView, GameTopActivity.this, mPlay.getAvatar());
				}
			}
			long uid = Constants.getUidData(this);
			// Without a signed-in uid the "me" row is never shown, even if the response has a
			// player.
			if (uid == 0L) {
				isMeShow = false;
			}
			int removedPosition = -1;
			for (int i = 0; i < len; i++) {
				p = pArr[i];
				gameToplist.add(p);
			}
			// the current user is shown in the header, so drop them from the list
			int numLen = gameToplist.size();
			for (int j = 0; j < numLen; j++) {
				p = gameToplist.get(j);
				if (uid != 0 && p.uid == uid) {
					removedPosition = j;
				}
			}
			if (removedPosition >= 0) {
				gameToplist.remove(removedPosition);
			}
			if (!isMeShow) {
				mHeaderView.findViewById(R.id.game_top_myitem).setVisibility(View.GONE);
			} else {
				mHeaderView.findViewById(R.id.game_top_myitem).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Order matters: the running invite text is set first, then refreshLeitai fills the URLs, then
	 * loadPageList sets the player's stats. Last, isGameOver may replace the invite data and show
	 * a card that uses all of them.
	 */
	private void refreshPageList(Response topsResult) {
		if(topsResult.attachment!=null){
			shareContentTip = topsResult.attachment.getInvite_tips();
		}
		refreshLeitai(topsResult);
		loadPageList(topsResult);
		isGameOver(topsResult);
	}

	@Override
	public int getCount() {
		return gameToplist.size();
	}

	@Override
	public void getCover(ImageView icon, int position) {
		String url = gameToplist.get(position).avatar;
		ImageLoader.getInstance().displayImage(url, icon, options, new AnimateFirstDisplayListener());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PAGE_NAME);
		MobclickAgent.onPause(this);
		// Only marks in-flight requests as cancelled for failure handling; the requests themselves
		// keep running.
		if (client != null) {
			isRunningTaskCanceled = true;
		}
		stopTimer();
	}

	/**
	 * Safe to call when nothing is running: all work sits behind the task-null check.
	 */
	public void stopTimer() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			if (mTimer != null) {
				mTimer.cancel();
			}
			mTimerTask = null;
			mTimer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PAGE_NAME);
		MobclickAgent.onResume(this);
		// Clears the one-tap guard on the action button, so it works again after coming back from
		// the game page.
		isChecked = false;
		currentPage = 0;
		setGameData(currentPage + 1);
	}

	@Override
	public void render(TextView playNo, ImageView icon, TextView user, TextView winLose, TextView doudou, int num) {
		String nick = gameToplist.get(num).nick + " ";
		user.setText(nick);
		winLose.setText(gameToplist.get(num).win + "胜" + gameToplist.get(num).lose + "败");
		int doudouInt = gameToplist.get(num).getAllingetral();
		if (doudouInt <= 0) {
			doudou.setTextColor(Color.GRAY);
		} else {
			doudou.setTextColor(Color.parseColor("#FF9000"));
		}
		doudou.setText("\t" + (doudouInt > 0 ? "+" + doudouInt : doudouInt));
		int value = gameToplist.get(num).challenge_pm;
		playNo.setText(value + "");
		if (value > 3) {
			playNo.setTextColor(Color.GRAY);
			playNo.setBackgroundColor(Color.TRANSPARENT);
		} else {
			playNo.setBackgroundResource(R.drawable.selector_baolei_corner_button);
			playNo.setTextColor(Color.WHITE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and reports the key as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			thisFinish(null);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.game_top_doBtn) {
			// isChecked lets the button launch once until onResume clears it; a button tagged
			// "undefined" uses up that one tap without opening anything.
			if (!isChecked) {
				isChecked = true;
				if (!"undefined".equals(view.getTag())) {
					final Intent intent = new Intent(GameTopActivity.this, GameWebActivity.class);
					intent.putExtra("gameName", topName);
					// "secondBailei" opens the other-game URL to start a new arena; any other tag
					// opens fightUrl.
					if ("secondBailei".equals(view.getTag())) {
						MobclickAgent.onEvent(this, "EVT_TOUCH_CONTINUE_NEW_GAME", topName);
						intent.putExtra("gameUrl", playOtherUrl);
					} else {
						MobclickAgent.onEvent(this, "EVT_TOUCH_I_WANT_CHALLENGE", topName);
						intent.putExtra("gameUrl", fightUrl);
					}
					startActivity(intent);
				}
			}
		} else if (view.getId() == R.id.game_top_inviteBtn) {
			openShareDialog();
		}
	}

	private void openShareDialog() {
		MobclickAgent.onEvent(this, "EVT_TOUCH_INVITE", topName);
		// Resets the shared share-result flag before opening the share screen, so a result left
		// from an earlier share isn't read again.
		Constants.isShareSuccess = -1;
		Intent i = new Intent(GameTopActivity.this, ShareActivity.class);
		Bundle bundle = new Bundle();
		bundle.putCharSequence("shareUrl", inviteUrl);
		bundle.putCharSequence("shareTitle", topName);
		// Falls back to built text when the server sent no share tip.
		bundle.putCharSequence("shareContent", TextUtils.isEmpty(shareContentTip)?setShareContent():shareContentTip);
		bundle.putCharSequence("shareIconUrl", appGameIcon);
		i.putExtras(bundle);
		startActivity(i);
	}

	private String setShareContent() {
		// Builds text from baseIntegral and a tab-specific string; any tab other than 0 or 1 gets
		// an empty string.
		String content = "";
		if (whichTab == 0) {
			content = getString(R.string.app_my_append) + baseIntegral + getString(R.string.share_content_arena);
		} else if (whichTab == 1) {
			content = leizhuNick + getString(R.string.app_append) + baseIntegral + getString(R.string.share_content_fight);
		}
		return content;
	}

	/**
	 * Result card shown when an arena is over. It reads the activity's fields when it is first
	 * created, so they must be filled before show() is called.
	 */
	class TopHandleDialog extends Dialog {

		public TopHandleDialog(Context context) {
			super(context);
		}

		public TopHandleDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.game_my_top);
			ImageView cacelView = (ImageView) findViewById(R.id.my_top_cancel);
			ImageView shareView = (ImageView) findViewById(R.id.my_top_share);
			ImageView iconView = (ImageView) findViewById(R.id.my_top_icon);
			ImageUtils.setUserIcon(mImageDownLoader, iconView, getApplicationContext(), topIcon);
			TextView userName = (TextView) findViewById(R.id.my_top_user);
			userName.setText(leizhuNick);
			TextView tx1 = (TextView) findViewById(R.id.my_top_tx1);
			TextView txWin = (TextView) findViewById(R.id.my_top_win);
			TextView txLose = (TextView) findViewById(R.id.my_top_lose);
			TextView tx3 = (TextView) findViewById(R.id.my_top_tx3);
			setRedGameName(getString(R.string.top_get_hornor),
					TextUtils.isEmpty(player_honor) ? getString(R.string.top_hornor_default) : player_honor, "称号", tx1);
			if (whichTab == 0) {
				setRedGameName(getString(R.string.top_win_str), myWin + "", "人", txWin);
				setRedGameName(getString(R.string.top_lose_str), myLose + "", "人", txLose);
			} else {
				setRedGameName(getString(R.string.top_win_str), myWin + "", "局", txWin);
				setRedGameName(getString(R.string.top_lose_str), myLose + "", "局", txLose);
			}
			LinearLayout topOuter = (LinearLayout) findViewById(R.id.my_top_bang);
			View topInner = findViewById(R.id.my_top_inner_bg);
			// Gains (including 0) use the win artwork and share icon, and losses use the lose set.
			// A loss is shown as a positive amount, so -20 prints as "20".
			if (getIntegral >= 0) {
				setRedGameName(getString(R.string.top_get), getIntegral + "", getString(R.string.my_info_jifen), tx3);
				topOuter.setBackgroundResource(R.drawable.my_top_bg);
				topInner.setBackgroundResource(R.drawable.my_top_view);
				shareView.setImageResource(R.drawable.share);
			} else {
				setRedGameName(getString(R.string.top_lose), (-getIntegral) + "", getString(R.string.my_info_jifen), tx3);
				topOuter.setBackgroundResource(R.drawable.my_top_bg_lose);
				topInner.setBackgroundResource(R.drawable.my_top_view_lose);
				shareView.setImageResource(R.drawable.share_fail);
			}
			TextView scoreTitle = (TextView) findViewById(R.id.my_top_score_title);
			TextView winRateTitle = (TextView) findViewById(R.id.my_top_win_rate);
			// Tab 0 shows the grade text and win rate; other tabs show the player's rank and
			// whether they beat the owner, which needs points above 0.
			if (whichTab == 0) {
				scoreTitle.setText(player_description);
				winRateTitle.setText(getString(R.string.beat_all_num) + winRate);
			} else {
				scoreTitle.setText("第" + myTurn + "名");
				winRateTitle.setText(getIntegral > 0 ? getString(R.string.beat_leizhu_success)
						: getString(R.string.beat_leizhu_fail));
			}
			cacelView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mGameOverDialog.dismiss();
				}
			});
			shareView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Share closes the card first, then opens the same share screen as the invite
					// button.
					mGameOverDialog.dismiss();
					openShareDialog();
				}

			});
		}
	}

}
