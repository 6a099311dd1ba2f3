/*
 * Hosts the main screen: a ViewPager with the room and more fragments, two tab buttons kept in
 * step with the pager, and four shortcut buttons that open the settings or level screens. onCreate
 * sets up the shared image loader and the messaging helper before initView builds the views. Tab
 * state flows both ways. A tab click moves the pager, and each page change, whether by swipe or by
 * click, calls selectTab to update which button is selected.
 */
package com.ralrovio.gamecenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.ralrovio.gamecenter.Messager.WXMessager;
import com.ralrovio.gamecenter.activity.center.GameLevelActivity;
import com.ralrovio.gamecenter.activity.center.SettingActivity;
import com.ralrovio.gamecenter.activity.more.MoreFragment;
import com.ralrovio.gamecenter.activity.room.RoomFragment;
import com.ralrovio.gamecenter.adapter.MyFragmentPagerAdapter;
import com.ralrovio.gamecenter.util.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主页面：游戏大厅和更多两个页签，以及设置、等级、成长值、金豆入口
 */
public class MainActivity extends FragmentActivity {
	private ViewPager mPager;
	private Button roomTab, moreTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The universal image loader gets its default configuration before any view that may load
		// images is created.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		WXMessager.getInstance().initWXHelper(this);
		initView();
	}

	private void initView() {
		// Page order matters: index 0 is RoomFragment and index 1 is MoreFragment, matching the
		// indices used by selectTab and by the tab click handler.
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new RoomFragment());
		fragmentList.add(new MoreFragment());
		mPager = (ViewPager) findViewById(R.id.main_pager);
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		// Fires for swipes and for setCurrentItem calls, so the tab highlight follows the pager
		// either way.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});

		roomTab = (Button) findViewById(R.id.main_tab_room);
		moreTab = (Button) findViewById(R.id.main_tab_more);
		roomTab.setOnClickListener(onClick);
		moreTab.setOnClickListener(onClick);
		findViewById(R.id.main_setting).setOnClickListener(onClick);
		findViewById(R.id.main_level).setOnClickListener(onClick);
		findViewById(R.id.main_growth).setOnClickListener(onClick);
		findViewById(R.id.main_dou).setOnClickListener(onClick);
		// The listener only reports later page changes, so the starting state is set here and the
		// room tab begins selected.
		selectTab(0);
	}

	/**
	 * Positions 0 and 1 select exactly one button; any other position would leave both unselected.
	 */
	private void selectTab(int position) {
		roomTab.setSelected(position == 0);
		moreTab.setSelected(position == 1);
	}

	/**
	 * Shared by all six clickable views and dispatched on the view id.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_tab_room:
				mPager.setCurrentItem(0);
				break;
			case R.id.main_tab_more:
				mPager.setCurrentItem(1);
				break;
			case R.id.main_setting:
				startActivity(new Intent(MainActivity.this, SettingActivity.class));
				break;
			// The three shortcut entries open the same level screen and differ only in pageFlag: 0
			// for main_level, 1 for main_growth and 2 for main_dou.
			case R.id.main_level:
				toGameLevel(0);
				break;
			case R.id.main_growth:
				toGameLevel(1);
				break;
			case R.id.main_dou:
				toGameLevel(2);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * pageFlag travels as an int extra under the key "pageFlag".
	 */
	private void toGameLevel(int pageFlag) {
		Intent intent = new Intent(this, GameLevelActivity.class);
		intent.putExtra("pageFlag", pageFlag);
		startActivity(intent);
	}

	/**
	 * “更多”页面刷新按钮（布局game_web中web_refresh的onClick）
	 */
	public void refreshWebview(View v) {
		// Reads the static WebView field of MoreFragment and does nothing while it is null.
		if (MoreFragment.gameWeb != null) {
			HashMap<String, String> hasMap = new HashMap<String, String>();
			// The login token goes in an Access-Token header; it is the empty string when no one
			// is logged in.
			hasMap.put("Access-Token", Constants.getLoginTokenData(this));
			// Rebuilds the URL from SERVER_URL in the config file plus a fixed path, so the more
			// page is loaded again rather than whatever page is currently shown.
			MoreFragment.gameWeb.loadUrl(Constants.getConfig(this).getProperty("SERVER_URL")
					+ "/mobile/more.html", hasMap);
		}
	}
}
