/*
 * Static entry points, one per event, that each hand three things to print: an optional header
 * line, one content line built by LogUtils, and the MBIConstant.LOGNAME file of that event. The
 * class keeps no state of its own. Whether the header really lands only in a new file is decided
 * inside LogUtils.printLogLine, not here. Only the recharge-click, invitation-click and
 * invitation-detail events pass a header.
 */
package com.ixraro.cyisdk.mbi.manager;

import android.content.Context;

import com.ixraro.cyisdk.mbi.constant.MBIConstant;
import com.ixraro.cyisdk.mbi.util.LogUtils;

/**
 * 写MBI日志: 每种日志用 LogUtils 拼内容, 有日志头的先写日志头(只写进新文件), 再追加内容到
 * MBIConstant.LOGNAME 对应的文件。调用方的参数顺序与 LogUtils 不同时, 按含义对应;
 * LogUtils 没有对应列的参数不写, 没有对应参数的列写 MBIConstant.DEFAULT。
 */
public class MBILogManager {

	/**
	 * A null firstLine means the event has no header. When there is one it is written before the
	 * content, so a file's header line comes first.
	 */
	private static void print(Context context, String firstLine, String content, String fileName) {
		if(firstLine != null) {
			LogUtils.printLogLine(context, firstLine, fileName);
		}
		// The boolean that printLogContent returns is not used here, unlike in
		// MBIServiceManager.init.
		LogUtils.printLogContent(context, content, fileName);
	}

	/** 1007 取得token(畅游id) */
	public static void printGetTokenLog(Context context, String uid) {
		print(context, null, LogUtils.getTokenContent(context, uid), MBIConstant.LOGNAME.TOKEN);
	}

	/**
	 * 1008 绑定: platform 为 bindtempid, cyid 为 cyorfbuid, oid 为 bindaccount, name 为 gameaccount;
	 * email, gender, ageRange 没有对应列。
	 */
	public static void printBindLog(Context context, String platform, String cyid, String status, String oid, String name, String email,
			String gender, String ageRange) {
		// The arguments follow LogUtils' order. Its fourth, sixth and seventh slots get
		// MBIConstant.DEFAULT, and oid goes last.
		print(context, null, LogUtils.getBindContent(context, platform, cyid, status, MBIConstant.DEFAULT, name, MBIConstant.DEFAULT,
				MBIConstant.DEFAULT, oid), MBIConstant.LOGNAME.BIND);
	}

	/** 1010 切换帐号: status 没有对应列 */
	public static void printSwitchLog(Context context, String loginway, String cyid, String status) {
		// The order is swapped: cyid goes first and loginway last, with MBIConstant.DEFAULT in the
		// middle slot.
		print(context, null, LogUtils.getSwitchContent(context, cyid, MBIConstant.DEFAULT, loginway), MBIConstant.LOGNAME.SWITCH);
	}

	/** 1004 充值点击 */
	public static void printRechargeButLog(Context context, int rechargeresult, float payamount, String cyid) {
		// This is one of the three events with a header. Its content keeps the caller's order:
		// result, amount, then cyid.
		print(context, LogUtils.getRechargeButFirstLine(), LogUtils.getRechargeButContent(context, rechargeresult, payamount, cyid),
				MBIConstant.LOGNAME.RECHANGEBUT);
	}

	/** 1013 分享: locationid 为 androidid */
	public static void printShareLog(Context context, String locationid, String shareplatform, String cyid) {
		// cyid moves to the front; locationid and shareplatform keep their relative order.
		print(context, null, LogUtils.getShareContent(context, cyid, locationid, shareplatform), MBIConstant.LOGNAME.SHARE);
	}

	/** 1014 完成分享: locationid 为 share_android_id */
	public static void printFinishShareLog(Context context, String locationid, String shareplatform, String cyid) {
		// This is the same reordering as printShareLog, but it writes to the finish-share file.
		print(context, null, LogUtils.getFinishShareContent(context, cyid, locationid, shareplatform), MBIConstant.LOGNAME.FINISHSHARE);
	}

	/** 1005 邀请点击: locationid 为 invitationid */
	public static void printInvitationButLog(Context context, String cyid, String locationid) {
		// LogUtils takes locationid before cyid, the reverse of this method's parameters.
		print(context, LogUtils.getInvitationButFirstLine(), LogUtils.getInvitationButContent(context, locationid, cyid),
				MBIConstant.LOGNAME.INVITATIONBUT);
	}

	/** 1006 邀请详情: cyid 为 uuid2, requestid 为 openid, locationid 为 invitationid */
	public static void printInvitationLog(Context context, String requestid, int invitationnum, String cyid, String locationid) {
		// The content order is cyid, invitationnum, requestid, locationid.
		print(context, LogUtils.getInvitationFirstLine(), LogUtils.getInvitationContent(context, cyid, invitationnum, requestid, locationid),
				MBIConstant.LOGNAME.INVITATION);
	}

	/** 1015 请求帮助: locationid 为 askhelpid; shareplatform 没有对应列 */
	public static void printAskHelpLog(Context context, String locationid, String shareplatform, String cyid) {
		// MBIConstant.DEFAULT takes the third slot, where shareplatform would go.
		print(context, null, LogUtils.getAskHelpContent(context, cyid, locationid, MBIConstant.DEFAULT), MBIConstant.LOGNAME.ASKHELP);
	}

	/** 1016 回复帮助: shareplatform 没有对应列 */
	public static void printAnswerHelpLog(Context context, String answerid, String shareplatform, String cyid, String solvedid) {
		// MBIConstant.DEFAULT fills the third slot, and solvedid stays last.
		print(context, null, LogUtils.getAnswerHelpContent(context, cyid, answerid, MBIConstant.DEFAULT, solvedid),
				MBIConstant.LOGNAME.ANSWERHELP);
	}

	/** 游戏事件, 事件码由游戏传入 */
	public static void printGameEventLog(Context context, String eventID) {
		// The caller's eventID is written unchanged into the GAME file.
		print(context, null, LogUtils.getGameEventContent(context, eventID), MBIConstant.LOGNAME.GAME);
	}

	/** 1017 关键页面按钮点击 */
	public static void printPageButLog(Context context, String pageid, String buttonid, String uuid, String timestamp) {
		// The timestamp comes from the caller and is passed on as given; this method does not read
		// the clock.
		print(context, null, LogUtils.getPageBut(context, pageid, buttonid, uuid, timestamp), MBIConstant.LOGNAME.PAGEBUT);
	}

	/** 1012 点击banner */
	public static void printBannerClickLog(Context context, String buttonid, String advertiserid, String sceneid) {
		// The arguments keep the caller's order.
		print(context, null, LogUtils.getClickBannerContent(context, buttonid, advertiserid, sceneid), MBIConstant.LOGNAME.CLICKBANNER);
	}
}
