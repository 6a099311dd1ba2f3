package com.ralrovio.gamecenter;

import android.app.Activity;

/**
 * 各个页面的基类
 */
public class BaseActivity extends Activity {
}
