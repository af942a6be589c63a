/*
 * Collects configuration names as public static final constants, almost all Strings; the only
 * exceptions are one long and two ints, which are values rather than key names. Comments split
 * them into app settings after SEC_APP, server parameters, and local parameters from SEC_LOG
 * onward, but that split has no effect in code. The class has no logic. An entry is matched by the
 * exact string value, not by the Java name, so changing a value means anything kept under the old
 * string is no longer found.
 */
package com.zenbedor.base.config;

public class ConfDef {
	public static final String KEY_MAIN_TAB = "maintab";

	public static final String KEY_PIC_TAB = "pic_tab";

	public static final String KEY_COMIC_TAB = "comic_tab";

	public static final String KEY_COMMUNITY_TAB = "community_tab";

	public static final String KEY_LIFE_TAB = "life_tab";

	public static final String KEY_NEW_COMIC_TAG = "new_comic_tag";

	/**
	 * Its value is the bare word "default", which is distinct from the "server_default_bar" held
	 * by KEY_SERVER_DEAULT_BAR.
	 */
	public static final String KEY_DEAULT_BAR = "default";

	/**
	 * The value ends in "1" although the name does not, as do playdownvip1, dramaadsep1,
	 * danmushow1 and tagtext1; search by the string value rather than the constant name.
	 */
	public static final String KEY_SERVER_RECENT_VERSION = "server_recent_version1";

	public static final String KEY_SERVER_DEAULT_BAR = "server_default_bar";

	public static final String KEY_SERVER_PIC_TAB = "server_pic_tab";

	public static final String KEY_SERVER_COMMUNITY_TAB = "server_community_tab";

	public static final String KEY_SERVER_COMIC_TAB = "server_comic_tab";

	public static final String KEY_SLIDE_READ_COMIC = "slide_read_comic";

	public static final String KEY_VERT_READ_COMIC = "vert_read_comic";

	public static final String KEY_SERVER_FEED_LIMIT = "server_feed_limit";

	public static final String KEY_VERT_READ_NEW_TIP = "vert_read_new_tip";

	public static final String KEY_HORZ_READ_NEW_TIP = "horz_read_new_tip";

	public static final String KEY_SERVER_FORBID_SEARCH = "server_forbid_search";

	// 服务器上的参数
	public static final String SEC_APP = "appconfig";// 应用配置项
	/**
	 * Many keys in this group drop the APP part of their constant names, as "maindomain" here
	 * shows, so searching the value finds them more reliably than searching the name.
	 */
	public static final String KEY_APP_MAINDOMAIN = "maindomain";
	public static final String KEY_APP_MUSICCDN = "musiccdn"; // 歌曲域名
	public static final String KEY_APP_MAINCDN = "maincdn";
	public static final String KEY_APP_CHECKVIPDATE = "checkvipdate";// vip到期检测
	public static final String KEY_APP_COINNUM = "coinnum";// 金币的数量
	public static final String KEY_APP_VIPSTATUS = "vipstatus";// vip状态
	public static final String KEY_APP_VIPDEADLINE = "vipdeadline";// vip到期时间
	public static final String KEY_APP_USERFANS = "fans_num";// 用户粉丝数
	/**
	 * The existing comment matches the one above, yet "fans_num" and "umeng_fans" are different
	 * strings and so name different entries.
	 */
	public static final String KEY_APP_UMENGFANS = "umeng_fans";// 用户粉丝数
	public static final String KEY_APP_FORBIDTAG = "forbidtag";// 禁止的标签
	public static final String KEY_APP_U_ID_LAST_GET = "appuid_lastget";// 用户ID和防代理ID上次获取时间
	public static final String KEY_APP_U_ID = "appuid";// 用户ID和防代理ID
	public static final String KEY_APP_CHANGEFACECOIN = "changefacecoin";// 改头像需要的金币数
	public static final String KEY_APP_LOGIN_TYPE = "login_type";// 登录类型
	public static final String KEY_APP_LOGIN_UNAME = "login_uname";// 登录用户名
	public static final String KEY_APP_LOGIN_PIC = "login_pic";// 用户头像
	public static final String KEY_APP_LOGIN_ID = "login_uid";// 用户ID
	public static final String KEY_APP_LOGIN_IDV = "login_uidv";// 用户ID相关
	public static final String KEY_APP_USER_ID = "user_id";// user_id
	public static final String KEY_APP_USER_PHONE = "user_phone";// 用户电话号码
	public static final String KEY_APP_CLAIM_STORE_STAR_TIME = "app_claim_store_star_times";
	public static final String KEY_APP_USER_CLAIMED = "app_user_claimed";

	public static final String KEY_APP_START_TIMES = "app_start_times";// 启动的次数
	public static final String KEY_APP_SHARE_TIME = "app_share_times";// 分享的次数
	public static final String KEY_APP_DEVICE_ID = "device_id";// device_id

	/**
	 * This key's value is uppercase "ERROR_LOG_COUNT", unlike its lowercase neighbours. The limit
	 * of 30 beside it is a number, not a key.
	 */
	public static final String KEY_APP_ERROR_LOG_LIMIT = "ERROR_LOG_COUNT";// 每日错误日志上传数量限制
	public static final long VAL_APP_ERROR_LOG_LIMIT = 30; // 每日错误日志上传数量限制
	public static final String KEY_APP_ERROR_LOG_LAST_TIME = "error_log_last_time";// 上一次上传错误日志的时间戳

	public static final String KEY_APP_ERROR_LOG_NUM = "error_log_num";// 每日已上传的数量

	/**
	 * First and latest install versions are separate keys, so one can change while the other stays
	 * put.
	 */
	public static final String KEY_APP_FIRST_INST_VER = "first_inst_ver"; // 首个安装版本
	public static final String KEY_APP_LATEST_INST_VER = "latest_inst_ver"; // 最近一次安装版本
	public static final String KEY_APP_ANIM_TIP_TIMES = "anim_tip_times";
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 服务器 上的参数
	public static final String KEY_SERVER_IP = "serverip";
	/**
	 * The value "LOG_DBG" is uppercase and shares no words with the constant name.
	 */
	public static final String KEY_SL_DEBUG_VERSION = "LOG_DBG";
	public static final String KEY_SERVER_UPDATE_URL = "server_update_url";
	public static final String KEY_SERVER_UPDATE_FORCE = "server_update_force";
	public static final String KEY_SERVER_UPLOAD_MAX = "server_upload_max";
	public static final String KEY_SERVER_UPLOADPIC_MAX = "server_uploadpic_max";
	public static final String KEY_SERVER_VIPMANCHARGE = "vipmancharge";
	public static final String KEY_SERVER_COINMANCHARGE = "coinmancharge";
	public static final String KEY_SERVER_MAX_SCAN_SIZE = "server_max_scan_size";
	/**
	 * Unlike the KEY_ constants, this holds an address literal rather than a key name.
	 */
	public static final String Default_Server_IP = "203.0.113.10";

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 本地 上的参数
	public static final String SEC_LOG = "Log";
	/**
	 * The value is "songcount", unrelated to the name, so only the string identifies the entry.
	 */
	public static final String KEY_TIMESTAMP = "songcount";
	public static final String KEY_CURPLAYPOS = "curplaypos";
	public static final String KEY_CURMUSICID = "curmusicid";
	public static final String KEY_BACKPLAYSTOP = "backplaystop";

	public static final String KEY_AD_JSON = "ad_json";
	public static final String KEY_TAB_JSON = "tab_json";
	public static final String KEY_MAXSHOWDRAMAAD = "maxshowdramaad";
	public static final String KEY_AD_VERSION = "ad_version";
	public static final String KEY_CURDURATION = "curduration";
	public static final String KEY_PLAYDOWNVIP = "playdownvip1";
	/**
	 * The KEY_SERVER_ prefix shows up in both the server and the local groups, so the prefix does
	 * not tell which group a key sits in.
	 */
	public static final String KEY_SERVER_DOWNSONGAD = "server_downsongad";
	public static final String KEY_SERVER_DOWNDRAMAAD = "server_downdramaad";
	public static final String KEY_SERVER_DOWNPICFREE = "server_downpicfree";
	public static final String KEY_LAST_REWARDAD = "lastrewardad";
	public static final String KEY_DRAMAPLAYCOUNT = "dramaplaycount";
	public static final String KEY_SERVER_DRAMAAD = "dramaad";
	public static final String KEY_SERVER_DRAMAADSEP = "dramaadsep1";
	public static final String KEY_SERVER_DRAMAADSTARTSEP = "dramaadstartsep";
	public static final String KEY_DRAMAADCHARGE = "dramaadcharge";
	public static final String KEY_MANCHARGEVER = "manchargever";  

	public static final String KEY_UPTVRIGHT = "uptvright";

	public static final String KEY_TVLOOKTIME = "tvlooktime";

	public static final String KEY_TVTASKOKDATE = "tvtaskokdate";

	public static final String KEY_TVTASKOKCOUNT = "tvtaskokcount";
	public static final String KEY_ACTIVETIME = "acttime";
	/**
	 * Values "acttime" and "uappsteime" must be kept exactly as spelled; a corrected spelling
	 * would be a different key.
	 */
	public static final String KEY_APPUSETIME = "uappsteime";

	public static final String KEY_TVCHATCOUNT = "tvchatcount";

	public static final String KEY_SERVER_TVCHATURL = "tvchaturl";

	public static final String KEY_SERVER_TVCHATPORT = "tvchatport";

	/**
	 * This and TVUPNEEDCHAT are int values, not key names; they sit among the keys only by
	 * position.
	 */
	public static final int TVUPNEEDTIME = 600;

	public static final int TVUPNEEDCHAT = 10;

	public static final String KEY_ADNEWUSER = "adnewuser";
	/**
	 * The value "musictipv" has nothing in common with the name KEY_ADNEWUSER1.
	 */
	public static final String KEY_ADNEWUSER1 = "musictipv";

	public static final String KEY_RETURNTOPTIP = "returntoptip";
	public static final String KEY_COINADLASTTIME = "coinadlasttime";

	public static final String KEY_SERVER_VIPTIP = "viptip";

	public static final String KEY_UPDATEUSERNAME = "updateusername";

	public static final String KEY_UPDATEUSERFACE = "updateuserface";

	public static final String KEY_SERVER_COINADNUM = "coinadnum";

	public static final String KEY_SERVER_COINADTIME = "coinadtime";

	/**
	 * "localdeviceid", "randdeviceid" and KEY_APP_DEVICE_ID's "device_id" are three distinct
	 * strings and so three separate entries.
	 */
	public static final String KEY_LOCAL_DEVICE_ID = "localdeviceid";
	public static final String KEY_RANDDEVICEID = "randdeviceid";

	public static final String KEY_STARTTIMES = "starttimes";

	public static final String KEY_ADMIN_TYPE = "admin_type";

	/**
	 * The three MIRORITY names map to values spelled "minority…", so a search on the values finds
	 * them.
	 */
	public static final String KEY_MIRORITY = "minoritystatus";
	public static final String KEY_MIRORITYTIP = "minoritytip";
	public static final String KEY_MIRORITYPWD = "minoritypassword";

	public static final String KEY_SHOWPRIVATEPOLICY = "showprivate";

	public static final String KEY_SHOWNOTIFY = "shownotify";

	public static final String KEY_STARTSIMPLE = "startsimple";

	public static final String KEY_SERVER_VIPCHANNEL = "vipchannel";
	
	public static final String KEY_SHOWDRAMAVIPTIP = "showdramaviptip";
	public static final String KEY_SHOW_MAINVIPTIP = "showmainviptip";

	/**
	 * The value "midadmin" drops the TIME part of the constant name.
	 */
	public static final String KEY_MIDADMINTIME = "midadmin";
	public static final String KEY_MIDADDUR = "midaddur";
	public static final String KEY_SHEETLIMIT = "sheetlimit";
	
	public static final String KEY_SERVER_MAXROLEMSG = "server_maxrolemsg";
	public static final String KEY_SERVER_VIPROLEMSG = "server_viprolemsg";

	public static final String KEY_SERVER_VIPROLEMSGFIRST = "server_rolemsgfirst";

	public static final String KEY_ROLE_FIRSTOPENDAY = "rolefirstopenday";

	public static final String KEY_ROLE_LASTLOGDAY = "lastlogday";

	public static final String KEY_ROLE_DAYMSGNUM = "roledaymsg";
	
	public static final String KEY_SERVER_UPLOADPHONE = "uploadphone";

	public static final String KEY_MUSICCONTROLTIP = "musicctrltip";
	public static final String KEY_LOGLIKEMUSICLIST = "loglikemusiclistids";
	public static final String KEY_LOGLIKEMUSIC = "loglikemusicids";
	/**
	 * "loglikeemoids" and "likeemoids" differ only by the "log" prefix and name separate entries.
	 */
	public static final String KEY_LOGLIKEEMO = "loglikeemoids";
	public static final String KEY_LIKEEMO = "likeemoids";

	public static final String KEY_NOVEL_TIP = "noveltip";
	public static final String KEY_SERVER_VIPLOCALANIM = "server_viplocalanim";
	public static final String KEY_FREEVIP_DATE = "freevipdate";

	public static final String KEY_DANMSHOW = "danmushow1";
	public static final String KEY_DRAMACOSTCOIN = "dramacostcoin";  
	public static final String KEY_COMMENT_LIKE_ADD = "commentlikeadd";
	public static final String KEY_FIRST_WALLPARER_MUTE = "firstwallpapermute";
	public static final String KEY_SENDMUSICCOINCOUNT = "musiccoincount";

	public static final String KEY_PREF_HAS_SHORTCUT = "has_shortcut";
	public static final String KEY_UPDATEAPK = "updateapk";

	public static final String KEY_FIRST_POST_FEED_TIME = "FirstPostFeedTime";

	/**
	 * These two values differ by a single letter, "msgid" against "pmsgid".
	 */
	public static final String KEY_RECENT_MSGID = "recent_msgid";
	public static final String KEY_RECENT_PMSGID = "recent_pmsgid";
	public static final String KEY_SHORTCOMIC_TIMES = "shortcomic_times";

	/**
	 * SEC_READPART is a second section name inside the local group, after SEC_LOG.
	 */
	public static final String SEC_READPART = "readpart";

	public static final String KEY_ANIM_HOT_COMMENT_SHOW = "showanimhotcomment";
	public static final String KEY_MORE_ANIM_PARA = "animmorepara";
	/**
	 * The value "playanimbackgroud" is spelled differently from the constant name and must match
	 * exactly.
	 */
	public static final String KEY_PLAY_ANIM_BACKGROUND = "playanimbackgroud";
	/**
	 * The value reads "forb_ip" while the name reads FROB.
	 */
	public static final String KEY_FROB_IP = "forb_ip";
	public static final String KEY_SHARE_APP = "share_app";
	public static final String KEY_SHARE_TOTAL_NUM = "share_total_num";
	public static final String KEY_TAGTEXT = "tagtext1";
	public static final String KEY_UPLOAD_ANIM_TIME = "upload_anim_time";
	public static final String KEY_UPLOAD_PIC_NUM = "upload_pic_num";
	/**
	 * Upload picture count and upload picture time are separate keys.
	 */
	public static final String KEY_UPLOAD_PIC_TIME = "upload_pic_time";

}
