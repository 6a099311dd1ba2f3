/*
 * Holds one process-wide static list of Games for the fight list, shared by every class that reads
 * or fills it.
 */
package com.ralrovio.gamecenter.activity.mine;

import com.ralrovio.gamecenter.bean.Games;

import java.util.ArrayList;

/**
 * 我的挑战列表
 */
public class MyFightActivity {
	public static ArrayList<Games> myFightlist = new ArrayList<Games>();
}
