/*
 * Keeps the application context and the log folder name in static fields, reachable through static
 * getters. It rewrites the global MBIConstant key and URL when init gets non-empty values. Each
 * init writes the start log, and writes the active log until one write of it succeeds. When
 * uploading is on, init and onDestroy each start a background thread. UPLOAD_LOCK runs those
 * threads one after another over the memory folder and then the SD card folder. A later upload
 * posts zips that an earlier one left behind.
 */
package com.ixraro.cyisdk.mbi.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.mbi.constant.MBIConstant;
import com.ixraro.cyisdk.mbi.log.MBILog;
import com.ixraro.cyisdk.mbi.util.DateUtils;
import com.ixraro.cyisdk.mbi.util.LogUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * MBI服务: 保存上下文和日志目录名, 设置 APP_KEY 和上传地址, 写启动日志, 并把写好的日志打成
 * zip 上传。上传时先把日志文件移到 "log" + ForZip 目录下的一批, 打成 MBI001...zip, 上传成功才删除;
 * 失败的 zip 留到下次再传。
 */
public class MBIServiceManager {

	private static final MBIServiceManager	instance	= new MBIServiceManager();
	/**
	 * Every upload thread shares this lock. An upload started by init and one started by onDestroy
	 * therefore never move or zip the same files at once.
	 */
	private static final Object				UPLOAD_LOCK	= new Object();
	/**
	 * This is 15 000 ms, used in post as the HTTP timeout with zero retries.
	 */
	private static final int				TIMEOUT		= 15 * 1000;

	/**
	 * Set by init. Until then getContext falls back to the SDK's context.
	 */
	private static Context	context;
	private static String	logDirName;
	private static MBILog	log			= MBILog.getInstance();

	/**
	 * Copied from init. An instance that was never initialised keeps false, so its onDestroy
	 * uploads nothing.
	 */
	private boolean			isUpload;

	public static MBIServiceManager getInstance() {
		return instance;
	}

	/** 日志用的上下文; init 之前为 SDK 初始化时的上下文 */
	public static Context getContext() {
		return context != null ? context : AppInfoUtil.getContext();
	}

	/** MBI 目录下本游戏的目录名 (init 的 BIName) */
	public static String getLogDirName() {
		return logDirName;
	}

	/**
	 * @param activity
	 * @param BIName
	 *            日志目录名
	 * @param isUpload
	 *            启动和退出时是否上传日志
	 * @param biAppKey
	 *            写进每条日志的 APP_KEY
	 * @param mbiUrl
	 *            上传地址
	 * @param extra
	 *            未用
	 */
	public void init(Activity activity, String BIName, boolean isUpload, String biAppKey, String mbiUrl, Object extra) {
		// Keeping the application context, not the activity, means the static field does not hold
		// on to an activity after it is destroyed.
		context = activity.getApplicationContext();
		logDirName = BIName;
		this.isUpload = isUpload;
		// A null or empty key leaves the current global value in place. The value is shared, so it
		// also names every later zip.
		if(!TextUtils.isEmpty(biAppKey)) {
			MBIConstant.APP_KEY = biAppKey;
		}
		if(!TextUtils.isEmpty(mbiUrl)) {
			MBIConstant.TARGETURL.TARGETURL_NEWMBI = mbiUrl;
		}
		SharedPreferences sp = context.getSharedPreferences(MBIConstant.SP.SP_FILENAME, Context.MODE_PRIVATE);
		// The success flag is saved only after printLogContent returns true. A failed write is
		// therefore tried again on the next init.
		if(!MBIConstant.SP.SP_VALUE_SUCCEED.equals(sp.getString(MBIConstant.SP.SP_KEY_ACTIVE, ""))) {
			LogUtils.printLogLine(context, LogUtils.getActiveFirstLine(), MBIConstant.LOGNAME.ACTIVE);
			if(LogUtils.printLogContent(context, LogUtils.getActiveContent(context), MBIConstant.LOGNAME.ACTIVE)) {
				sp.edit().putString(MBIConstant.SP.SP_KEY_ACTIVE, MBIConstant.SP.SP_VALUE_SUCCEED).apply();
			}
		}
		// Unlike the active log, the start log is appended on every init.
		LogUtils.printLogLine(context, LogUtils.getSDKStartFirstLine(), MBIConstant.LOGNAME.SDK_START);
		LogUtils.printLogContent(context, LogUtils.getSDKStartContent(context), MBIConstant.LOGNAME.SDK_START);
		if(isUpload) {
			startUpload();
		}
	}

	public void onDestroy() {
		if(isUpload) {
			startUpload();
		}
	}

	private void startUpload() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized(UPLOAD_LOCK) {
					upload(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR);
					upload(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR);
				}
			}
		}).start();
	}

	private void upload(String logDir) {
		// listFiles returns null for a missing or unreadable folder. Batching is then skipped, but
		// the zip folder below is still scanned.
		File[] logs = new File(logDir).listFiles();
		File zipDir = new File(logDir + MBIConstant.LOGNAME.LOG_PATH_FORZIP_DIR_ENDS);
		try {
			if(logs != null && logs.length > 0) {
				// The millisecond timestamp gives each batch its own name. If the folder already
				// exists, mkdirs returns false and this batch is abandoned.
				String name = MBIConstant.LOGNAME.ZIP_FILE_START + "_" + MBIConstant.APP_KEY + "_"
						+ DateUtils.formatDate(new Date(), "yyyyMMddHHmmssSSS");
				File batch = new File(zipDir, name);
				if(!batch.mkdirs()) {
					throw new IOException("cannot create " + batch);
				}
				// Only names ending in LOG_FILE_ENDS are moved, and other entries stay where they
				// are.
				for(File file : logs) {
					if(file.getName().endsWith(MBIConstant.LOGNAME.LOG_FILE_ENDS)) {
						file.renameTo(new File(batch, file.getName()));
					}
				}
				// The zip is created beside its batch folder, under the same name plus
				// ZIP_FILE_ENDS.
				zip(batch, new File(zipDir, name + MBIConstant.LOGNAME.ZIP_FILE_ENDS));
			}
		} catch(Exception e) {
			// Any failure while batching is only logged. Control still goes on to post the zips
			// already present.
			log.e(e);
		}
		File[] zips = zipDir.listFiles();
		if(zips == null) {
			return;
		}
		// Every zip in the folder is posted, including zips left by earlier uploads that failed.
		for(File zip : zips) {
			if(zip.getName().endsWith(MBIConstant.LOGNAME.ZIP_FILE_ENDS)) {
				post(zip);
			}
		}
	}

	/**
	 * Each file is deleted once its entry is closed. The folder is removed at the end.
	 */
	private static void zip(File batch, File zip) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try {
			byte[] buffer = new byte[8192];
			for(File file : batch.listFiles()) {
				out.putNextEntry(new ZipEntry(file.getName()));
				InputStream in = new FileInputStream(file);
				try {
					for(int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				out.closeEntry();
				file.delete();
			}
		} finally {
			out.close();
		}
		// File.delete removes only an empty folder, so this succeeds only if every file above was
		// deleted.
		batch.delete();
	}

	private void post(final File zip) {
		try {
			RequestParams params = new RequestParams();
			params.put("file", zip, "application/zip");
			SyncHttpClient client = new SyncHttpClient();
			// SyncHttpClient runs the handler on this thread before post returns, so zips go out
			// one at a time, each with a single attempt.
			client.setMaxRetriesAndTimeout(0, TIMEOUT);
			client.post(getContext(), MBIConstant.TARGETURL.TARGETURL_NEWMBI, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					log.d("upload success:" + zip.getName());
					// Deleting only on success keeps a rejected or unsent zip for the next upload.
					zip.delete();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					log.e("upload failure:" + zip.getName() + " " + statusCode + " " + error);
				}
			});
		} catch(Exception e) {
			log.e(e);
		}
	}
}
