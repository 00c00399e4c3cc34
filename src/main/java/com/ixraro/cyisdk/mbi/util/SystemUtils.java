/*
 * Static device and app facts for MBI log lines. Several of them come from core utilities. Values
 * that Android may not supply fall back to MBIConstant.DEFAULT. Times go through DateUtils with
 * DATE_PATTERN, so they come out in the device's default time zone.
 */
package com.ixraro.cyisdk.mbi.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.mbi.constant.MBIConstant;

import java.io.File;
import java.util.Date;

/**
 * MBI日志用到的设备信息
 */
public class SystemUtils {

	/**
	 * The pattern gives local time to the second; DateUtils formats it with the US locale.
	 */
	private static final String	DATE_PATTERN	= "yyyy-MM-dd HH:mm:ss";

	/**
	 * 应用内部文件目录
	 * 
	 * @param context
	 * @return
	 */
	public static String getMemoryFilesPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * 设备id, 与平台的 getDeviceId 相同
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		return com.ixraro.cyisdk.core.utils.SystemUtils.getMBIDeviceId(context);
	}

	public static String getAppVersionName(Context context) {
		return AppInfoUtil.getVersionName(context);
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getProduct() {
		return Build.PRODUCT;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * The display metrics follow the current orientation, so height and width swap when the device
	 * rotates.
	 */
	public static int getScreenHeightSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}

	public static int getScreenWidthSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	/**
	 * 是否已root: 常见位置有 su
	 * 
	 * @return
	 */
	public static boolean getRootAhth() {
		// This only checks whether a file exists at these fixed paths. It does not try to run one.
		String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su" };
		for(String path : paths) {
			if(new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 时区, 与UTC相差的小时数
	 * 
	 * @return
	 */
	public static int getDeviceTimeZone() {
		return com.ixraro.cyisdk.core.utils.SystemUtils.getDeviceTimeZone();
	}

	public static int getMemoryTotalMB(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(info);
		// totalMem is in bytes. For example, 4 294 967 296 / 1 048 576 gives 4096 MB, and any
		// remainder is dropped.
		return (int) (info.totalMem / (1024 * 1024));
	}

	public static String getDeviceLanguage() {
		return com.ixraro.cyisdk.core.utils.SystemUtils.getDeviceLanguage();
	}

	/**
	 * Google广告id: 需要 Google Play 服务, 本应用没有, 所以为默认值
	 * 
	 * @param context
	 * @return
	 */
	public static String getGoogleAd_ID(Context context) {
		return MBIConstant.DEFAULT;
	}

	public static String getAndroid_ID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null or empty ANDROID_ID becomes DEFAULT, so this never returns a blank value.
		return TextUtils.isEmpty(id) ? MBIConstant.DEFAULT : id;
	}

	public static String getAppInstallTime(Context context) {
		try {
			// firstInstallTime is in milliseconds since the epoch. The catch covers the package
			// lookup failing.
			long time = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
			return DateUtils.formatDate(new Date(time), DATE_PATTERN);
		} catch(PackageManager.NameNotFoundException e) {
			return MBIConstant.DEFAULT;
		}
	}

	public static String getRadioVersion() {
		String radio = Build.getRadioVersion();
		// Build.getRadioVersion may be null, and null or empty becomes DEFAULT.
		return TextUtils.isEmpty(radio) ? MBIConstant.DEFAULT : radio;
	}

	public static String getDeviceStartTime() {
		// The boot moment is the current time minus the milliseconds since boot. For example, a
		// clock at 1 000 000 000 ms with 600 000 ms elapsed gives 999 400 000 ms, ten minutes
		// earlier. The result moves if the wall clock is changed.
		return DateUtils.formatDate(new Date(System.currentTimeMillis() - SystemClock.elapsedRealtime()), DATE_PATTERN);
	}

	public static String getSystemBuildTime() {
		// Build.TIME is the build timestamp in milliseconds, and it is formatted like the other
		// times.
		return DateUtils.formatDate(new Date(Build.TIME), DATE_PATTERN);
	}
}
