/*
 * Shows one game's detail screen: a header filled from the launching intent's extras (name, play
 * count, details, author, icon, background) and a story typed out one character at a time by a
 * Timer, above a paged pull-to-refresh list of entries fetched from the server's filter endpoint.
 * Each request sends app_id, pagesize, page and showall (the current filter). Network callbacks
 * parse the JSON with Gson and post results to mHandler, which runs on the main thread, replaces
 * the list on page 1 or appends to it otherwise, advances page, and turns paging off at the last
 * page or total count. The activity is also the adapter's delegate, so getCount, render, getCover
 * and getChecked all read gameShowList, and getChecked opens the web game or a detail screen
 * behind the isChecked guard that onResume clears.
 */
package com.ralrovio.gamecenter.activity.room;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovio.gamecenter.BaseActivity;
import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.activity.mine.GameTopActivity;
import com.ralrovio.gamecenter.adapter.MyGameListAdapter;
import com.ralrovio.gamecenter.bean.Games;
import com.ralrovio.gamecenter.bean.PageInfo;
import com.ralrovio.gamecenter.bean.ResponseBean;
import com.ralrovio.gamecenter.imageloader.ImageDownLoader;
import com.ralrovio.gamecenter.pulltorefresh.library.PullToRefreshBase;
import com.ralrovio.gamecenter.pulltorefresh.library.PullToRefreshListView;
import com.ralrovio.gamecenter.util.Constants;
import com.ralrovio.gamecenter.util.ImageUtils;
import com.ralrovio.gamecenter.util.TimeUtil;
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
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/***
 *  游戏详情
 */
@SuppressLint({ "NewApi" })
public class OneGameActivity extends BaseActivity implements MyGameListAdapter.MyGameAdapterDelegate, PullToRefreshBase.OnRefreshListener2{
	// Reads its rows through this activity's delegate methods, so notifyDataSetChanged is needed
	// after every change to gameShowList.
	private MyGameListAdapter gameAdapter;
	private PullToRefreshListView mListView;
	// Both live inside the inflated header view, not the activity layout, so they are looked up
	// through mHeaderView.
	private LinearLayout mErrorLayout,mProgressLayout;
	
	// Filled from the launching intent's extras; a missing extra leaves the field null.
	// gamePlayUrl holds {resource_id} and {uid} placeholders that goToSetArena fills and stores
	// back.
	private String gameName,gameDetails,gamePlayUrl,gameAuthor;//游戏名
	private String gameNum,gameicon,gameAppId,gameBg;
	// Story text; when empty the pull toggle is hidden and no story timer starts.
	private String jokeContent = "";
	private Gson gson;// gson 解析
	// Reused for every request; setClient reapplies excludeFieldsWithoutExposeAnnotation, so only
	// @Expose fields are parsed.
	private GsonBuilder builder = new GsonBuilder();
	private TimerTask mTimerTask;
	private AsyncHttpClient client;// new一个异步客户端
	
	// Page name reported to MobclickAgent in onResume and onPause.
	private final String PAGENAME = "/android/GameDetail";
	
	//筛选
	private LinearLayout selectMenuLayout;
	// Filter sent as the showall parameter: -1 until the user picks one, then 0, 1 or 2, which
	// also index selectIcons and selectStrs.
	private int selectType = -1;
	// Total entry count from pageinfo.totaldata; shown in the count labels and used to stop
	// paging.
	private int totalLetTimeNum = 0;
	
	// Set from pageinfo.totalpage after each successful response.
	private int maxPage = 1;
	// Next page to request; set to 1 for a reload and incremented after each successful list
	// message.
	private int page = 1;
	private int pageSize = 20;
	// First visible list position from onScroll, -1 before any scroll; values above 1 mean the
	// header has scrolled away.
	private int nowPosition = -1;
	private View mHeaderView;//头部
	private ImageView gamebgView;
	private PopupWindow menu;
	private View popMenuLayout;
	
	// Maps each popup item to a filter value, then reloads from page 1.
	View.OnClickListener popItemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.pop_select_all){
				selectType = 1;
			}else if(v.getId() == R.id.pop_select_not_over){
				selectType = 0;
			}else if(v.getId() == R.id.pop_select_over){
				selectType = 2;
			}
			setSelectTopMenu();
		}
	};
	
	// Message 1 hides the floating selector, its count label and the dropdown menu. onScroll posts
	// it with zero delay, so the hiding runs on a later pass of the main loop rather than inside
	// the scroll callback.
	@SuppressLint("HandlerLeak")
	Handler delayHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 1){
				findViewById(R.id.game_one_top_select_layout).setVisibility(View.GONE);
				findViewById(R.id.game_one_top_lettimeNum).setVisibility(View.GONE);
				selectMenuLayout.setVisibility(View.GONE);
			}
		};
	};
	
	private ImageView selectIcon,selectIconInHeader;
	// Indexed by selectType 0 to 2; selectStrs is loaded from a string array in initContentView
	// and needs at least three entries.
	int[] selectIcons = {R.drawable.ic_time_normal,R.drawable.ic_all_normal,R.drawable.ic_over_normal};
	private TextView selectName,selectNameInHeader;
	String[] selectStrs = {};
	
	private boolean isShowSelectTopMenu = false;
	
	private TextView txtStory;//头部内容
	private ImageView topPull;
	// Number of story characters already sent by the timer.
	private int wordCount = 0;
	// True until the first timer tick, so the first startTellStory call skips the slide-in
	// animation and text reset.
	private boolean isFirstIn = true;//第一次进来
	private char[] wordList = null;//内容分割
	private String jokeWordList = "";
	private Timer mTimer;
	// True after retellStory has hidden the story, false while it is shown or typing.
	private boolean isShowStory = false;
	
	// Rows behind the adapter; page 1 results replace it and later pages append to it.
	private ArrayList<Games> gameShowList = new ArrayList<Games>();
	// Set by thisFinish and cleared at the start of each request; onFailure posts nothing while it
	// is set.
	private boolean isRunningTaskCanceled;// 用来处理Activity退出时的回调不安全操作
	/**
	 * 异步
	 */
	@SuppressLint("HandlerLeak")
	@SuppressWarnings("unchecked")
	Handler mHandler = new Handler() {
		// Dispatches on msg.what: 0x101 closes the story, 0x102 appends one story character, 2
		// carries a parsed page, 3 reports failure, 0 only ends the refresh animation; every list
		// message then refreshes the header count.
		@Override
		public void handleMessage(Message msg) {
			
			//初始化头部说的话
			if(msg.what == 0x101){
				closeStoryText();
			}else if(msg.what == 0x102){
				setStoryText(msg.obj.toString());
			}else{
				// 成功拿到数据
				if (msg.what == 2) {
					showSuccessLayout();
					// Turns pull-up loading on so another page can be requested; the check below
					// may turn it back off.
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					ArrayList<Games> list = (ArrayList<Games>) msg.obj;
					
					if(page == 1){
						// Swapping the list object is enough because the adapter reads
						// gameShowList through the delegate methods on each call.
						gameShowList = list;
						changeMenuSelected();
						findViewById(R.id.game_one_top_lettimeNum).setVisibility(View.GONE);
						findViewById(R.id.game_one_top_select_layout).setVisibility(View.GONE);
					}else{
						if(gameShowList != null){
							gameShowList.addAll(list);
						}
					}
					
					mListView.onRefreshComplete();
					gameAdapter.notifyDataSetChanged();
					// When page 1 is reloaded after the user scrolled past the header, the list is
					// moved back to the top.
					if(page == 1 && nowPosition > 1){
						mListView.getRefreshableView().setSelectionAfterHeaderView();//还原到第一页
						mListView.getRefreshableView().setSelection(0);
					}
					
					page = page + 1;
					// Example: totaldata 45, pagesize 20, totalpage 3; after the third page page
					// becomes 4, which is over maxPage, so paging is disabled. Reaching 45 rows
					// stops it earlier as well.
					if (page > maxPage || gameShowList.size() >= totalLetTimeNum) {// 已经是最后一页啦
						mListView.setMode(PullToRefreshBase.Mode.DISABLED);
					}
				}else if(msg.what == 3){
					// On failure paging stops; the error layout appears only when no rows are
					// loaded, and the toast only for a first-page request.
					mListView.setMode(PullToRefreshBase.Mode.DISABLED);
					mListView.onRefreshComplete();
					gameAdapter.notifyDataSetChanged();
					if(gameShowList.size() <= 0){
						// 网络未连接或返回无法解析，显示联网失败界面
						showFailedLayout();
						if(page == 1){//加载提示
							Toast.makeText(OneGameActivity.this, getResources().getString(R.string.app_network_wait), Toast.LENGTH_LONG).show();
						}
					}
				}else if(msg.what == 0){
					// Sent by onPullUpToRefresh when no pages remain, just to end the refresh
					// indicator.
					mListView.onRefreshComplete();
					gameAdapter.notifyDataSetChanged();
				}
				setLetTimeNum();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_one);
		initContentView();
	}
	
	// Used by the back key handler and, given its View parameter, as a layout click handler; marks
	// pending callbacks as cancelled before finishing.
	public void thisFinish(View v){
		isRunningTaskCanceled = true;
		finish();
	}
	
	// Builds num followed by des and colors only the first num.length() characters; num must not
	// be null. Example: num "120", des " plays" colors "120". The detail and author calls pass the
	// label as num, so the label is colored and the content is not.
	private void setColorNum(String des,String num,TextView view,int color){
		SpannableStringBuilder builder = new SpannableStringBuilder(num + des); 
		ForegroundColorSpan redSpan = new ForegroundColorSpan(color);
		builder.setSpan(redSpan, 0, num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(builder);
	}
	private DisplayImageOptions options;
	private void initContentView() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_avatar) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_avatar) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考慮JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(60)) // 设置成圆角图片
				.build(); // 创建配置过得DisplayImageOption对象
		// -1 means onResume does not reload; goToSetArena sets 1 so the list reloads on return
		// from the game.
		Constants.isPlayGameToRefresh = -1;
		
		gameAppId = (String) getIntent().getCharSequenceExtra("game_app_id");
		gameAuthor = (String) getIntent().getCharSequenceExtra("gameAuthor");
		gameName = (String) getIntent().getCharSequenceExtra("gameName");
		gameNum = (String) getIntent().getCharSequenceExtra("gameNum");
		gameDetails = (String) getIntent().getCharSequenceExtra("gameDetails");
		gamePlayUrl = (String) getIntent().getCharSequenceExtra("gamePlayUrl");
		jokeContent = (String) getIntent().getCharSequenceExtra("story");
		gameBg = (String) getIntent().getCharSequenceExtra("gameBg");
		gameicon = (String) getIntent().getCharSequenceExtra("gameIconUrl");
		mListView = (PullToRefreshListView) findViewById(R.id.game_one_list);
		
		// Inflated without a parent and added as the list header further down.
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.game_one_header, null);
		mProgressLayout = (LinearLayout) mHeaderView.findViewById(R.id.game_loading_layout);
		mErrorLayout = (LinearLayout) mHeaderView.findViewById(R.id.game_load_error_layout);
		selectMenuLayout = (LinearLayout) findViewById(R.id.game_one_top_select_menu);
		selectIcon = (ImageView) findViewById(R.id.one_select_icon);
		selectName = (TextView) findViewById(R.id.one_select_txt);
		selectIconInHeader = (ImageView) mHeaderView.findViewById(R.id.one_select_icon_in);
		selectNameInHeader = (TextView) mHeaderView.findViewById(R.id.one_select_txt_in);
		// Hides both the progress and error layouts until a request starts.
		showSuccessLayout();
		
		TextView game_one_name = (TextView) mHeaderView.findViewById(R.id.game_one_name);
		game_one_name.setText(gameName);
		setColorNum(this.getString(R.string.game_play_num), gameNum, (TextView) mHeaderView.findViewById(R.id.game_one_playnum),Color.parseColor("#FF9000"));
		setColorNum(gameDetails,this.getString(R.string.game_details), (TextView) mHeaderView.findViewById(R.id.game_one_detail),Color.BLACK);
		setColorNum(gameAuthor,this.getString(R.string.game_from), (TextView) mHeaderView.findViewById(R.id.game_one_author),Color.DKGRAY);
		
		topPull = (ImageView) mHeaderView.findViewById(R.id.game_one_pull);
		
		if(!TextUtils.isEmpty(jokeContent)){
			wordList = jokeContent.toCharArray();
		}else{
			topPull.setVisibility(View.GONE);
		}
		setGameIcon();
		
		View v = mHeaderView.findViewById(R.id.game_one_back);
		// Alpha 100 of 255 makes the story background partly transparent.
		v.getBackground().setAlpha(100);
		
		txtStory = (TextView) mHeaderView.findViewById(R.id.game_one_top_story);
		// Runs while isFirstIn is still true, so the story starts without the slide-in animation.
		setStoryTimer();
		
		mListView.getRefreshableView().addHeaderView(mHeaderView);
		mListView.setOnRefreshListener(this);
		// Stays disabled until the first successful page switches it to pull-from-end.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		gameAdapter = new MyGameListAdapter(this,this);
		mListView.setAdapter(gameAdapter);
		
		selectStrs = getResources().getStringArray(R.array.select_menu_array);
		
		popMenuLayout = LayoutInflater.from(this).inflate(R.layout.select_menu_window, null);
		// A transparent background, outside touch and focus let taps outside the popup dismiss it.
		menu = new PopupWindow(popMenuLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		menu.setAnimationStyle(android.R.style.Animation_Dialog);
		menu.update();
		menu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		menu.setOutsideTouchable(true);//设置外部可触摸
		menu.setFocusable(true);
		
		popMenuLayout.findViewById(R.id.pop_select_all).setOnClickListener(popItemListener);
		popMenuLayout.findViewById(R.id.pop_select_not_over).setOnClickListener(popItemListener);
		popMenuLayout.findViewById(R.id.pop_select_over).setOnClickListener(popItemListener);
		// Touching the popup's outer area dismisses it; returning false lets the touch continue to
		// other handlers.
		popMenuLayout.findViewById(R.id.pop_out_layout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				menu.dismiss();
				return false;
			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops past the header, the floating selector and count are shown
				// again and any open popup is closed.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && nowPosition > 1){
					findViewById(R.id.game_one_top_select_layout).setVisibility(View.VISIBLE);
					TextView textView = (TextView) findViewById(R.id.game_one_top_lettimeNum);
					textView.setVisibility(View.VISIBLE);
					textView.setText(getResources().getString(R.string.has_arena_num)+totalLetTimeNum+")");
					if(menu.isShowing()){
						menu.dismiss();
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				nowPosition = firstVisibleItem;
				Log.i("TT", firstVisibleItem+"--"+visibleItemCount+"--"+totalItemCount);
				// Past position 1 the floating selector and count are shown and the dropdown menu
				// is hidden; at exactly 1 they are hidden through delayHandler; at 0 nothing
				// changes.
				if(firstVisibleItem > 1){
					findViewById(R.id.game_one_top_select_layout).setVisibility(View.VISIBLE);
					TextView textView = (TextView) findViewById(R.id.game_one_top_lettimeNum);
					textView.setVisibility(View.VISIBLE);
					textView.setText(getResources().getString(R.string.has_arena_num)+totalLetTimeNum+")");
					selectMenuLayout.setVisibility(View.GONE);
				}else{
					if(firstVisibleItem == 1){
						delayHandler.sendEmptyMessageDelayed(1, 0);
					}
				}
			}
		});
	}
	
	// Toggles the popup, anchored below the header's own selector.
	public void showSelectMenuFromHeader(View v){
		if(!menu.isShowing()){
			menu.showAsDropDown(mHeaderView.findViewById(R.id.game_one_select_layout));
		}else{
			menu.dismiss();
		}
	}
	
	// Closes both menus and reloads from page 1 with the new selectType; the result handler's
	// page-1 branch then updates the selector labels.
	private void setSelectTopMenu(){
		if(selectMenuLayout.getVisibility() == View.VISIBLE){
			selectMenuLayout.setVisibility(View.GONE);
		}
		if(menu.isShowing()){
			menu.dismiss();
		}
		page = 1;
		setGameData(page);
	}
	
	// Keeps the top and header selectors showing the same icon and text; does nothing before a
	// filter is chosen.
	private void changeMenuSelected(){
		if(selectType == -1){
			return;
		}
		selectIcon.setImageResource(selectIcons[selectType]);
		selectName.setText(selectStrs[selectType]);
		
		selectIconInHeader.setImageResource(selectIcons[selectType]);
		selectNameInHeader.setText(selectStrs[selectType]);
		TextView textView = (TextView) findViewById(R.id.game_one_top_lettimeNum);
		textView.setVisibility(View.VISIBLE);
		textView.setText(getResources().getString(R.string.has_arena_num)+totalLetTimeNum+")");
	}
	
	public void selectAll(View v){
		selectType = 1;
		setSelectTopMenu();
	}
	
	public void selectNotOver(View v){
		selectType = 0;
		setSelectTopMenu();
	}
	
	public void selectOver(View v){
		selectType = 2;
		setSelectTopMenu();
	}
	
	// Toggles the top dropdown and flips the flag that tracks it.
	public void showSelectMenu(View v){
		if(!isShowSelectTopMenu){
			selectMenuLayout.setVisibility(View.VISIBLE);
		}else{
			selectMenuLayout.setVisibility(View.GONE);
		}
		isShowSelectTopMenu = isShowSelectTopMenu ? false : true;
	}
		
	//获取游戏图标
	private void setGameIcon(){
		// A bitmap returned directly by downloadImage is shown right away with rounded corners;
		// otherwise a blank image is shown and the listener sets the bitmap when it is called.
		// gameicon+"" turns a null URL into the text "null".
		final ImageView gameIcon = (ImageView)  mHeaderView.findViewById(R.id.game_one_icon);
		ImageDownLoader mImageDownLoader = ImageDownLoader.getInstance(this);
		Bitmap bitmap = mImageDownLoader.downloadImage(gameicon+"", new ImageDownLoader.onImageLoaderListener(){

			@Override
			public void onImageLoader(Bitmap bitmap, String url) {
				if(gameIcon != null && bitmap != null){
					gameIcon.setImageBitmap(ImageUtils.toRoundCorner(bitmap, 10));
				}
			}	
		});
		if(bitmap != null){
			gameIcon.setImageBitmap(ImageUtils.toRoundCorner(bitmap, 10));
		}else{
			gameIcon.setImageResource((R.drawable.blank));
		}
		
		
		//背景
		gamebgView = (ImageView)  mHeaderView.findViewById(R.id.game_one_background);
		gamebgView.setScaleType(ImageView.ScaleType.FIT_XY);//拉伸张开
		// The default background resource stays behind; a downloaded bitmap is drawn as the image
		// over it.
		gamebgView.setBackgroundResource(R.drawable.mr_top2);
		Bitmap bitmap2 = mImageDownLoader.downloadImage(gameBg, new ImageDownLoader.onImageLoaderListener(){

			@Override
			public void onImageLoader(Bitmap bitmap, String url) {
				if(bitmap != null){
					gamebgView.setImageBitmap(bitmap);
				}
			}	
		});
		if(bitmap2 != null){
			gamebgView.setImageBitmap(bitmap2);
		}else{
			gamebgView.setBackgroundResource((R.drawable.mr_top2));//就用默认背景
		}
	}
	
	/*
	 * 重新开始讲故事：显示头部故事区域并清空文字
	 */
	private void startTellStory() {
		// Skipped on the first call; later calls reset wordCount so typing restarts from the first
		// character, and slide the story area back in with empty text.
		if (!isFirstIn) {
			wordCount = 0;
			// 1.加载动画
			Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.slide_in_from_top);
			// 2.给故事背景设置动画
			mHeaderView.findViewById(R.id.game_one_back).setAnimation(anim);
			// 3.显示
			mHeaderView.findViewById(R.id.game_one_back).setVisibility(View.VISIBLE);
			txtStory.setText("");
			txtStory.setVisibility(View.VISIBLE);
		}
	}
	
	/*
	 * 定时逐字显示故事
	 */
	private void setStoryTimer(){
		// Every 120 ms, starting at once, the timer thread sends the next character to mHandler as
		// 0x102; once wordCount passes the length, time_end stops it. Example: story "Hi" sends
		// 'H' on tick 1, 'i' on tick 2 and stops on tick 3. An existing task or timer object is
		// reused when not null.
		if(wordList != null){
			startTellStory();
			if (mTimerTask == null) {
				mTimerTask = new TimerTask() {
					@Override
					public void run() {
						isFirstIn = false;
						wordCount ++;
						if (wordCount <= wordList.length) {
							if (wordCount > 0) {
								jokeWordList = "" + wordList[wordCount-1]; 
							}
							Message message = new Message();
							message.what = 0x102;
							message.obj = jokeWordList;
							mHandler.sendMessage(message);
						}else{
							time_end();
						}
					}
				};
			}
			if (mTimer == null) {
				mTimer = new Timer();
			}
			mTimer.schedule(mTimerTask, 0, 120);
		}
	}
	
	// Synchronized because it is called from both the timer thread and the main thread; nulls the
	// task and timer so the next setStoryTimer creates new ones, since a cancelled Timer cannot
	// schedule again.
	private synchronized void time_end(){
		if(mTimerTask != null){
			mTimerTask.cancel();
			mTimer.cancel();
		}
		mTimerTask = null;
		mTimer = null;
	}

	private void setStoryText(String charStr){
		String currentText = txtStory.getText().toString();
		txtStory.setText(currentText + charStr);
	}
	
	// Fades the text out and slides the story background up and away.
	private void closeStoryText(){
		Animation animOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_anim);
		txtStory.setAnimation(animOut);
		txtStory.setVisibility(View.INVISIBLE);
		// 1.加载动画
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_out_to_top);
		// 2.给故事背景设置动画
		mHeaderView.findViewById(R.id.game_one_back).setAnimation(anim);
		// 3.隐藏
		mHeaderView.findViewById(R.id.game_one_back).setVisibility(View.GONE);
	}
	
	// First tap stops the timer and hides the story; the next tap restarts typing from the start.
	// The toggle icon switches between pull and push.
	public void retellStory(View v){
		isShowStory = !isShowStory;
		if(isShowStory){
			time_end();
			closeStoryText();
			topPull.setImageResource(R.drawable.pull);
		}else{
			setStoryTimer();
			topPull.setImageResource(R.drawable.push);
		}
	}
	
	// Retry from the error layout, requesting the same page again.
	public void reloadmyList(View v){
		mProgressLayout.setVisibility(View.VISIBLE);
		mErrorLayout.setVisibility(View.GONE);
		setGameData(page);
	}

	public void goToSetArena(View v){
		// isChecked blocks repeated taps until onResume clears it.
		if(!isChecked){
			isChecked = true;
			Constants.isPlayGameToRefresh = 1;
			sendEventTotal("EVT_TOUCH_NEW_GAME", gameName);
			long uid = Constants.getUidData(getApplicationContext());
			Intent intent = new Intent(this,GameWebActivity.class);
			intent.putExtra("gameName", gameName);
			// The placeholders are replaced with the app id and the current uid, and the filled
			// URL is stored back into gamePlayUrl.
			gamePlayUrl = gamePlayUrl.replace("{resource_id}", gameAppId);
			gamePlayUrl = gamePlayUrl.replace("{uid}", uid+"");
			intent.putExtra("gameUrl", gamePlayUrl);
			intent.putExtra("gameIcon", gameicon);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void sendEventTotal(String event,String lable){
		MobclickAgent.onEvent(OneGameActivity.this, event, lable);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(PAGENAME);
		MobclickAgent.onResume(this);
		isChecked = false;
		// The first resume loads the list; later resumes reload page 1 only when returning from a
		// game started here.
		if(gameShowList.size() <= 0){
			setGameData(page);
		}else{
			if (Constants.isPlayGameToRefresh == 1) {
				page = 1;
				setGameData(page);
				mProgressLayout.setVisibility(View.GONE);
			}
		}
		super.onResume();
	}

	private void setGameData(int page){
		// Base URL comes from the SERVER_URL config property.
		setClient(Constants.getConfig(this).getProperty("SERVER_URL")+"/wydlz_game/bailei_filter.json",page);
	}
	
	private void showProgress(){
		mProgressLayout.setVisibility(View.VISIBLE);
	}
	
	private void hiddenProgress(){
		mProgressLayout.setVisibility(View.GONE);
	}

	// The page parameter shadows the field: onStart below uses the requested page, while mHandler
	// uses the field.
	private void setClient(String url,final int page){
		
		builder.excludeFieldsWithoutExposeAnnotation();
		gson = builder.create();
		isRunningTaskCanceled = false;
		client = Constants.getHttpClient(OneGameActivity.this);
		RequestParams params = new RequestParams();
		params.put("app_id", gameAppId);
		params.put("pagesize", pageSize);
		params.put("page", page+"");
		params.put("showall", selectType);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// Progress is shown for a first load or a page-1 reload, not while appending more
				// pages.
				if (gameShowList.size() <= 0 || page == 1) {
					showProgress();
				}
			}
			
			@Override
			public void onRetry(int retryNo) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hiddenProgress();
				Log.i("gameList", "返回："+new String(responseBody));
				try {
					ArrayList<Games> gameList = new ArrayList<Games>();
					Type type = new TypeToken<ResponseBean>() {}.getType();
					// Any exception here, such as an unparsable body or a missing meta or response
					// part, is reported as message 3.
					ResponseBean responseBean = gson.fromJson(new String(responseBody), type);
					Games[] games = responseBean.response.rings;
					int code = responseBean.meta.getCode();
					// A non-200 code still posts an empty list as message 2; only a page-1 request
					// resets the total, and maxPage keeps its old value.
					if(code == 200){
						if(games != null && games.length > 0){
							for (Games gameItemBean : games) {
								gameList.add(gameItemBean);
							}
						}
						PageInfo pageInfo = responseBean.response.pageinfo;
						maxPage = pageInfo.totalpage;
						totalLetTimeNum = pageInfo.totaldata;
					}else{
						if(page == 1){
							totalLetTimeNum = 0;
						}
					}
					mHandler.sendMessage(mHandler.obtainMessage(2, gameList));
				} catch (Exception e) {
					mHandler.sendMessage(mHandler.obtainMessage(3));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hiddenProgress();
				// Failures are not reported after the activity has been marked as finishing.
				if (!isRunningTaskCanceled) {
					mHandler.sendMessage(mHandler.obtainMessage(3));
				}
			}
		});
	}

	private void showFailedLayout() {
		mErrorLayout.setVisibility(View.VISIBLE);
		mProgressLayout.setVisibility(View.GONE);
	}

	private void showSuccessLayout() {
		mProgressLayout.setVisibility(View.GONE);
		mErrorLayout.setVisibility(View.GONE);
	}
	
	private void setLetTimeNum(){
		TextView textView = (TextView) mHeaderView.findViewById(R.id.game_one_header_lettimeNum);
		// Header count label: the string resource, the number, then a closing parenthesis.
		textView.setText(getResources().getString(R.string.has_arena_num)+totalLetTimeNum+")");
	}
	
	@Override
	public int getCount() {
		return gameShowList != null ? gameShowList.size() : 0;
	}

	@Override
	public void render(ImageView icon, ImageView iconTag, TextView title, TextView flag, TextView record, TextView playNum, TextView leaveTime, TextView doudou, Button nextGo, ImageView icRight,int position) {
		title.setTextColor(Color.parseColor("#ff9000"));
		title.setText(gameShowList.get(position).nick);
		record.setText(getString(R.string.leizhu_score)+gameShowList.get(position).player_score+gameShowList.get(position).getApp_unit());
		record.setTextSize(12);
		record.setTextColor(Color.BLACK);
		nextGo.setVisibility(View.VISIBLE);
		playNum.setVisibility(View.VISIBLE);
		String recordTime = gameShowList.get(position).getResult_time();
		playNum.setText(TimeUtil.getStandardDate(recordTime));
		doudou.setVisibility(View.GONE);
		leaveTime.setVisibility(View.GONE);
		icRight.setVisibility(View.GONE);
		flag.setVisibility(View.INVISIBLE);
		
		String endTime = Constants.compareTwoDate(gameShowList.get(position).end_time);
		long uid = Constants.getUidData(this);
		if(gameShowList.get(position).state==1 && !TextUtils.isEmpty(endTime) && 
				!gameShowList.get(position).user_id.equals(""+uid) && gameShowList.get(position).getChallenge_state()==1){
			nextGo.setTextColor(Color.parseColor("#ff9000"));
			nextGo.setText(getString(R.string.to_gameFight));
			nextGo.setBackgroundResource(R.drawable.selector_org_corner_button);
		}else if(gameShowList.get(position).user_id.equals(""+uid)){
			nextGo.setTextColor(Color.parseColor("#ff9000"));
			nextGo.setText(getString(R.string.app_look));
			nextGo.setBackgroundResource(R.drawable.selector_org_corner_button);
		}else if(uid != 0 && gameShowList.get(position).getChallenge_state() == 0){
			nextGo.setTextColor(Color.WHITE);
			nextGo.setText(getString(R.string.to_gameFight));
			nextGo.setBackgroundResource(R.drawable.enabled_baolei_gray);
		}else{
			nextGo.setTextColor(Color.WHITE);
			nextGo.setText(getString(R.string.gameOver));
			nextGo.setBackgroundResource(R.drawable.enabled_baolei_gray);
		}
	}

	// Guards against launching two screens from quick repeated taps; cleared in onResume and on
	// branches that start nothing.
	private boolean isChecked = false;
	@Override
	public void getChecked(int flag, int position) {
		if(!isChecked){
			isChecked = true;
			long uid = Constants.getUidData(this);
			String gameUrl = gameShowList.get(position).getApp_url();
			if(flag == -1){//挑战
				String endTime = Constants.compareTwoDate(gameShowList.get(position).end_time);//如果为空说明赛程还没开始或者是已经结束,不容许进入
				gameUrl = gameUrl.replace("{resource_id}", gameShowList.get(position).getApp_id());
				// The row's URL placeholders are filled with the row's app id and the current uid.
				gameUrl = gameUrl.replace("{uid}", Constants.getUidData(getApplicationContext())+"");
				String gameName = gameShowList.get(position).getApp_name();
				if(!TextUtils.isEmpty(endTime) && //比赛中
						!gameShowList.get(position).user_id.equals(""+uid) &&
						gameShowList.get(position).getChallenge_state()==1){
					sendEventTotal("EVT_TOUCH_CHALLENGE", gameName);
					Intent intent = new Intent(this,GameWebActivity.class);
					// this.gameName is the screen's game name; the local gameName above shadows it
					// with the row's app name.
					intent.putExtra("gameName", this.gameName);//雷台的名字
					intent.putExtra("gameUrl", gameUrl);
					intent.putExtra("gameIcon", gameicon);
					startActivity(intent);
				}else if(gameShowList.get(position).user_id.equals(""+uid)){//自己的已经在攻略上了观看请求攻略列表
					seeGameArenaDetail(gameShowList.get(position), gameUrl);
				}else{
					// When no screen opens, the guard is cleared so the next tap works; an empty
					// endTime also shows the notice dialog.
					if(TextUtils.isEmpty(endTime)){//错过赛程 弹出提示框
						showEndDialog(getString(R.string.arena_over_away));
						isChecked = false;
					}else{
						isChecked = false;
					}
				}
			}else if(flag == 1){//查看挑战
				if(!gameShowList.get(position).user_id.equals(""+uid)){
					seeGameFightDetail(gameShowList.get(position),gameShowList.get(position).getLeitai_url(),1);
				}else{//自己的已经在擂台上了观看请求攻略列表
					seeGameArenaDetail(gameShowList.get(position), gameUrl);
				}
			}
		}
	}
	
	private void seeGameArenaDetail(Games gameDetail,String obj){
		// Resets the reload flag so returning from this screen does not reload the list.
		Constants.isPlayGameToRefresh = -1;
		Intent fightIntent = new Intent(OneGameActivity.this,GameFightActivity.class);
		fightIntent.putExtra("topName",gameDetail.getApp_name());
		fightIntent.putExtra("topIcon",gameDetail.avatar);
		fightIntent.putExtra("gameIcon",gameicon);
		fightIntent.putExtra("gameUrl",obj);
		fightIntent.putExtra("re_id",gameDetail.getResults_id());
		fightIntent.putExtra("leitaiUrl",gameDetail.getLeitai_url());//传雷台的网址
		fightIntent.putExtra("isFightSelf","1");//为1表示是自己挑战的
		startActivity(fightIntent);
	}
	
	private void seeGameFightDetail(Games gameDetail,String leitaiUrl,int whichTab){//题目详情
		Constants.isPlayGameToRefresh = -1;
		Intent intent = new Intent(OneGameActivity.this,GameTopActivity.class);
		intent.putExtra("topUrl",leitaiUrl);
		intent.putExtra("topName",gameDetail.getApp_name());
		intent.putExtra("topIcon",gameicon);
		intent.putExtra("whichTab", whichTab);//雷友列表页面
		intent.putExtra("fromRoom", 1);
		startActivity(intent);
	}

	@Override
	public void getCover(ImageView icon, ImageView iconTag,int position) {
		// Checks the position against the list size before reading the avatar.
		if(gameShowList.size() > position){
			String gameUserUrl = gameShowList.get(position).avatar;
			ImageLoader.getInstance().displayImage(gameUserUrl,
					icon, options, new AnimateFirstDisplayListener());
		}
	}
	
	public void showEndDialog(String message)    //显示对话框
	{ 
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setTitle(getString(R.string.my_want_fight)); 
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.yes_i_know), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}); 
		final AlertDialog dialog = builder.create(); 
		dialog.setCanceledOnTouchOutside(true);
		dialog.show(); 
	}
	
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(PAGENAME);
		MobclickAgent.onPause(this);
		// Hides the top dropdown while the screen is in the background.
		selectMenuLayout.setVisibility(View.INVISIBLE);
		super.onPause();
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Restarts paging from the first page.
		page = 1;
		setGameData(page);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Requests the next page while any remain; otherwise only ends the refresh animation
		// through message 0.
		if (page <= maxPage) {
			setGameData(page);
		} else {
			mHandler.sendMessage(mHandler.obtainMessage(0));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key marks pending callbacks as cancelled and finishes, then still passes the
		// key to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			thisFinish(null);
		}
		return super.onKeyDown(keyCode, event);
	}

}
