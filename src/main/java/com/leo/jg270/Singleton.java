package com.leo.jg270;

import android.os.Environment;

/**
 * Global statics; screenW and screenH read 0 until some code assigns them.
 */
public class Singleton {
	/**
	 * root path for save some file in the SD card
	 * */
	public static String SAVE_ROOT_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/Happy Caw/";
	/**
	 * save the screen Width
	 * */
	public static int screenW;
	/**
	 * save the screen Height
	 * */
	public static int screenH;
}
