package com.ixraro.cyisdk.mbi.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.mbi.constant.MBIConstant;
import com.ixraro.cyisdk.mbi.log.MBILog;
import com.ixraro.cyisdk.mbi.manager.MBIServiceManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class LogUtils {
	private static MBILog	log			= MBILog.getInstance();
	private static final char	SEPARATOR	= '\u0001';

	/**
	 * 打印每条日志信息
	 * 
	 * @param context
	 * @param line
	 *            日志行信息
	 * @param fileName
	 *            文件名
	 * @return
	 */
	public static boolean printLogLine(Context context, String line, String fileName) {
		if(SDCardUtils.isAvailable()) {
			return printLogLineToSD(context, line, fileName);
		} else {
			return printLogLineToME(context, line, fileName);
		}
	}

	/**
	 * 打印每条日志信息
	 * 
	 * @param context
	 * @param line
	 *            日志行信息
	 * @param fileName
	 *            文件名
	 * @return
	 */
	public static boolean printLogContent(Context context, String line, String fileName) {
		if(SDCardUtils.isAvailable()) {
			return printLogContentToSD(context, line, fileName);
		} else {
			return printLogContentToME(context, line, fileName);
		}
	}

	private static boolean printLogLineToSD(Context context, String line, String fileName) {

		if(TextUtils.isEmpty(MBIConstant.DIR.SDCARD_DIR)) {
			log.e("SDCARD_AbsolutePath is null");
			return false;
		}

		if(FileUtils.isExistDir(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR)) {
			return writeLogLine(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR, line, fileName);
		} else {
			FileUtils.createMemoryAndSDCardDir(context, MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR,
					MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR);
			return writeLogLine(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR, line, fileName);
		}

	}

	private static boolean printLogContentToSD(Context context, String line, String fileName) {

		if(TextUtils.isEmpty(MBIConstant.DIR.SDCARD_DIR)) {
			log.e("SDCARD_AbsolutePath is null");
			return false;
		}

		if(FileUtils.isExistDir(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR)) {
			return writeLogContent(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR, line, fileName);
		} else {
			FileUtils.createMemoryAndSDCardDir(context, MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR,
					MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR);
			return writeLogContent(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR, line, fileName);
		}

	}

	private static boolean printLogLineToME(Context context, String line, String fileName) {

		if(TextUtils.isEmpty(MBIConstant.DIR.MEMORY_DIR)) {
			log.e("MEMORY_AbsolutePath is null");
			return false;
		}

		if(FileUtils.isExistDir(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR)) {
			return writeLogLine(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, line, fileName);
		} else {
			FileUtils.createMemoryAndSDCardDir(context, MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR,
					MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR);
			return writeLogLine(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, line, fileName);
		}

	}

	private static boolean printLogContentToME(Context context, String line, String fileName) {

		if(TextUtils.isEmpty(MBIConstant.DIR.MEMORY_DIR)) {
			log.e("MEMORY_AbsolutePath is null");
			return false;
		}

		if(FileUtils.isExistDir(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR)) {
			return writeLogContent(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, line, fileName);
		} else {
			FileUtils.createMemoryAndSDCardDir(context, MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR,
					MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR);
			return writeLogContent(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, line, fileName);
		}

	}

	private static boolean writeLogLine(String rootPath, String line, String fileName) {

		boolean flag = false;
		try {
			File file = new File(rootPath + File.separator + fileName);
			if(!file.exists()) {
				boolean isSuccess = file.createNewFile();
				if(isSuccess) {
					FileUtils.write(file, line);
					log.d("write line success:" + line);
					flag = true;
				} else {
					log.d("write line failure:" + line);
				}
			}
		} catch(Exception e) {
			log.e(e);
		}
		return flag;

	}

	private static boolean writeLogContent(String rootPath, String line, String fileName) {

		boolean flag = false;
		try {
			File file = new File(rootPath + File.separator + fileName);
			if(!file.exists()) {
				boolean isSuccess = file.createNewFile();
				if(isSuccess) {
					FileUtils.write(file, line);
					log.d("write line success:" + line);
					flag = true;
				} else {
					log.d("write line failure:" + line);
				}
			} else {
				FileUtils.write(file, line);
				flag = true;
				log.d("write content success:" + line);
			}
		} catch(Exception e) {
			log.e(e);
		}
		return flag;

	}

	private static String getCommonFirstLine() {

		StringBuffer builder = new StringBuffer();
		builder.append("time");
		builder.append(SEPARATOR);
		builder.append("appkey");
		builder.append(SEPARATOR);
		builder.append("uuid");
		builder.append(SEPARATOR);
		builder.append("gamechannel");
		builder.append(SEPARATOR);
		builder.append("gameverion");
		builder.append(SEPARATOR);
		builder.append("operators");
		builder.append(SEPARATOR);
		builder.append("system");
		builder.append(SEPARATOR);
		builder.append("device");
		builder.append(SEPARATOR);
		builder.append("resolution");
		builder.append(SEPARATOR);
		builder.append("network");
		builder.append(SEPARATOR);
		builder.append("isjailbreak");
		return builder.toString();
	}

	private static String getCommonContent(Context context) {

		// uuid
		String uuid = SystemUtils.getDeviceId(context);
		// channel
		String channel = AppInfoUtil.getMediaChannelID();
		// gameversion
		String gameversion = SystemUtils.getAppVersionName(context);
		if(TextUtils.isEmpty(gameversion) || gameversion == null) {
			gameversion = MBIConstant.DEFAULT;
		}
		// 运营商
		String operators = MBIConstant.DEFAULT;
		// system
		String system = SystemUtils.getSystemVersion();
		if(TextUtils.isEmpty(system) || system == null) {
			system = MBIConstant.DEFAULT;
		}
		// device
		String device = SystemUtils.getProduct() + " " + SystemUtils.getModel();
		if(TextUtils.isEmpty(device) || device == null) {
			device = MBIConstant.DEFAULT;
		}
		// resolution: 短边*长边
		int longSide = SystemUtils.getScreenHeightSize(MBIServiceManager.getContext());
		int shortSide = SystemUtils.getScreenWidthSize(MBIServiceManager.getContext());
		int temp = 0;
		if(shortSide > longSide) {
			temp = longSide;
			longSide = shortSide;
			shortSide = temp;
		}

		String resolution = shortSide + "*" + longSide;
		if(TextUtils.isEmpty(resolution) || resolution == null) {
			resolution = MBIConstant.DEFAULT;
		}
		// network
		String network = NetWorkUtils.getNetType(context);
		if(TextUtils.isEmpty(network) || network == null) {
			network = MBIConstant.DEFAULT;
		}
		// isJailBreak
		int isJailBreak = SystemUtils.getRootAhth() ? 1 : 0;

		return SEPARATOR + MBIConstant.APP_KEY + SEPARATOR + uuid + SEPARATOR + channel + SEPARATOR + gameversion + SEPARATOR + operators
				+ SEPARATOR + system + SEPARATOR + device + SEPARATOR + resolution + SEPARATOR + network + SEPARATOR + isJailBreak;

	}

	// 1001：激活
	/**
	 * 1001 日志头
	 * 
	 * @return
	 */
	public static String getActiveFirstLine() {
		StringBuffer builder = new StringBuffer();
		builder.append(getCommonFirstLine());
		builder.append(SEPARATOR);
		builder.append("code");
		builder.append(SEPARATOR);
		builder.append("version");
		builder.append(SEPARATOR);
		builder.append("ip");
		builder.append(SEPARATOR);
		builder.append("timezone");
		return builder.toString();
	}

	/**
	 * 1001 日志内容
	 * 
	 * @param context
	 * @return
	 */
	public static String getActiveContent(Context context) {

		// time
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

		if(TextUtils.isEmpty(time) || time == null) {
			time = MBIConstant.DEFAULT;
		}

		// code
		final String code = "1001";
		// version
		final String version = MBIConstant.SDK_VER;
		// ip
		String ip = NetWorkUtils.getLocalIpAddress(context);

		// 时区
		int timeZone = SystemUtils.getDeviceTimeZone();

		StringBuffer builder = new StringBuffer();
		builder.append(time);
		builder.append(getCommonContent(context));
		builder.append(SEPARATOR);
		builder.append(code);
		builder.append(SEPARATOR);
		builder.append(version);
		builder.append(SEPARATOR);
		builder.append(ip);
		builder.append(SEPARATOR);
		builder.append(timeZone);

		return builder.toString();

	}

	// 1003：SDK启动
	/**
	 * 1003 日志头
	 * 
	 * @return
	 */
	public static String getSDKStartFirstLine() {
		StringBuffer builder = new StringBuffer();
		builder.append(getCommonFirstLine());
		builder.append(SEPARATOR);
		builder.append("code");
		builder.append(SEPARATOR);
		builder.append("version");
		builder.append(SEPARATOR);
		builder.append("ip");
		builder.append(SEPARATOR);
		builder.append("timezone");
		builder.append(SEPARATOR);
		builder.append("memory");
		builder.append(SEPARATOR);
		builder.append("language");
		builder.append(SEPARATOR);
		builder.append("gpsid");
		builder.append(SEPARATOR);
		builder.append("androidid");
		builder.append(SEPARATOR);
		builder.append("installtime");
		builder.append(SEPARATOR);
		builder.append("radioversion");
		builder.append(SEPARATOR);
		builder.append("devstarttime");
		builder.append(SEPARATOR);
		builder.append("romversion");
		return builder.toString();
	}

	/**
	 * 1003 日志内容
	 * 
	 * @param context
	 * @return
	 */
	public static String getSDKStartContent(Context context) {

		// time
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

		if(TextUtils.isEmpty(time) || time == null) {
			time = MBIConstant.DEFAULT;
		}

		// code
		final String code = "1003";
		// version
		final String version = MBIConstant.SDK_VER;
		// ip
		String ip = NetWorkUtils.getLocalIpAddress(context);

		// 时区
		int timeZone = SystemUtils.getDeviceTimeZone();
		// 内存大小
		int memory = SystemUtils.getMemoryTotalMB(context);
		// 语言
		String deviceLanguage = SystemUtils.getDeviceLanguage();
		// gpsId
		String gpsid = SystemUtils.getGoogleAd_ID(context);
		// android_id
		String android_id = SystemUtils.getAndroid_ID(context);
		// 安装时间
		String installTime = SystemUtils.getAppInstallTime(context);
		// 基带版本
		String radioVersion = SystemUtils.getRadioVersion();
		// 设备启动时间
		String devStartTime = SystemUtils.getDeviceStartTime();
		// rom版本
		String romVersion = SystemUtils.getSystemBuildTime();

		StringBuffer builder = new StringBuffer();
		builder.append(time);
		builder.append(getCommonContent(context));
		builder.append(SEPARATOR);
		builder.append(code);
		builder.append(SEPARATOR);
		builder.append(version);
		builder.append(SEPARATOR);
		builder.append(ip);
		builder.append(SEPARATOR);
		builder.append(timeZone);
		builder.append(SEPARATOR);
		builder.append(memory);
		builder.append(SEPARATOR);
		builder.append(deviceLanguage);
		builder.append(SEPARATOR);
		builder.append(gpsid);
		builder.append(SEPARATOR);
		builder.append(android_id);
		builder.append(SEPARATOR);
		builder.append(installTime);
		builder.append(SEPARATOR);
		builder.append(radioVersion);
		builder.append(SEPARATOR);
		builder.append(devStartTime);
		builder.append(SEPARATOR);
		builder.append(romVersion);

		return builder.toString();

	}

	// 1004：充值点击
	/**
	 * 1004 日志头
	 * 
	 * @return
	 */
	public static String getRechargeButFirstLine() {
		StringBuffer builder = new StringBuffer();
		builder.append(getCommonFirstLine());
		builder.append(SEPARATOR);
		builder.append("code");
		builder.append(SEPARATOR);
		builder.append("version");
		builder.append(SEPARATOR);
		builder.append("ip");
		builder.append(SEPARATOR);
		builder.append("rechargeresult");
		builder.append(SEPARATOR);
		builder.append("payamount");
		builder.append(SEPARATOR);
		builder.append("uuid");
		builder.append(SEPARATOR);
		builder.append("timezone");
		return builder.toString();
	}

	/**
	 * 1004 日志内容
	 * 
	 * @param context
	 * @return
	 */
	public static String getRechargeButContent(Context context, int rechargeresult, float payamount, String uuid) {

		// time
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

		if(TextUtils.isEmpty(time) || time == null) {
			time = MBIConstant.DEFAULT;
		}

		// code
		final String code = "1004";
		// version
		final String version = MBIConstant.SDK_VER;
		// ip
		String ip = NetWorkUtils.getLocalIpAddress(context);

		// 时区
		int timeZone = SystemUtils.getDeviceTimeZone();

		StringBuffer builder = new StringBuffer();
		builder.append(time);
		builder.append(getCommonContent(context));
		builder.append(SEPARATOR);
		builder.append(code);
		builder.append(SEPARATOR);
		builder.append(version);
		builder.append(SEPARATOR);
		builder.append(ip);
		builder.append(SEPARATOR);
		builder.append(rechargeresult);
		builder.append(SEPARATOR);
		builder.append(payamount);
		builder.append(SEPARATOR);
		builder.append(uuid);
		builder.append(SEPARATOR);
		builder.append(timeZone);

		return builder.toString();

	}

	// 1005：邀请点击
	/**
	 * 1005 日志头
	 * 
	 * @return
	 */
	public static String getInvitationButFirstLine() {
		StringBuffer builder = new StringBuffer();
		builder.append(getCommonFirstLine());
		builder.append(SEPARATOR);
		builder.append("code");
		builder.append(SEPARATOR);
		builder.append("version");
		builder.append(SEPARATOR);
		builder.append("ip");
		builder.append(SEPARATOR);
		builder.append("invitationid");
		builder.append(SEPARATOR);
		builder.append("timezone");
		builder.append(SEPARATOR);
		builder.append("uuid");
		return builder.toString();
	}

	/**
	 * 1005 日志内容
	 * 
	 * @param context
	 * @return
	 */
	public static String getInvitationButContent(Context context, String invitationid, String uuid) {

		// time
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

		if(TextUtils.isEmpty(time) || time == null) {
			time = MBIConstant.DEFAULT;
		}

		// code
		final String code = "1005";
		// version
		final String version = MBIConstant.SDK_VER;
		// ip
		String ip = NetWorkUtils.getLocalIpAddress(context);
		// 时区
		int timeZone = SystemUtils.getDeviceTimeZone();

		StringBuffer builder = new StringBuffer();
		builder.append(time);
		builder.append(getCommonContent(context));
		builder.append(SEPARATOR);
		builder.append(code);
		builder.append(SEPARATOR);
		builder.append(version);
		builder.append(SEPARATOR);
		builder.append(ip);
		builder.append(SEPARATOR);
		builder.append(invitationid);
		builder.append(SEPARATOR);
		builder.append(timeZone);
		builder.append(SEPARATOR);
		builder.append(uuid);

		return builder.toString();

	}

	// 1006：邀请详情
	/**
	 * 1006 日志头
	 * 
	 * @return
	 */
	public static String getInvitationFirstLine() {
		StringBuffer builder = new StringBuffer();
		builder.append(getCommonFirstLine());
		builder.append(SEPARATOR);
		builder.append("code");
		builder.append(SEPARATOR);
		builder.append("version");
		builder.append(SEPARATOR);
		builder.append("ip");
		builder.append(SEPARATOR);
		builder.append("uuid2");
		builder.append(SEPARATOR);
		builder.append("invitationnum");
		builder.append(SEPARATOR);
		builder.append("openid");
		builder.append(SEPARATOR);
		builder.append("timezone");
		builder.append(SEPARATOR);
		builder.append("invitationid");
		return builder.toString();
	}

	/**
	 * 1006 日志内容
	 * 
	 * @param context
	 * @return
	 */
	public static String getInvitationContent(Context context, String uuid2, int invitationnum, String openid, String invitationid) {

		// time
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

		if(TextUtils.isEmpty(time) || time == null) {
			time = MBIConstant.DEFAULT;
		}

		// code
		final String code = "1006";
		// version
		final String version = MBIConstant.SDK_VER;
		// ip
		String ip = NetWorkUtils.getLocalIpAddress(context);
		// 时区
		int timeZone = SystemUtils.getDeviceTimeZone();

		StringBuffer builder = new StringBuffer();
		builder.append(time);
		builder.append(getCommonContent(context));
		builder.append(SEPARATOR);
		builder.append(code);
		builder.append(SEPARATOR);
		builder.append(version);
		builder.append(SEPARATOR);
		builder.append(ip);
		builder.append(SEPARATOR);
		builder.append(uuid2);
		builder.append(SEPARATOR);
		builder.append(invitationnum);
		builder.append(SEPARATOR);
		builder.append(openid);
		builder.append(SEPARATOR);
		builder.append(timeZone);
		builder.append(SEPARATOR);
		builder.append(invitationid);

		return builder.toString();

	}

	// 1000：adwords
	/**
	 * 1000 日志内容
	 * 
	 * @param context
	 * @return
	 */
	public static String getAdwordsContent(Context context, String queryApp) throws UnsupportedEncodingException {

		// time
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		if(TextUtils.isEmpty(time) || time == null) {
			time = MBIConstant.DEFAULT;
		}

		StringBuffer builder = new StringBuffer();

		// 将键值对取出来
		Map<String, String> map = new LinkedHashMap<String, String>();
		String[] pairs = queryApp.split("&");

		for(String pair : pairs) {
			// "="后面的都是值
			int index = pair.indexOf("=");
			if(index < 0) {
				continue;
			}

			String key = pair.substring(0, index);// key值
			String value = pair.substring(index + 1);// value值

			key = URLDecoder.decode(key.toUpperCase(), "UTF-8");
			value = URLDecoder.decode(value, "UTF-8");
			map.put(key, value);
		}

		// ---开始拼接
		String net = MBIConstant.DEFAULT;
		if(TextUtils.isEmpty(map.get("NET"))) {
			net = MBIConstant.DEFAULT;
		} else {
			net = map.get("NET");
		}
		if(net.equalsIgnoreCase("src")) {
			net = "search";
		} else if(net.equalsIgnoreCase("dis")) {
			net = "display";
		} else if(net.equalsIgnoreCase("ytb")) {
			net = "youtube";
		} else if(net.equalsIgnoreCase("uni")) {
			net = "universal";
		} else {
			net = MBIConstant.DEFAULT;
		}

		String cid = MBIConstant.DEFAULT;
		if(TextUtils.isEmpty(map.get("CID"))) {
			cid = MBIConstant.DEFAULT;
		} else {
			cid = map.get("CID");
		}
		String ag = MBIConstant.DEFAULT;// ag
		if(TextUtils.isEmpty(map.get("AG"))) {
			ag = MBIConstant.DEFAULT;
		} else {
			ag = map.get("AG");
		}
		String kw = MBIConstant.DEFAULT;// kw
		if(TextUtils.isEmpty(map.get("KW"))) {
			kw = MBIConstant.DEFAULT;
		} else {
			kw = map.get("KW");
		}

		String pl = MBIConstant.DEFAULT;
		if(TextUtils.isEmpty(map.get("PL"))) {
			pl = MBIConstant.DEFAULT;
		} else {
			pl = map.get("PL");
		}

		String inT = MBIConstant.DEFAULT;
		if(TextUtils.isEmpty(map.get("INT"))) {
			inT = MBIConstant.DEFAULT;
		} else {
			inT = map.get("INT");
		}

		String oth = MBIConstant.DEFAULT;
		if(TextUtils.isEmpty(map.get("OTH"))) {
			oth = MBIConstant.DEFAULT;
		} else {
			oth = map.get("OTH");
		}

		builder.append(time);
		builder.append(getCommonContent(context));
		builder.append(SEPARATOR);
		builder.append("1000");// code
		builder.append(SEPARATOR);
		builder.append(MBIConstant.SDK_VER);// version
		builder.append(SEPARATOR);
		builder.append(NetWorkUtils.getLocalIpAddress(context));// ip
		builder.append(SEPARATOR);
		builder.append(net);// net
		builder.append(SEPARATOR);
		builder.append(cid);// cid
		builder.append(SEPARATOR);
		builder.append(ag);// ag
		builder.append(SEPARATOR);
		builder.append(kw);// kw
		builder.append(SEPARATOR);
		builder.append(pl);// pl
		builder.append(SEPARATOR);
		builder.append(inT);// int
		builder.append(SEPARATOR);
		builder.append(oth);// oth
		builder.append(SEPARATOR);
		builder.append(SystemUtils.getDeviceTimeZone());// 时区
		return builder.toString();

	}

	/**
	 * 1007日志内容,上传Token
	 * 
	 * @param context
	 * @return
	 */
	public static String getTokenContent(Context context, String token) {

		// time
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

		if(TextUtils.isEmpty(time) || time == null) {
			time = MBIConstant.DEFAULT;
		}

		// code
		final String code = "1007";
		// version
		final String version = MBIConstant.SDK_VER;
		// ip
		String ip = NetWorkUtils.getLocalIpAddress(context);

		// 时区
		int timeZone = SystemUtils.getDeviceTimeZone();

		StringBuffer builder = new StringBuffer();
		builder.append(time);
		builder.append(getCommonContent(context));

		builder.append(SEPARATOR);
		builder.append(code);
		builder.append(SEPARATOR);
		builder.append(version);
		builder.append(SEPARATOR);
		builder.append(ip);
		builder.append(SEPARATOR);
		builder.append(timeZone);
		builder.append(SEPARATOR);
		builder.append(token);
		return builder.toString();

	}

	/**
	 * 1008上传账号绑定状态
	 * 
	 * @param context
	 * @param bindtempid
	 *            邀请标识符
	 * @param cyorfbuid
	 *            假如绑定了只有畅游id
	 * @param status
	 *            绑定操作 int 绑定状态（1：成功，0：失败）
	 * @param bindtime
	 *            绑定时长
	 * @param gameaccount
	 *            游戏账户id
	 * @param gameserver
	 *            游戏服务器id
	 * @param successtime
	 *            登陆时间??
	 * @param bindaccount
	 *            绑定账户id
	 * @return
	 */
	public static String getBindContent(Context context, String bindtempid, String cyorfbuid, String status, String bindtime, String gameaccount,
			String gameserver, String successtime, String bindaccount) {
		// time
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

		if(TextUtils.isEmpty(time) || time == null) {
			time = MBIConstant.DEFAULT;
		}

		// code
		final String code = "1008";
		// version
		final String version = MBIConstant.SDK_VER;
		// ip
		String ip = NetWorkUtils.getLocalIpAddress(context);

		StringBuffer builder = new StringBuffer();
		builder.append(time);
		builder.append(getCommonContent(context));
		builder.append(SEPARATOR);
		builder.append(code);
		builder.append(SEPARATOR);
		builder.append(version);
		builder.append(SEPARATOR);
		builder.append(ip);
		builder.append(SEPARATOR);
		builder.append(cyorfbuid);
		builder.append(SEPARATOR);
		builder.append(status);
		builder.append(SEPARATOR);
		builder.append(bindtempid);
		builder.append(SEPARATOR);
		builder.append(bindtime);
		builder.append(SEPARATOR);
		builder.append(gameaccount);
		builder.append(SEPARATOR);
		builder.append(SystemUtils.getDeviceTimeZone());// 时区
		builder.append(SEPARATOR);
		builder.append(gameserver);
		builder.append(SEPARATOR);
		builder.append(successtime);
		builder.append(SEPARATOR);
		builder.append(bindaccount);
		return builder.toString();

	}

	/**
	 * 1009上传账号解绑状态 int 绑定状态（1：成功，0：失败）
	 * 
	 * @param context
	 * @param unbindtempid
	 *            邀请标识符
	 * @param cyorfbuid
	 *            假如绑定了只有畅游id
	 * @param status
	 *            绑定操作
	 * @param unbindtime
	 *            绑定时长
	 * @return
	 */
	public static String getUnBindContent(Context context, String unbindtempid, String cyorfbuid, String status, String unbindtime) {

		// time
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

		if(TextUtils.isEmpty(time) || time == null) {
			time = MBIConstant.DEFAULT;
		}

		// code
		final String code = "1009";
		// version
		final String version = MBIConstant.SDK_VER;
		// ip
		String ip = NetWorkUtils.getLocalIpAddress(context);
		StringBuffer builder = new StringBuffer();
		builder.append(time);
		builder.append(getCommonContent(context));
		builder.append(SEPARATOR);
		builder.append(code);
		builder.append(SEPARATOR);
		builder.append(version);
		builder.append(SEPARATOR);
		builder.append(ip);
		builder.append(SEPARATOR);
		builder.append(cyorfbuid);
		builder.append(SEPARATOR);
		builder.append(status);
		builder.append(SEPARATOR);
		builder.append(unbindtempid);
		builder.append(SEPARATOR);
		builder.append(unbindtime);
		builder.append(SEPARATOR);
		builder.append(SystemUtils.getDeviceTimeZone());// 时区
		return builder.toString();

	}

	/**
	 * 1010上传帐号切换状态
	 * 
	 * @param context
	 * @param cyorfbuid
	 *            一直是畅游id???
	 * @param logintempid
	 *            登陆id
	 * @param loginway
	 *            登录方式
	 * @return
	 */
	public static String getSwitchContent(Context context, String cyorfbuid, String logintempid, String loginway) {

		// time
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

		if(TextUtils.isEmpty(time) || time == null) {
			time = MBIConstant.DEFAULT;
		}

		// code
		final String code = "1010";
		// version
		final String version = MBIConstant.SDK_VER;
		// ip
		String ip = NetWorkUtils.getLocalIpAddress(context);

		StringBuffer builder = new StringBuffer();
		builder.append(time);
		builder.append(getCommonContent(context));
		builder.append(SEPARATOR);
		builder.append(code);
		builder.append(SEPARATOR);
		builder.append(version);
		builder.append(SEPARATOR);
		builder.append(ip);
		builder.append(SEPARATOR);
		builder.append(logintempid);
		builder.append(SEPARATOR);
		builder.append(cyorfbuid);
		builder.append(SEPARATOR);
		builder.append(loginway);
		builder.append(SEPARATOR);
		builder.append(SystemUtils.getDeviceTimeZone());// 时区
		return builder.toString();

	}

	/**
	 * 游戏事件日志内容,事件码由调用方传入
	 * 
	 * @param context
	 * @return
	 */
	public static String getGameEventContent(Context context, String eventInfo) {

		// time
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

		if(TextUtils.isEmpty(time) || time == null) {
			time = MBIConstant.DEFAULT;
		}

		StringBuffer builder = new StringBuffer();
		builder.append(time);
		builder.append(getCommonContent(context));
		builder.append(SEPARATOR);
		builder.append(eventInfo);
		builder.append(SEPARATOR);
		builder.append(MBIConstant.SDK_VER);// version
		builder.append(SEPARATOR);
		builder.append(NetWorkUtils.getLocalIpAddress(context));
		builder.append(SEPARATOR);
		builder.append(SystemUtils.getDeviceTimeZone());// 时区
		builder.append(SEPARATOR);
		builder.append(SystemUtils.getDeviceLanguage());// language

		return builder.toString();

	}

	/**
	 * 打开banner的内容
	 * 
	 * @param context
	 * @return
	 */
	public static String getOpenBannerContent(Context context, String bannercontent, String advertiserid, String sceneid, String bannerkey,
			String bannervalue) {

		// time
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

		if(TextUtils.isEmpty(time) || time == null) {
			time = MBIConstant.DEFAULT;
		}

		// ip
		String ip = NetWorkUtils.getLocalIpAddress(context);

		StringBuffer builder = new StringBuffer();
		builder.append(time);
		builder.append(getCommonContent(context));
		builder.append(SEPARATOR);
		builder.append("1011");
		builder.append(SEPARATOR);
		builder.append(MBIConstant.SDK_VER);// version
		builder.append(SEPARATOR);
		builder.append(ip);
		builder.append(SEPARATOR);
		builder.append(advertiserid);
		builder.append(SEPARATOR);
		builder.append(sceneid);
		builder.append(SEPARATOR);
		builder.append(bannerkey);
		builder.append(SEPARATOR);
		builder.append(bannervalue);

		builder.append(SEPARATOR);
		builder.append(SystemUtils.getDeviceTimeZone());// 时区

		return builder.toString();

	}

	/**
	 * 点击第几个按钮的id
	 * 
	 * @param context
	 * @param buttonid
	 * @return
	 */
	public static String getClickBannerContent(Context context, String buttonid, String advertiserid, String sceneid) {

		// time
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

		if(TextUtils.isEmpty(time) || time == null) {
			time = MBIConstant.DEFAULT;
		}

		// ip
		String ip = NetWorkUtils.getLocalIpAddress(context);

		StringBuffer builder = new StringBuffer();
		builder.append(time);
		builder.append(getCommonContent(context));
		builder.append(SEPARATOR);
		builder.append("1012");
		builder.append(SEPARATOR);
		builder.append(MBIConstant.SDK_VER);// version
		builder.append(SEPARATOR);
		builder.append(ip);
		builder.append(SEPARATOR);
		builder.append(buttonid);
		builder.append(SEPARATOR);
		builder.append(advertiserid);
		builder.append(SEPARATOR);
		builder.append(sceneid);
		builder.append(SEPARATOR);
		builder.append(SystemUtils.getDeviceTimeZone());// 时区

		return builder.toString();

	}

	// 分享
	/**
	 * 分享
	 * 
	 * @param context
	 * @param androidid
	 *            android 的内部标识 确保其唯一性（临时分割） 分享结果（1：成功，0：失败）
	 * @param shareplatform
	 * @param uuid
	 * @return
	 */
	public static String getShareContent(Context context, String uuid, String androidid, String shareplatform) {

		// time
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

		if(TextUtils.isEmpty(time) || time == null) {
			time = MBIConstant.DEFAULT;
		}

		// ip
		String ip = NetWorkUtils.getLocalIpAddress(context);

		StringBuffer builder = new StringBuffer();
		builder.append(time);
		builder.append(getCommonContent(context));
		builder.append(SEPARATOR);
		builder.append("1013");
		builder.append(SEPARATOR);
		builder.append(MBIConstant.SDK_VER);// version
		builder.append(SEPARATOR);
		builder.append(ip);
		builder.append(SEPARATOR);
		builder.append(androidid);
		builder.append(SEPARATOR);
		builder.append(uuid);
		builder.append(SEPARATOR);
		builder.append(shareplatform);
		builder.append(SEPARATOR);
		builder.append(SystemUtils.getDeviceTimeZone());// 时区

		return builder.toString();

	}

	// 完成分享
	/**
	 * 完成分享
	 * 
	 * @param context
	 * @param uuid
	 * @param shareplatform
	 * @return
	 */
	public static String getFinishShareContent(Context context, String uuid, String share_android_id, String shareplatform) {

		// time
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

		if(TextUtils.isEmpty(time) || time == null) {
			time = MBIConstant.DEFAULT;
		}

		// ip
		String ip = NetWorkUtils.getLocalIpAddress(context);

		StringBuffer builder = new StringBuffer();
		builder.append(time);
		builder.append(getCommonContent(context));
		builder.append(SEPARATOR);
		builder.append("1014");
		builder.append(SEPARATOR);
		builder.append(MBIConstant.SDK_VER);// version
		builder.append(SEPARATOR);
		builder.append(ip);
		builder.append(SEPARATOR);
		builder.append(share_android_id);
		builder.append(SEPARATOR);
		builder.append(uuid);
		builder.append(SEPARATOR);
		builder.append(shareplatform);
		builder.append(SEPARATOR);
		builder.append(SystemUtils.getDeviceTimeZone());// 时区

		return builder.toString();

	}

	/**
	 * 请求帮助
	 * 
	 * @param context
	 * @return
	 */
	public static String getAskHelpContent(Context context, String uuid, String askhelpid, String latestorder) {

		// time
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

		if(TextUtils.isEmpty(time) || time == null) {
			time = MBIConstant.DEFAULT;
		}

		// ip
		String ip = NetWorkUtils.getLocalIpAddress(context);

		StringBuffer builder = new StringBuffer();
		builder.append(time);
		builder.append(getCommonContent(context));
		builder.append(SEPARATOR);
		builder.append("1015");
		builder.append(SEPARATOR);
		builder.append(MBIConstant.SDK_VER);// version
		builder.append(SEPARATOR);
		builder.append(ip);
		builder.append(SEPARATOR);
		builder.append(uuid);
		builder.append(SEPARATOR);
		builder.append(askhelpid);
		builder.append(SEPARATOR);
		builder.append(latestorder);
		builder.append(SEPARATOR);
		builder.append(SystemUtils.getDeviceTimeZone());// 时区
		return builder.toString();

	}

	/**
	 * 回复帮助
	 * 
	 * @param context
	 * @return
	 */
	public static String getAnswerHelpContent(Context context, String uuid, String answerid, String solved, String solvedid) {

		// time
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

		if(TextUtils.isEmpty(time) || time == null) {
			time = MBIConstant.DEFAULT;
		}

		// ip
		String ip = NetWorkUtils.getLocalIpAddress(context);

		StringBuffer builder = new StringBuffer();
		builder.append(time);
		builder.append(getCommonContent(context));
		builder.append(SEPARATOR);
		builder.append("1016");
		builder.append(SEPARATOR);
		builder.append(MBIConstant.SDK_VER);// version
		builder.append(SEPARATOR);
		builder.append(ip);
		builder.append(SEPARATOR);
		builder.append(uuid);
		builder.append(SEPARATOR);
		builder.append(answerid);
		builder.append(SEPARATOR);
		builder.append(solved);
		builder.append(SEPARATOR);
		builder.append(solvedid);
		builder.append(SEPARATOR);
		builder.append(SystemUtils.getDeviceTimeZone());// 时区
		return builder.toString();

	}

	/**
	 * 关键页面 点击事件
	 * 
	 * @param context
	 * @param pageid
	 * @param buttonid
	 * @return
	 */
	public static String getPageBut(Context context, String pageid, String buttonid, String uuid, String timestamp) {

		// time
		String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

		if(TextUtils.isEmpty(time) || time == null) {
			time = MBIConstant.DEFAULT;
		}

		StringBuffer builder = new StringBuffer();
		builder.append(time);
		builder.append(getCommonContent(context));
		builder.append(SEPARATOR);
		builder.append("1017");
		builder.append(SEPARATOR);
		builder.append(MBIConstant.SDK_VER);// version
		builder.append(SEPARATOR);
		builder.append(NetWorkUtils.getLocalIpAddress(context));
		builder.append(SEPARATOR);
		builder.append(pageid);
		builder.append(SEPARATOR);
		builder.append(buttonid);
		builder.append(SEPARATOR);
		builder.append(uuid);
		builder.append(SEPARATOR);
		builder.append(timestamp);
		return builder.toString();

	}

}
