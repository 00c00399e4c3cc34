package com.ixraro.cyisdk.mbi.util;

import android.os.Environment;

public class SDCardUtils {

	/**
	 * SD卡是否挂载可写
	 * 
	 * @return
	 */
	public static boolean isAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡根目录
	 * 
	 * @return
	 */
	public static String getSDcardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
