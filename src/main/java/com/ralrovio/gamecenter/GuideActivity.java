/*
 * Shows a five-page swipeable image guide with a row of page dots and start and skip buttons.
 * onCreate fills the image list, reads the isFromAboutPage extra, then setupViews wires the pager,
 * adapter, dots and buttons. The page-change listener keeps dot state and button visibility in
 * step with the current page. When isFromAboutPage is 1, the skip button stays hidden and a click
 * only finishes. Otherwise start or skip opens MainActivity and finishes this activity shortly
 * after, and back sends the task to the background.
 */
package com.ralrovio.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * @ClassName: GuideActivity
 * 
 * @Description: 引导页
 * 
 */
public class GuideActivity extends Activity {
	private int isFromAboutPage;
	private ViewPager mPager;
	private TextView startBtn;
	private TextView skipBtn;
	private ArrayList<Integer> images = new ArrayList<Integer>();
	private ImageView[] radios;
	private int currentItem;
	private int count;
	private LinearLayout pointLLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// Must run before setupViews, because count and the adapter's page count both come from
		// the images list.
		setImages();
		isFromAboutPage = getIntent().getIntExtra("isFromAboutPage", 0);
		setupViews();
	}

	private void setImages() {
		images.add(R.drawable.guide1);
		images.add(R.drawable.guide2);
		images.add(R.drawable.guide3);
		images.add(R.drawable.guide4);
		images.add(R.drawable.guide5);
	}

	private void setupViews() {
		mPager = (ViewPager) findViewById(R.id.ScrollLayout);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// A limit of five pages on each side of the current one keeps all five guide pages
		// attached once created.
		mPager.setOffscreenPageLimit(5);
		mPager.setAdapter(new MainAdapter());
		pointLLayout = (LinearLayout) findViewById(R.id.llayout);
		startBtn = (TextView) findViewById(R.id.start_game_btn);
		skipBtn = (TextView) findViewById(R.id.skip_all);

		// Only the value 1 selects the about-page mode. The default 0 gives the first-run mode,
		// where skip is visible from the start and start appears on the last page.
		if (isFromAboutPage != 1) {
			startBtn.setVisibility(View.GONE);
			skipBtn.setVisibility(View.VISIBLE);
			startBtn.setOnClickListener(onClick);
			skipBtn.setOnClickListener(onClick);
		} else {
			startBtn.setOnClickListener(onClick);
			startBtn.setVisibility(View.GONE);
			skipBtn.setVisibility(View.GONE);
		}
		
		count = images.size();

			radios = new ImageView[count];
			// 循环取得小点图片
			for (int i = 0; i < count; i++) {
				// Requires the dot layout to hold at least count ImageView children, in page
				// order, or the cast or the following call fails.
				radios[i] = (ImageView) pointLLayout.getChildAt(i);
				radios[i].setImageResource(R.drawable.page_indicator_bg);
				
				radios[i].setEnabled(true);// 都设为灰色
				radios[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
			}

			currentItem = 0;// 设置当面默认的位置
			radios[currentItem].setEnabled(false);// 设置为白色，即选中状态

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			//页签切换
			try {
				radios[currentItem].setEnabled(true);// 切换当前显示的图片，设为灰色
				radios[position].setEnabled(false);// 把下一个图片设为白色
				currentItem = position;
			} catch (Exception e) {
			}

			// On the last page (index 4 of 5) start replaces skip in both modes. On earlier pages
			// the about-page mode changes nothing, so start stays visible after swiping back from
			// the last page.
			if (position == count - 1) {
				startBtn.setVisibility(View.VISIBLE);
				skipBtn.setVisibility(View.GONE);
			} else {
				if(isFromAboutPage!=1){
					startBtn.setVisibility(View.GONE);
					skipBtn.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private class MainAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public int getCount() {
			return images == null ? 0 : images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView img = new ImageView(GuideActivity.this);
			
			// Setting the image as background stretches it to the page, and -1, -1 passes
			// MATCH_PARENT for both width and height.
			img.setBackgroundResource(images.get(position));
			container.addView(img, -1, -1);
			return img;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// the key object.
			return view == obj;
		}
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// In about-page mode any button click just closes the guide and returns to the
			// activity that opened it.
			if (isFromAboutPage == 1) {
				finish();
			} else {
				switch (v.getId()) {
				case R.id.start_game_btn:
				case R.id.skip_all:
					if (isFromAboutPage != 1) {
						toHomeActivity();
					}
				default:
					break;
				}
			}
		}
	};

	protected void toHomeActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		// The new-task flag lets MainActivity start as a separate task entry from this guide.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// The guide finishes 500 ms after MainActivity is started, through a Handler on the thread
		// that runs this method.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				GuideActivity.this.finish();
			}
		}, 500L);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false after moveTaskToBack skips the default back handling, so the guide
			// stays alive in the background. In about-page mode finish runs and then the call
			// falls through to super.
			if (isFromAboutPage != 1) {
				moveTaskToBack(true);
				return false;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
