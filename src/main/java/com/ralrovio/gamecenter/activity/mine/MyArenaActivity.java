/*
 * Holds one process-wide static list of Games for the arena list, shared by every class that reads
 * or fills it.
 */
package com.ralrovio.gamecenter.activity.mine;

import com.ralrovio.gamecenter.bean.Games;

import java.util.ArrayList;

/**
 * 我的擂台列表
 */
public class MyArenaActivity {
	public static ArrayList<Games> myArenalist = new ArrayList<Games>();
}
