/*
 * Holds one shared instance that writes debug and error messages to the Android log under a single
 * tag; String.valueOf logs a null message as "null".
 */
package com.ixraro.cyisdk.mbi.log;

import android.util.Log;

/**
 * The MBI logs' own debug log.
 */
public class MBILog {

	private static final String	TAG			= "MBI";
	private static final MBILog	instance	= new MBILog();

	public static MBILog getInstance() {
		return instance;
	}

	public void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public void e(Exception e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}
