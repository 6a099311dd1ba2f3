/*
 * Shows the game lobby as a paged, pull-to-refresh list backed by the static gamelist, which
 * MyGameListAdapter reads through the delegate methods getCount, render, getCover and getChecked.
 * Each onResume first fills the list from the local database and asks the server (setClient) only
 * when nothing is cached, or on the first start with a connection. Server replies are parsed in
 * the request callback and handed to mHandler, which adds the page, advances currentPage and
 * decides which pull directions stay enabled. onPause copies the list and writes it back to the
 * database on a background task.
 */
package com.ralrovio.gamecenter.activity.room;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.adapter.MyGameListAdapter;
import com.ralrovio.gamecenter.adapter.MyGameListAdapter.MyGameAdapterDelegate;
import com.ralrovio.gamecenter.bean.Games;
import com.ralrovio.gamecenter.bean.PageInfo;
import com.ralrovio.gamecenter.bean.ResponseBean;
import com.ralrovio.gamecenter.database.GameDataBaseService;
import com.ralrovio.gamecenter.pulltorefresh.library.PullToRefreshBase;
import com.ralrovio.gamecenter.pulltorefresh.library.PullToRefreshBase.Mode;
import com.ralrovio.gamecenter.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.ralrovio.gamecenter.pulltorefresh.library.PullToRefreshListView;
import com.ralrovio.gamecenter.util.Constants;
import com.ralrovio.gamecenter.view.AnimateFirstDisplayListener;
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

import org.apache.http.Header;

/**
 * 
 * 游戏大厅fragment
 * 
 */
@SuppressLint("NewApi")
public class RoomFragment extends Fragment implements MyGameAdapterDelegate,
		OnRefreshListener2 {

	private MyGameListAdapter gameAdapter;// 游戏适配器
	/**
	 * Static, so it outlives this fragment instance: a later onResume finds it filled and keeps it
	 * instead of the cached copy. Every row method indexes into it, so it should change only on
	 * the main thread, followed by notifyDataSetChanged.
	 */
	private static ArrayList<Games> gamelist = new ArrayList<Games>();// 游戏列表
	private PullToRefreshListView gameListView;// 游戏listview控件
	private View rootView;// 根布局view
	private AsyncHttpClient client;// 请求游戏数据
	private Gson gson;// 解析游戏json数据
	private GameDataBaseService gameDbService;
	private ProgressBar loadingView; // 加载布局
	private DisplayImageOptions options;// imageloader显示控件参数
	/**
	 * Holds totaldata from the last page info; load-more stays on only while the list holds fewer
	 * items than this.
	 */
	private int totalData = 0; // 总数据，用来判断是否显示加载到更多
	private int maxPage = 1;// 最大的页数
	/**
	 * Number of pages already shown; 0 means the next successful reply replaces the list instead
	 * of appending. Requests always ask for currentPage + 1.
	 */
	private int currentPage = 1;// 当前页
	private GsonBuilder builder = new GsonBuilder();
	/**
	 * Set in onPause and read only by onFailure to drop the failure message; nothing here aborts
	 * the request itself.
	 */
	private boolean isRunningTaskCanceled = false; // 判断是否网络访问请求有没有被取消

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameDbService = GameDataBaseService.getDbInstance(getActivity());
		// Shows the blank placeholder while loading, for empty URLs and on failure; icons are
		// cached in memory and on disk and drawn with a corner radius of 15.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.blank)
				.showImageForEmptyUri(R.drawable.blank)
				.showImageOnFail(R.drawable.blank).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(15)).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.game_room, container, false);
		initView();// 初始化页面控件
		return rootView;
	}

	// *********************************初始化页面控件************************************
	private void initView() {
		Context mContext = getActivity();
		loadingView = (ProgressBar) rootView.findViewById(R.id.game_room_loading);
		gameListView = (PullToRefreshListView) rootView.findViewById(R.id.game_room_list);
		gameListView.setOnRefreshListener(this);
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.line_footer, null);
		gameListView.getRefreshableView().addHeaderView(header);// 添加到listview中
		gameAdapter = new MyGameListAdapter(mContext, this);
		// Pulling stays off until data exists; setGameData or mHandler turns it on.
		gameListView.setMode(Mode.DISABLED);
		gameListView.setAdapter(gameAdapter);// 设置适配器
	}

	private void showProgress() {
		loadingView.setVisibility(View.VISIBLE);
	}

	private void hiddenProgress() {
		loadingView.setVisibility(View.GONE);
	}

	private void setGameData(int currentPage) {
		ArrayList<Games> games = gameDbService.queryGameList();
		// Cached rows are taken only when the in-memory list is empty, so a list kept from an
		// earlier visit wins over the database.
		if (games.size() > 0 && gamelist.size() <= 0)
			gamelist = games;
		// With nothing in memory or in the cache, this fetches from the server; the spinner
		// appears through onStart.
		if (gamelist.size() <= 0)
			setClient(Constants.getConfig(getActivity()).getProperty("SERVER_URL") + "/wydlz_game/games.json", currentPage);
		else {
			gameAdapter.notifyDataSetChanged();
			// Cached data allows only pull-down, since no page info for load-more exists until a
			// server reply arrives.
			gameListView.setMode(Mode.PULL_FROM_START);// 只可以下拉刷新
			hiddenProgress();

			// On the first start with a network this refreshes in the background; since onResume
			// set currentPage to 0, the reply replaces the cached rows.
			if (Constants.isStartFirst == 1 && Constants.checkConnect(getActivity())) {
				// 如果是第一次启动，即下拉刷新获取刷新最新的数据
				setClient(Constants.getConfig(getActivity()).getProperty("SERVER_URL") + "/wydlz_game/games.json", currentPage);
			}
		}
	}

	private void setClient(String url, int currentpage) {
		// Gson is rebuilt from the shared builder on each request and reads only fields marked
		// with Expose.
		builder.excludeFieldsWithoutExposeAnnotation(); // 只解析带Expose注解的字段
		gson = builder.create();
		isRunningTaskCanceled = false;
		client = Constants.getHttpClient(getActivity());
		RequestParams params = new RequestParams();
		// The page size is fixed at 20, and the page number is 1-based because every caller passes
		// currentPage + 1.
		params.put("pagesize", "20");// 每次多少条数据返回
		params.put("page", currentpage + "");// 第几页
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// 如果当前数据没有显示
				if (gamelist.size() <= 0) {
					// The spinner and the failure layout are reset only when nothing is shown, so
					// a refresh over existing rows stays silent.
					rootView.findViewById(R.id.game_room_request_failed).setVisibility(View.GONE);
					showProgress();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				hiddenProgress();
				try {
					Type type = new TypeToken<ResponseBean>() {
					}.getType();
					// A parse error, or a reply without a response object (dereferenced below),
					// ends in the catch and posts message 3.
					ResponseBean responseBean = gson.fromJson(new String(response), type);
					// 游戏数据列表
					ArrayList<Games> gameLists = new ArrayList<Games>();
					String reaponseString = new String(response);
					Log.i("gameList", "游戏列表返回：" + reaponseString);
					Games[] games = responseBean.response.getGames();
					// A non-200 meta code or an empty games array still yields an empty list
					// posted as message 2, so on a page-one request the handler clears what was
					// shown.
					if (responseBean.meta.getCode() == 200 && games != null && games.length > 0) {
						gameLists.clear();
						for (Games gameItemBean : games)
							gameLists.add(gameItemBean);
					}
					// Paging limits change only when the reply carries pageinfo; otherwise the
					// values from the previous reply remain.
					PageInfo pageInfo = responseBean.response.pageinfo;
					if (pageInfo != null) {
						maxPage = pageInfo.totalpage;
						totalData = pageInfo.totaldata;
					}
					// Posting to mHandler moves the list change onto the main thread, which owns
					// gamelist and the views.
					mHandler.sendMessage(mHandler.obtainMessage(2, gameLists));
				} catch (Exception e) {
					mHandler.sendMessage(mHandler.obtainMessage(3));
				}
			}

			@Override
			public void onRetry(int retryNo) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				hiddenProgress();
				// After onPause, failures are dropped so the failure layout is not shown for a
				// page that was left.
				if (isRunningTaskCanceled) {

				} else
					mHandler.sendMessage(mHandler.obtainMessage(3));
			}
		});
	}

	private void showFailedLayout() {
		rootView.findViewById(R.id.game_room_request_failed).setVisibility(View.VISIBLE);
		gameListView.setVisibility(View.GONE);
	}

	private void showSuccessLayout() {
		rootView.findViewById(R.id.game_room_request_failed).setVisibility(View.GONE);
		gameListView.setVisibility(View.VISIBLE);
	}

	// ***************************************************************************
	// Handler 2:显示刷新的data，3:显示失败的请求，273:追加data到列表
	// ***************************************************************************
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		// Runs on the main thread. Message 2 applies a page, 3 shows the failure layout only when
		// nothing is listed, and 273 adds rows without touching paging or modes. Every message
		// ends by refreshing the adapter and closing the pull indicator.
		public void handleMessage(Message msg) {
			hiddenProgress();
			if (msg.what == 2) {
				showSuccessLayout();
				@SuppressWarnings("unchecked")
				ArrayList<Games> list = (ArrayList<Games>) msg.obj;
				
				if(list!=null)
				{
					// currentPage 0 marks a page-one request from resume, pull-down or the retry
					// button, so old rows are replaced rather than duplicated.
					if (currentPage == 0)// 下拉刷新后，清楚所有的列表，重新赋值
						gamelist.clear();
					
					gamelist.addAll(list);
				}
				gameAdapter.notifyDataSetChanged();
				gameListView.onRefreshComplete();
				gameListView.setMode(Mode.BOTH);// 可以上拉加载更多和下拉刷新
				// Example: pull-down sets 0, the reply for page 1 makes it 1, pull-up then asks
				// for page 2, and its reply makes it 2.
				currentPage = currentPage + 1;
				// 处理加载更多设置问题逻辑,当前列表大于或等于0
				if (gamelist.size() >= 0) {
					// Load-more stays on only while more pages and more items remain. Example:
					// maxPage 3, totalData 45, after page 2 with 40 rows, 2 < 3 and 40 < 45 give
					// BOTH; after page 3, 3 < 3 fails, so only pull-down is left.
					if (currentPage < maxPage	&& gamelist.size() < totalData)
						gameListView.setMode(Mode.BOTH);// 可以上拉加载更多
					else
						gameListView.setMode(Mode.PULL_FROM_START);// 只可以下拉刷新
				} 
				else
					gameListView.setMode(Mode.DISABLED);// 列表无数据，禁用刷新
				// Clears the first-start flag so later resumes with cached data skip the automatic
				// refresh.
				Constants.isStartFirst = 0;
				
			} else if (msg.what == 3) {
				// When rows are still visible a failure is silent and the stale list stays.
				if (gamelist.size() <= 0) {
					showFailedLayout();
				}
			}
			else if(msg.what == 273)
			{
				showSuccessLayout();
				@SuppressWarnings("unchecked")
				ArrayList<Games> list = (ArrayList<Games>) msg.obj;
				
				if(list!=null)
				{
					if (currentPage == 0)// 下拉刷新后，清楚所有的列表，重新赋值
						gamelist.clear();
					
					gamelist.addAll(list);
				}
				gameAdapter.notifyDataSetChanged();
			}
			gameAdapter.notifyDataSetChanged();
			gameListView.onRefreshComplete();
		}
	};
	/**
	 * Wires the retry button on the failure layout; it runs again on each onResume and replaces
	 * the earlier listener.
	 */
	private void setRefreshButtonTag() {
		//请求失败，点击刷新
		Button refreshBtn = (Button) rootView.findViewById(R.id.game_room_refresh);
		refreshBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rootView.findViewById(R.id.game_room_request_failed).setVisibility(View.GONE);
				// Resetting to 0 makes the reply replace the list instead of appending to it.
				currentPage = 0;
				setClient(Constants.getConfig(getActivity()).getProperty("SERVER_URL") + "/wydlz_game/games.json", currentPage + 1);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PAGENAME);
		// Order matters: the retry button is wired, the launch guard is reopened, the page counter
		// is reset so the first reply replaces the list, and only then does loading start.
		setRefreshButtonTag();
		isChecked = false;
		currentPage = 0;
		setGameData(currentPage + 1);
	}

	@Override
	public int getCount() {
		return gamelist.size();
	}


	@SuppressLint("DefaultLocale")
	@Override
	public void render(ImageView icon, ImageView iconTag, TextView title, 
			TextView flag, TextView record, TextView playNum, 
			TextView leaveTime, TextView doudou, Button nextGo, ImageView icRight, int position) {
		title.setText(gamelist.get(position).getApp_name());
		record.setText(gamelist.get(position).getApp_type());
		String gamePlayNum =gamelist.get(position).app_player_nums;
		// Shows the player count followed by the localized game_play_num suffix.
		playNum.setText(gamePlayNum+getString(R.string.game_play_num));
		
		icRight.setVisibility(View.VISIBLE);
		
		record.setVisibility(View.VISIBLE);
		nextGo.setVisibility(View.GONE);
		
		// The badge is hidden first because list rows are reused; it comes back only for a valid
		// tag.
		flag.setVisibility(View.INVISIBLE);
		String gameTagType = gamelist.get(position).getApp_icon_tag();
		// A tag counts only when it is non-null and non-empty.
		boolean isTagValid = gameTagType !=null & !"".equals(gameTagType);
		if(isTagValid)
		{
			// mutate gives this row its own drawable state, so recoloring one badge does not
			// recolor the shared resource in other rows.
			GradientDrawable d = (GradientDrawable) getResources().getDrawable(R.drawable.game_tag_type).mutate();
			d.setCornerRadius(30.0f);
			String typeUpper = gameTagType.toUpperCase();
			// HOT is red, and NEW and BEST get fixed hex colors; any other tag keeps the
			// resource's own color but still shows its upper-cased text.
			if("HOT".equals(typeUpper))
				d.setColor(Color.RED);
			else if("NEW".equals(typeUpper))
				d.setColor(Color.parseColor("#A9CC29"));
			else if("BEST".equals(typeUpper))
				d.setColor(Color.parseColor("#FF9000"));
			flag.setText(typeUpper);
			flag.setBackgroundDrawable(d);
			flag.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 为了防止连续点击打开多平游戏
	 */
	private boolean isChecked = false;
	@Override
	public void getChecked(int flag, int position) {
		// isChecked stops a second tap from opening another game screen until onResume resets it.
		if(!isChecked)
		{
			isChecked = true;
			String gameName = gamelist.get(position).getApp_name();
			String url = gamelist.get(position).getApp_url();
			String appid = gamelist.get(position).getApp_id();
			
			String app_author = gamelist.get(position).app_author;
			// All game details travel to OneGameActivity as intent extras.
			Intent intent = new Intent(getActivity(), OneGameActivity.class);
			intent.putExtra("gameName", gameName);
			intent.putExtra("story", gamelist.get(position).play_description);
			intent.putExtra("gameNum",gamelist.get(position).app_player_nums);
			intent.putExtra("gameDetails",gamelist.get(position).play_method);
			intent.putExtra("gameIconUrl", gamelist.get(position).getApp_icon());
			intent.putExtra("gamePlayUrl", url);
			intent.putExtra("gameBg", gamelist.get(position).app_bg);
			intent.putExtra("game_app_id", appid);
			// A null or empty author falls back to the localized unknown-author text.
			if(TextUtils.isEmpty(app_author))
				app_author = getString(R.string.game_unknown_author);
			intent.putExtra("gameAuthor", app_author);
			startActivity(intent);
		}
		
	}

	@Override
	public void getCover(ImageView icon, ImageView iconTag, int position) {
		// Position is bounds-checked before loading the icon; the tag icon is hidden in either
		// case.
		if (gamelist.size() > position) {
			String gameIconUrl = gamelist.get(position).getApp_icon();
			ImageLoader.getInstance().displayImage(gameIconUrl, icon, options,new AnimateFirstDisplayListener());
		}
		iconTag.setVisibility(View.INVISIBLE);
	}

	private final String PAGENAME = "/android/Game";

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(PAGENAME);
		// Marks the request as abandoned before saving, so a late failure does not show the
		// failure layout.
		isRunningTaskCanceled = true;
		gameAdapter.notifyDataSetChanged();
		gameListView.onRefreshComplete();
		// 标记请求已取消，写入数据到本地
		new StoreCacheListTask().execute();
		super.onPause();
	}


	/**
	 * 
	 * 保存游戏列表到本地数据库，关闭页面的时候触发
	 * 
	 */
	class StoreCacheListTask extends AsyncTask<Void, Void, Void> {
		/**
		 * The copy is made when the task is constructed on the main thread, so the background loop
		 * never reads gamelist while the handler changes it.
		 */
		private ArrayList<Games> games = new ArrayList<Games>(gamelist);// 在主线程复制列表
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Clears the stored list first, then writes each game; a failed write is printed
				// and skipped, while a failing delete skips every write and is swallowed.
				gameDbService.deleteGameList(1);
				for (Games game : games) {
					try {
						gameDbService.insertOrUpdateGameBean(game);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
			}
			return null;
		}

	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// 下拉刷新
		currentPage = 0;
		// Resets paging so the page-1 reply replaces the list.
		setClient(Constants.getConfig(getActivity()).getProperty("SERVER_URL") + "/wydlz_game/games.json", currentPage + 1);
	}

	/**
	 * Asks for the page after the last one shown; the handler switches to pull-down only once all
	 * pages or items are loaded, which turns this gesture off.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// 上拉加载更多
		setClient(Constants.getConfig(getActivity()).getProperty("SERVER_URL") + "/wydlz_game/games.json", currentPage + 1);
	}
}
