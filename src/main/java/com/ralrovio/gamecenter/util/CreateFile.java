/*
 * Creates a ralrovio folder at the external storage root once, when the class first loads.
 */
package com.ralrovio.gamecenter.util;

import android.os.Environment;

import java.io.File;

/**
 * 应用在外部存储上的文件夹
 */
public class CreateFile {
	public static final File ROOT_DIR = new File(Environment.getExternalStorageDirectory(), "ralrovio");

	static {
		ROOT_DIR.mkdirs();
	}
}
