/*
 * Central constants for the MBI logging component: SDK identity values, the upload address,
 * configuration key names, shared-preference names, on-device directory paths and log file names.
 * Most entries are compile-time constants, but APP_KEY, TARGETURL_NEWMBI and every DIR path are
 * non-final statics. The DIR paths are computed once, when DIR is first loaded, from
 * MBIServiceManager's context and log directory name and from SDCardUtils. Whatever those return
 * at that moment is fixed into every path and is not refreshed later.
 */
package com.ixraro.cyisdk.mbi.constant;

import com.ixraro.cyisdk.mbi.manager.MBIServiceManager;
import com.ixraro.cyisdk.mbi.util.SDCardUtils;
import com.ixraro.cyisdk.mbi.util.SystemUtils;

import java.io.File;

public class MBIConstant {
	public static final String DEFAULT              = "-1";
	public static final String OS                   = "android";
	public static final String SDK_VER              = "v1.84";
	public static final int    REQUEST_TIMES        = 1;
	/**
	 * Non-final and initialised to DEFAULT, so any read before it is assigned sees "-1".
	 */
	public static String APP_KEY = DEFAULT;
	public static class TARGETURL{
		//MBI接收数据地址
		public static String TARGETURL_NEWMBI = "http://mon.vendor.example:81/AppServer/UploadFileServlet";
	}
	
	/**
	 * The adwords label key keeps the spelling "lable", so any lookup must use exactly this
	 * string.
	 */
	public static class META_CONFIG {

		public static final String MBI_APP_KEY = "mbi.app_key";

		public static final String MBI_UPLOAD_URL = "mbi.upload_url";

		public static final String MBI_ADWORDS_ID = "mbi.adwords_id";
		
		public static final String MBI_ADWORDS_LABLE = "mbi.adwords_lable";
	}
	
	/** APP启动存放信息的SP */
	public static class SP {

		/**
		 * SP_FILENAME names the preference file; the other entries are keys within it, plus one
		 * stored value constant.
		 */
		public static final String SP_FILENAME = "mbi_sp";

		public static final String SP_KEY_ACTIVE = "active";

		public static final String SP_VALUE_SUCCEED = "succeed";

		public static final String SP_KEY_REFERRER = "referrer";

		public static final String SP_KEY_CREATEDIR = "create_dir";
		
	}
	
	public static class DIR{
		/**
		 * Static initialisers run top to bottom, so each path builds on those above it. For
		 * example, if MEMORY_DIR is "/x/files", then MEMORY_MBI_DIR is "/x/files/MBI",
		 * MEMORY_MBI_GAME_DIR is "/x/files/MBI/" followed by the log directory name, and the log
		 * directory adds "/log".
		 */
		public static String MEMORY_DIR 							= SystemUtils.getMemoryFilesPath(MBIServiceManager.getContext());
		public static String SDCARD_DIR 							= SDCardUtils.getSDcardPath();
		public static String MEMORY_MBI_DIR 						= MEMORY_DIR+File.separator+"MBI";
		public static String SDCARD_MBI_DIR 						= SDCARD_DIR+File.separator+"MBI";
		public static String MEMORY_MBI_GAME_DIR 					= MEMORY_MBI_DIR+File.separator+MBIServiceManager.getLogDirName();
		public static String SDCARD_MBI_GAME_DIR 					= SDCARD_MBI_DIR+File.separator+MBIServiceManager.getLogDirName();
		public static String MEMORY_CMBI_GAME_LOG_DIR 				= MEMORY_MBI_GAME_DIR+File.separator+"log";
		public static String SDCARD_CMBI_GAME_LOG_DIR 				= SDCARD_MBI_GAME_DIR+File.separator+"log";
		/**
		 * MBICACHE sits directly under MBI rather than under the per-log-dir folder, so its path
		 * does not depend on getLogDirName.
		 */
		public static String MEMORY_CMBI_MBICACHE_DIR 				= MEMORY_MBI_DIR+File.separator+"MBICACHE";
		public static String SDCARD_CMBI_MBICACHE_DIR 				= SDCARD_MBI_DIR+File.separator+"MBICACHE";
		/**
		 * Despite the _DIR suffix, these two are file paths that end in DEVICEID.log.
		 */
		public static String MEMORY_CMBI_MBICACHE_DEVICEID_DIR  	= MEMORY_CMBI_MBICACHE_DIR+File.separator+"DEVICEID.log";
		public static String SDCARD_CMBI_MBICACHE_DEVICEID_DIR  	= SDCARD_CMBI_MBICACHE_DIR+File.separator+"DEVICEID.log";
	}
	
	/**
	 * One file name per event type, followed by name parts: the ".log" suffix, the zip prefix and
	 * suffix, and the suffix for a directory name used when zipping.
	 */
	public static class LOGNAME{
		public static final String ADWORDS      = "adactive.log";
		public static final String ACTIVE       = "active.log";
		public static final String TOKEN        = "gettoken.log";
		public static final String BIND         = "bindplatid.log";
		public static final String SWITCH       = "changeplatid.log";
		public static final String UNBIND       = "unbindplatid.log";
		public static final String RECHANGEBUT  = "rechargebut.log";
		public static final String CLICKBANNER  = "bannerbut.log";
		public static final String OPENBANNER   = "banner.log";
		public static final String PAGEBUT      = "pagebut.log";
		public static final String SDK_START    = "sdkstart.log";
		public static final String FINISHSHARE  = "finishshare.log";
		public static final String GAME         = "gameevent.log";
		public static final String INVITATION   = "invitation.log";
		public static final String INVITATIONBUT= "invitationbut.log";
		public static final String ASKHELP      = "askhelp.log";
		public static final String ANSWERHELP   = "answerhelp.log";
		public static final String SHARE        = "share.log";
		public static final String LOG_FILE_ENDS= ".log";
		public static final String ZIP_FILE_START= "MBI001";
		public static final String ZIP_FILE_ENDS = ".zip";
		public static final String LOG_PATH_FORZIP_DIR_ENDS = "ForZip";
	}

}
