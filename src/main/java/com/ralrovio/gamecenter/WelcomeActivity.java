/*
 * Shows a full-screen animated splash logo for 2.5 seconds, then opens GuideActivity and finishes.
 * It also sets Constants.isStartFirst to 1. The pending switch is cancelled in onStop and posted
 * again with a full 2.5-second delay in onRestart, so leaving and returning restarts the wait.
 * Back sends the task to the background instead of closing the splash.
 */
package com.ralrovio.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ralrovio.gamecenter.util.Constants;

/**
 * @ClassName: WelcomeActivity
 * 
 * @Description: 欢迎页面
 */
public class WelcomeActivity extends Activity {
	private Handler handler = new Handler();
	private Runnable toGuide;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The no-title feature has to be requested before setContentView, or the window rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcom);
		
		Constants.isStartFirst=1;		

		final ImageView img = (ImageView) findViewById(R.id.app_welcome_logo);
		img.setBackgroundResource(R.drawable.welcome);
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.welcome_logo);
		img.setAnimation(anim);

		toGuide = new Runnable() {
			public void run() {
				img.clearAnimation();
				sendToGuideActivity();
			}
		};
		handler.postDelayed(toGuide, 2500L);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removing the callback keeps the guide from opening while the splash is not visible.
		handler.removeCallbacks(toGuide);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		handler.postDelayed(toGuide, 2500L);
	}

	private void sendToGuideActivity() {

		Intent intent = new Intent();
		intent.setClass(this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			// Returning false without calling super skips the default back handling, so the splash
			// is not finished.
			result = false;			
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
