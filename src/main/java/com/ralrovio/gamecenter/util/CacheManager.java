/*
 * Measures and clears cached files on disk through a lazily created singleton. Sizes are summed
 * recursively over files, with missing or unreadable folders counting as 0, and are formatted in
 * mebibytes. Deletion empties a folder tree depth-first but keeps the folder it was given.
 */
package com.ralrovio.gamecenter.util;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 缓存文件的大小统计与清除
 */
public class CacheManager {
	private static CacheManager instance;

	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	/**
	 * 应用文件夹与图片缓存文件夹的总大小(字节)
	 */
	public long getRootFileSize() {
		// Adds the app folder CreateFile.ROOT_DIR and the ralrovio_cache folder at the root of
		// external storage.
		return getSize(CreateFile.ROOT_DIR)
				+ getSize(new File(Environment.getExternalStorageDirectory(), "ralrovio_cache"));
	}

	private long getSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}

	/**
	 * 字节数转为 "0.00M" 形式
	 */
	public String getFileSize(long size) {
		// Divides by 1048576, so 3145728 bytes give "3.00M".
		return String.format(Locale.US, "%.2fM", size / (1024f * 1024f));
	}

	/**
	 * 删除文件夹下的所有文件与子文件夹(保留该文件夹)
	 */
	public void deleteData(String path) {
		File[] children = new File(path).listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					// Children are emptied first because File.delete fails on a non-empty
					// directory.
					deleteData(child.getAbsolutePath());
				}
				child.delete();
			}
		}
	}
}
