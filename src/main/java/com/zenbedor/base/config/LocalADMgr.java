/*
 * Decides whether, where and which kind of advertisement the app shows, from a JSON control
 * document that is bundled as an asset, cached in ConfMgr and refreshed from a server. onCreate
 * must run first: it parses the cached or bundled control JSON, starts the server refreshes, then
 * starts the TT, GDT, BD and JH ad SDKs and the feed controllers with the IDs parsed so far. After
 * that, list screens call the addFeed and addMusicListAD methods to insert ad items, splash code
 * reads the showSplash family of gates, and callers request reward videos or interstitials through
 * showRewardAdActivity and showInterAd. The show gates share the mbCloseAd, mbDuoLoadFail and
 * mbDelayShow flags, and the interstitial and reward load paths use shared in-flight and auto-show
 * flags.
 */
package com.zenbedor.base.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zenbedor.base.bean.CommonItem;
import com.zenbedor.base.config.interad.InterAdMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.konking.App;
import com.zenbedor.konking.LocalSplashActivity;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.mod.music.TimeControl;
import com.zenbedor.service.SysTaskUtils;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.umengkit.UmengEventTracker;
import com.leyou.fusionsdk.api.AdSdk;
import com.leyou.fusionsdk.api.FusionAdNative;
import com.leyou.fusionsdk.api.InterstitialAd;
import com.leyou.fusionsdk.api.RewardVideoAd;
import com.leyou.fusionsdk.controller.CustomController;
import com.leyou.fusionsdk.model.AdCode;
import com.leyou.fusionsdk.model.FusionConfig;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalADMgr {
	/**
	 * These unit and app IDs start as built-in values and are replaced by parseADInfo from the
	 * nested "adinfo" object; a key that is missing or empty leaves the current value in place.
	 */
	private static String BD_Feed_ID1 = "YOUR_BD_FEED_ID1";
	private static String BD_Feed_ID2 = "YOUR_BD_FEED_ID2";
	private static String BD_Feed_ID3 = "YOUR_BD_FEED_ID3";
	public static String BD_Splash_ID1 = "YOUR_BD_SPLASH_ID1";
	public static String BD_Splash_BAK = "YOUR_BD_SPLASH_BAK";
	public static String BD_Splash_ID2 = "YOUR_BD_SPLASH_ID2";
	public static String BD_Splash_ID3 = "YOUR_BD_SPLASH_ID3";
	public static String BD_REWARD_VIDEO_ID = "YOUR_BD_REWARD_VIDEO_ID";
	public static String BDAD_APP_ID = "YOUR_BD_APP_ID";


	public static String GDTAD_APP_ID = "YOUR_GDT_APP_ID";
	public static String GDT_MOB_SPLASH_ID = "YOUR_GDT_SPLASH_ID";
	public static String GDT_MOB_FEED_ID = "YOUR_GDT_FEED_ID";
	public static String GDT_REWARD_VIDEO_ID = "YOUR_GDT_REWARD_VIDEO_ID";


	public static String TTAD_APP_ID = "YOUR_TT_APP_ID";
	public static String TT_MOB_SPLASH_ID = "YOUR_TT_SPLASH_ID";
	public static String TT_MOB_FEED_ID = "YOUR_TT_FEED_ID";
	public static String TT_REWARD_VIDEO_ID = "YOUR_TT_REWARD_VIDEO_ID";
	public static String TT_INTER_ID = "YOUR_TT_INTER_ID";
	public static String TT_NEWINTER_ID = "YOUR_TT_NEWINTER_ID";

	public static String JHAD_APP_ID = "YOUR_JH_APP_ID";
	public static String JH_MOB_FEED_ID = "YOUR_JH_FEED_ID";
	public static String JH_MOB_SPLASH_ID = "YOUR_JH_SPLASH_ID";
	public static String JH_REWARD_VIDEO_ID = "YOUR_JH_REWARD_VIDEO_ID";
	public static String JH_MOB_INTER_ID = "YOUR_JH_INTER_ID";
	public static String JH_MOB_FEEDANIM_ID = "YOUR_JH_FEEDANIM_ID";

	/**
	 * Values returned by getStartType, taken from the "starttype1" key of the control JSON.
	 */
	public static final int START_TYPE_SPLASH=0;
	public static final int START_TYPE_INTER=1;
	public static final int START_TYPE_ALL=2;
	/**
	 * The integer codes the control JSON uses for splashadtype1, listadtype1, rewardtype,
	 * commenttype and intertype; getListAD and the reward and interstitial paths branch on them.
	 */
	public static final int AD_TYPE_TT=1;
	public static final int AD_TYPE_JH=2;
	public static final int AD_TYPE_GDT=3;
	public static final int AD_TYPE_BD=4;
	public static final int AD_TYPE_BID=5;

	private TTAdManager ttAdManager = null;
	private TTAdNative ttAdNative = null;
	/**
	 * Checked by isDelayShow with String.contains on this comma-joined text, so a channel matches
	 * whenever it appears anywhere in the string.
	 */
	private final String mDelayChannel="vivo,oppo,xiaomi,huawei,qq";
	private int mDealyMinutes=300;

	private int mstarttype=START_TYPE_ALL;
	private boolean mboptimizead=false;

	/**
	 * mbnewuser turns false for good once addtime has counted more than mneedactivetime seconds;
	 * mbnewuser_v is cleared by inituser once the server clock has moved more than mneedoptsec
	 * past the first stamp it stored.
	 */
	private boolean mbnewuser=true;
	private boolean mbnewuser_v=false;
	private int mneedactivetime=1800;//half an hour
	/**
	 * Seconds of activity counted so far, persisted as "acttime" so the count carries over between
	 * launches.
	 */
	public int mhastime=0;

	private int mneedoptsec=86400;//1 day
	public int nwangyitime=60;


	/**
	 * The single instance handed out by getInstance.
	 */
	private static LocalADMgr g_instance;
public   String InterIdsstr;
	private static final String g_strADControlURL="http://config.example/config/adcontrol_kon.json";

	 public int getAnimFeedAdInter(){
		return m_animListADInterval;
	}

	 public int getCommentAdInter(){
		return m_commentListADInterval;
	}
	 public int getAnimPageAdInter(){
		return m_animpageADInterval;
	}

	public int getStartType()
	{
		return mstarttype;
	}

	/**
	 * Creates the instance on the first call and returns the same object on every later call.
	 */
	public static LocalADMgr getInstance() {
		if (g_instance == null) {
			g_instance = new LocalADMgr();

		}
		return g_instance;
	}

	/**
	 * One in-flight flag shared by the TT and JH reward-video loads, so a pending load of either
	 * kind blocks a new load of both kinds until its callback clears the flag.
	 */
	boolean  bloadingad;

	/**
	 * Stores the first time this version name was constructed under "InstalTime_<version>". The
	 * value is written only while the stored value is 0, so later launches keep the first
	 * timestamp.
	 */
	public LocalADMgr()
	{
		String strChannl = AppInfo.CHANNEL;
		String strKey = "InstalTime_" + AppInfo.VERSION_NAME;
		long savetime = ConfMgr.getLongValue("appconfig", strKey, 0);
		if(savetime==0) {
			ConfMgr.setLongValue("appconfig", strKey, System.currentTimeMillis(),false);
		}

	}
	/**
	 * Restores the persisted new-user flags and active time and reports them to analytics. Only
	 * while the "musictipv" flag is still true does it fetch a server timestamp to decide whether
	 * that flag should expire.
	 */
	public void inituser()
	{
		mbnewuser_v=ConfMgr.getBoolValue("appconfig", "musictipv", true);
		mbnewuser=ConfMgr.getBoolValue("appconfig", "adnewuser", true);
		mhastime=ConfMgr.getIntValue("appconfig","acttime", 0);
		UmengEventTracker.trackUserType(mbnewuser);
		UrlManagerUtils.setNewUser(mbnewuser);
		UmengEventTracker.trackUserType1(mbnewuser_v);
		// Once mbnewuser_v has been cleared it stays cleared, so no further timestamp request is
		// needed.
		if(mbnewuser_v==false)
		{
			return;
		}
		GaoINet req=new GaoINet();
		req.setCacheReadAllowed(false);
		req.setCacheWriteAllowed(false);
		// Caching is switched off in both directions so every call gets a fresh server timestamp
		// rather than a stored response.
		req.requestAsync("http://api.example/php/server.php?act=timestamp&"+UrlManagerUtils.getUrlSuffix(), new GaoINet.Delegate() {
			@Override
			public void onGaoNetResponseComplete(String json)
			{
				if (TextUtils.isEmpty(json)) {
					return;
				}

				String oldsong_st=ConfMgr.getStringValue("appconfig", "songcount", "");
				if(oldsong_st!="")
				{
					long nt_songcount = StringUtils.String2Long(json, 0);
					long old_count = StringUtils.String2Long(oldsong_st, 0);
					// The flag clears only when both stamps parse to positive numbers and the new
					// one is more than mneedoptsec ahead. For example, a stored 1000 and a new
					// 90000 give 89000, which is above the default 86400, so "musictipv" is saved
					// as false.
					if(old_count>0 && nt_songcount>0 && nt_songcount>old_count  &&  nt_songcount-old_count>mneedoptsec)
					{
						mbnewuser_v=false;
						ConfMgr.setBoolValue("appconfig", "musictipv",false,false);
					}
				}
				else
				{
					// The first response only records the baseline stamp; the comparison starts on
					// a later launch.
					ConfMgr.setStringValue("appconfig", "songcount", json,false);
				}

			}
		});
	}
	/**
	 * Adds nsec seconds of activity while the user still counts as new and persists the running
	 * total after every call. A negative nsec is ignored.
	 */
	public void addtime(int nsec)
	{
		if(nsec<0)
			return;
		if(mbnewuser==true)
		{
           mhastime+=nsec;
			ConfMgr.setIntValue("appconfig","acttime", mhastime,false);
			// The comparison is strictly greater. With the default 1800, a total of 1790 followed
			// by addtime(20) reaches 1810 and ends new-user status, which is saved and passed to
			// UrlManagerUtils.
			if(mhastime>mneedactivetime)
			{
				mbnewuser=false;
				UrlManagerUtils.setNewUser(mbnewuser);
				ConfMgr.setBoolValue("appconfig", "adnewuser", mbnewuser,false);
			}
		}
	}

	public TTAdManager getTTMgr() {
		return ttAdManager;
	}

	public TTAdNative getTTNative() {
		return ttAdNative;
	}

	/**
	 * Returns true when the current channel appears in mDelayChannel. The install-time value it
	 * reads does not affect the result.
	 */
	private boolean isDelayShow()
	{
		String strChannl = AppInfo.CHANNEL;
		String strKey = "InstalTime_" + AppInfo.VERSION_NAME;
		final long savetime = ConfMgr.getLongValue("appconfig", strKey, 0);
		if (mDelayChannel.contains(strChannl)) {
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Concatenates the asset's lines without line breaks, which is enough for JSON. If opening or
	 * reading fails, it returns whatever was read before the failure.
	 */
	private String readAssetsFile(String assetsFile) {
		StringBuilder Result = new StringBuilder(1024);
		BufferedReader reader;
		try {
			InputStreamReader is = new InputStreamReader(
					App.getInstance().getAssets().open(assetsFile));
			reader = new BufferedReader(is);
			String line = "";
			while ((line = reader.readLine()) != null) {
				Result.append(line);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return Result.toString();

	}

	/**
	 * mbCloseAd is set by closeAllAd and cleared by resetAllAd. mbDelayShow comes from
	 * requestAdVersion. Any one of these flags being true suppresses the list, comment and splash
	 * ads.
	 */
	private boolean mbDelayShow=true,mbDuoLoadFail=false,mbCloseAd=false;
	private boolean m_bShowSplash=true, m_bShowLocalSplash=false;
	private boolean m_binitTT=false;

	/**
	 * Defaults that apply until parseADControlInfo reads "splashadtype1", "listadtype1",
	 * "rewardtype", "commenttype" and "intertype".
	 */
	private int m_splashtype=AD_TYPE_JH;
	private int m_listadtype=AD_TYPE_JH;
	private int m_rewardtype=AD_TYPE_JH;
	private int m_commentadtype=AD_TYPE_BD;//1 tt:gt :2 juhe

	private int m_intertype=AD_TYPE_BID;//1 tt:gt :2 juhe

	private boolean m_bnewinter=true;
	private boolean  m_bShowCommentFeed=true;

	/**
	 * The house-promotion splash, filled by parseLocalSplashInfo from the keys t, imgurl, url,
	 * down and size.
	 */
	class  LocalSplashInfo
	{
		public String strTitle;
		public String strImgUrl;
		public String strToUrl;
		public boolean bClickDown;
		public int filesize;
	}
	private  LocalSplashInfo  localSplashInfo;
	/**
	 * All feed gates follow one pattern: ads are not closed, not delayed for the channel, and the
	 * feature flag from the control JSON is on.
	 */
	public boolean showMusicListAd(){
		return  !mbCloseAd  &&  !mbDuoLoadFail && !mbDelayShow && m_bShowMusicListAd;
	}
	public boolean showDramaAD()
	{
		return !mbCloseAd &&  m_bShowDramaAD && !mbDelayShow ;
	}
	public boolean showMidDramaAD()
	{
		return !mbCloseAd &&  m_bShowMidDramaAD && !mbDelayShow ;
	}
	public int getMusicListAdInter()
	{
		return  m_musicListADInterval;
	}
	public boolean showAnimFeedAd(){
		return  !mbCloseAd  &&  !mbDuoLoadFail && !mbDelayShow && m_bShowAnimFeedAd;
	}
	public boolean showAnimPageFeedAd(){
		return  false;
	}

	public boolean isShowLocalSplash()
	{
		return  m_bShowLocalSplash;
	}
	/**
	 * Builds the cache path from directory 21, the hash code of the image URL and the URL's file
	 * extension. The same expression appears in isLocalSplashReady and downLocalSplashImage, so
	 * all three must be changed together.
	 */
	public String getLocalSplashImagePath()
	{
		if(localSplashInfo==null)
		{
			return "";
		}
		if(TextUtils.isEmpty(localSplashInfo.strImgUrl))
		{
			return "";
		}
		return KwDirs.getDir(21)+localSplashInfo.strImgUrl.hashCode()+"."+ KwFileUtils.getFileExtension(localSplashInfo.strImgUrl);
	}
	/**
	 * Ready means only that the cached image file exists at the hashed path; the showlocalsplash
	 * flag is checked separately through isShowLocalSplash.
	 */
	public boolean isLocalSplashReady()
	{
		if(localSplashInfo==null)
		{
			return  false;
		}
		if(KwFileUtils.isExist(KwDirs.getDir(21)+localSplashInfo.strImgUrl.hashCode()+"."+KwFileUtils.getFileExtension(localSplashInfo.strImgUrl)))
		{
			return  true;
		}
		return  false;
	}
	/**
	 * A VIP status of 1 in appconfig disables the splash before any other check. Otherwise every
	 * gate flag must pass, and enough time must have passed since the last splash or interstitial.
	 */
	public boolean showSplash() 
	{
		boolean bvip=ConfMgr.getIntValue("appconfig", "vipstatus", 0)==1;

			if (bvip)
				return  false;

		return !mbCloseAd  &&   !mbDuoLoadFail && !mbDelayShow && m_bShowSplash && lastShowSplashEnoughLong();
	}

	public int getSplashType()
	{
		return  m_splashtype;
	}
	public int getInterType()
	{
		return  m_intertype;
	}
	public int getRewardType()
	{
		return  m_rewardtype;
	}

	/**
	 * Does nothing when no promotion is configured or the image is already cached; otherwise it
	 * downloads on a pool thread.
	 */
	public void downLocalSplashImage()
	{
		if(localSplashInfo==null)
		{
			return;
		}
		final String path=getLocalSplashImagePath();
		if(KwFileUtils.isExist(path))
		{
			return;
		}
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,new MessageManager.Runner()
		{
			@Override
			public void call()
			{
				// The download goes to a separate "_temp" file and is copied to the final path
				// only on success, so the final path appears only after a download has completed.
				String temp = KwDirs.getDir(21)+ localSplashInfo.strImgUrl.hashCode()+"_temp."+ KwFileUtils.getFileExtension(localSplashInfo.strImgUrl);
				if (new HttpSession().download(localSplashInfo.strImgUrl, temp)) {
					KwFileUtils.fileCopy(temp, path);
					KwFileUtils.deleteFile(temp);
				}
			}
		});
	}
	/**
	 * Records the click, then either starts an APK download with a toast when the "down" flag is
	 * set, or opens LocalSplashActivity with the target URL and title in the "url" and "t" extras.
	 */
	public void  ClickLocalSplash(Activity activity)
	{
		if(localSplashInfo==null)
		{
			return;
		}
		UmengEventTracker.trackClickLocalSplash(localSplashInfo.strTitle);
		if(localSplashInfo.bClickDown==true)
		{
			SysTaskUtils.downloadAndInstallApk(activity, "轻音社",  localSplashInfo.strToUrl, localSplashInfo.strTitle, localSplashInfo.filesize);
			BaseToast.show("开始下载 "+localSplashInfo.strTitle);
		}
		else
		{

			Intent it=new Intent(MainActivity.getInstance(),LocalSplashActivity.class);
			it.putExtra("url",localSplashInfo.strToUrl);
			it.putExtra("t",localSplashInfo.strTitle);

			MainActivity.getInstance().startActivity(it);
		}

	}

	public boolean isOptimizeAd(){
		return  false;
	}
	public boolean shouldShowCommentAD()
	{
		return !mbCloseAd  &&  !mbDuoLoadFail && !mbDelayShow && m_bShowCommentFeed;
	}
	/**
	 * m_dateLastShowPlash is set by both splash and interstitial shows and drives
	 * lastShowSplashEnoughLong. m_dateLastRealShowSplash is set only by splash shows and drives
	 * isNeedShowSplash.
	 */
	private KwDate m_dateLastShowPlash,m_dateLastRealShowSplash;
	private KwDate m_dateLastShowReaderFeed;

	/**
	 * These limits are compared with KwDate.sub(..., 1) results and can be replaced through
	 * "splashshowinter2", "splashrealshowinter" and "delayintertime".
	 */
	private int m_splashshowinter = 300;
	private  int m_splashrealshowinter=3600;
	private int m_delayintertime=600;

	public void onShowSplash(String where)
	{
		m_dateLastShowPlash = new KwDate();
		m_dateLastRealShowSplash=new KwDate();
	}

	/**
	 * Only the shared last-show time is updated, so an interstitial delays the next splash through
	 * showSplash but does not reset the isNeedShowSplash timer.
	 */
	public void onShowInter(String where)
	{
		m_dateLastShowPlash = new KwDate();
	}

	public boolean isDelayShowAD()
	{
		return  mbDelayShow;
	}

	public void closeAllAd()
	{
		mbCloseAd=true;

	}
	public void resetAllAd()
	{
		mbCloseAd=false;
	}

	/**
	 * True when nothing has been shown yet, or when the elapsed difference is strictly greater
	 * than m_splashshowinter, which is 300 by default.
	 */
	private boolean lastShowSplashEnoughLong()
	{
		if (m_dateLastShowPlash == null)
			return true;
		KwDate now = new KwDate();
		return now.sub(m_dateLastShowPlash, 1) > m_splashshowinter;

	}

	/**
	 * A limit of zero or less turns this throttle off and always returns true. Otherwise it
	 * behaves like lastShowSplashEnoughLong, but uses the real-splash time and
	 * m_splashrealshowinter, which is 3600 by default.
	 */
	public boolean isNeedShowSplash()
	{
		if(m_splashrealshowinter>0)
		{
			if (m_dateLastRealShowSplash == null)
				return true;
			KwDate now = new KwDate();
			return now.sub(m_dateLastRealShowSplash, 1) > m_splashrealshowinter;
		}
		return true;
	}
	/**
	 * Sets mbDelayShow right away from the cached "ad_version" answer, then asks the server again
	 * and caches the new answer.
	 */
	public void requestAdVersion() {
		// Before any answer has been cached, the default is the current mbDelayShow, which starts
		// as true, so the channel delay applies on a first launch.
		if(ConfMgr.getBoolValue("appconfig", "ad_version", mbDelayShow))
			mbDelayShow = isDelayShow();
		else
			mbDelayShow = false;
		GaoINet req = new GaoINet();
		req.setCacheReadAllowed(false);
		req.setCacheWriteAllowed(false);
		req.requestAsync("http://api.example/php/server.php?act=isversionad&"+UrlManagerUtils.getUrlSuffix(), new GaoINet.Delegate() {
			@Override
			public void onGaoNetResponseComplete(String json) {
				if (TextUtils.isEmpty(json)) {
					return;
				}
				boolean b;
				// Only the exact body "1" allows a delay, and then only for channels listed in
				// mDelayChannel. Any other non-empty body turns the delay off and caches false.
				if ("1".equals(json))
					b = true;
				else
					b = false;

				if (b) {
					b = isDelayShow();
				}
				mbDelayShow = b;
				ConfMgr.setBoolValue("appconfig", "ad_version", b,false);
			}
		});
	}

	/**
	 * m_commentadstart is the first index addFeedToCommentList tries. The interval is exposed
	 * through getCommentAdInter so callers can pass it back as ninter.
	 */
	private int m_commentListADInterval = 30;
	private int m_commentadstart=4;

	private boolean m_bShowMusicListAd=true;
	private int m_musicListADInterval = 15;
	private int m_iOneADUseCount = 3;
	private int m_iWelcomeShowMiliSeconds=0;
	private int m_iWelcomeBottomID=R.drawable.welcome_bottom;
	private int m_iWelcomeID=R.drawable.welcome;

	public int welcomeShowMiliSeconds()
	{
		return m_iWelcomeShowMiliSeconds;
	}

	public int welcomeBottomID()
	{
		return m_iWelcomeBottomID;
	}
	public int welcomeID()
	{
		return m_iWelcomeID;
	}

	private int m_catListADInterval = 15;
	private int m_animListADInterval = 12;
	private int m_animpageADInterval = 5;

	/**
	 * Returns the parsed value when the key is present and non-empty, and otherwise the default.
	 * The default is also the fallback passed to String2Int. For example,
	 * "musiclistad_interval":"20" gives 20, while an absent key keeps 15.
	 */
	int mapIntValue(Map<String, String> map, String key,int defaultvalue)
	{
		String strValue = map.get(key);
		if (!TextUtils.isEmpty(strValue)) {
			int n = StringUtils.String2Int(strValue, defaultvalue);
			defaultvalue=n;
		}
		return defaultvalue;
	}

	/**
	 * The value is read as an integer: "0" gives false and any other parsed number gives true, so
	 * "2" means true. An absent or empty key keeps the default.
	 */
	boolean mapBoolValue(Map<String, String> map, String key,boolean defaultvalue)
	{
		String strValue = map.get(key);
		if (!TextUtils.isEmpty(strValue)) {
			int n = StringUtils.String2Int(strValue, defaultvalue ? 1 : 0);
			defaultvalue= (n == 0) ? false : true;
		}
		return defaultvalue;
	}
	/**
	 * Only a non-empty string replaces the default, so the control JSON cannot clear a value by
	 * sending "".
	 */
	String mapStringVaule(Map<String, String> map, String key,String defaultvalue)
	{
		String strValue = map.get(key);
		if (!TextUtils.isEmpty(strValue)) {
			defaultvalue=strValue;
		}
		return defaultvalue;
	}

	/**
	 * Each field is passed its current value as the default, so keys missing from this JSON keep
	 * whatever an earlier parse set. This allows the bundled, cached and downloaded documents to
	 * be applied one after another. Unparseable JSON (a null map) changes nothing.
	 */
	private void parseADControlInfo(String json) {
		if (TextUtils.isEmpty(json))
			return;

		Map<String, String> map = JsonUtils.jsonToMap(json);
		if(map==null)
		{
			return;
		}
		mboptimizead=mapBoolValue(map,"optad1",mboptimizead);
		mstarttype=mapIntValue(map,"starttype1",mstarttype);
		mneedoptsec=mapIntValue(map,"needoptsec",mneedoptsec);
		mneedactivetime=mapIntValue(map,"needacttime",mneedactivetime);

		m_bShowSplash=mapBoolValue(map,"showsplash",m_bShowSplash);
		m_bShowDramaAD=mapBoolValue(map,"show_dramaad",m_bShowDramaAD);
		m_bShowMidDramaAD=mapBoolValue(map,"show_dramamidad",m_bShowMidDramaAD);
		m_bShowMusicListAd=mapBoolValue(map,"show_musiclist_ad",m_bShowMusicListAd);
		m_musicListADInterval=mapIntValue(map,"musiclistad_interval",m_musicListADInterval);
		m_iOneADUseCount=mapIntValue(map,"one_ad_use_count",m_iOneADUseCount);
		m_bShowLocalSplash=mapBoolValue(map,"showlocalsplash",m_bShowLocalSplash);
		m_splashshowinter = mapIntValue(map, "splashshowinter2", m_splashshowinter);
		m_splashrealshowinter = mapIntValue(map, "splashrealshowinter", m_splashrealshowinter);
		m_splashtype=mapIntValue(map, "splashadtype1", m_splashtype);
		m_listadtype=mapIntValue(map, "listadtype1", m_listadtype);
		m_rewardtype=mapIntValue(map, "rewardtype", m_rewardtype);
		m_commentadtype=mapIntValue(map, "commenttype", m_commentadtype);

		m_bShowAnimFeedAd=mapBoolValue(map,"show_animfeed_ad1",m_bShowAnimFeedAd);
		m_animpageADInterval=mapIntValue(map,"animpagead_interval",m_animpageADInterval);
		m_catListADInterval=mapIntValue(map,"catlistad_interval",m_catListADInterval);

		m_commentListADInterval = mapIntValue(map, "commentad_interval", m_commentListADInterval);
		m_commentadstart = mapIntValue(map, "commentadstart", m_commentadstart);
		m_animListADInterval=mapIntValue(map,"animlistad_interval",m_animListADInterval);
		 bdfeedimgx=mapIntValue(map,"bdfeedimgx",bdfeedimgx);
		 bdfeedimgy=mapIntValue(map,"bdfeedimgy",bdfeedimgy);

		m_bnewinter=mapBoolValue(map,"ttnewinter",m_bnewinter);
		m_binitTT=mapBoolValue(map,"ttinit",m_binitTT);
		nwangyitime=mapIntValue(map,"wangyitime",nwangyitime);
		m_intertype=mapIntValue(map, "intertype", m_intertype);
		m_delayintertime=mapIntValue(map, "delayintertime", m_delayintertime);
		// Nested objects arrive as strings and go through their own parsers. A missing
		// "localsplashinfo" keeps the previous promotion instead of clearing it.
		String strValue = map.get("localsplashinfo");
		if (!TextUtils.isEmpty(strValue)) {
			parseLocalSplashInfo(strValue);
		}

		strValue = map.get("adinfo");
		if (!TextUtils.isEmpty(strValue)) {
			parseADInfo(strValue);
		}
		// The interstitial ID list is kept as raw JSON in InterIdsstr and is not parsed here.
		String	  interAdJson = map.get("interadinfo");
		if (!TextUtils.isEmpty(interAdJson)) {
			InterIdsstr=interAdJson;
		}

		// The "lowcpm", "highcpm", "interinvalidtime" and "intersurinterval" keys are applied
		// last, after the nested objects.
		InterDiscardCpm=mapIntValue(map, "lowcpm", InterDiscardCpm);
		HighLevelCpm=mapIntValue(map, "highcpm", HighLevelCpm);
		InterIdInvalidTime=mapIntValue(map, "interinvalidtime", InterIdInvalidTime);
		ShowSurplusInterval=mapIntValue(map, "intersurinterval", ShowSurplusInterval);
	}

	/**
	 * Replaces the static unit and app IDs from the nested "adinfo" object. Because the fields are
	 * static, the new values are visible everywhere at once, but SDKs that were already
	 * initialised keep the IDs they were given.
	 */
	private void parseADInfo(String json) {
		if (TextUtils.isEmpty(json))
			return;

		Map<String, String> map = JsonUtils.jsonToMap(json);
		if(map==null)
		{
			return;
		}
		GDTAD_APP_ID=mapStringVaule(map,"gdt_appid",GDTAD_APP_ID);
		GDT_MOB_SPLASH_ID=mapStringVaule(map,"gdt_splash",GDT_MOB_SPLASH_ID);
		GDT_MOB_FEED_ID=mapStringVaule(map,"gdt_feed",GDT_MOB_FEED_ID);
		GDT_REWARD_VIDEO_ID=mapStringVaule(map,"gdt_reward",GDT_REWARD_VIDEO_ID);
		TTAD_APP_ID=mapStringVaule(map,"tt_appid",TTAD_APP_ID);
		TT_MOB_SPLASH_ID=mapStringVaule(map,"tt_splash",TT_MOB_SPLASH_ID);
		TT_MOB_FEED_ID=mapStringVaule(map,"tt_feed",TT_MOB_FEED_ID);
		TT_REWARD_VIDEO_ID=mapStringVaule(map,"tt_reward",TT_REWARD_VIDEO_ID);

		TT_INTER_ID=mapStringVaule(map,"tt_inter",TT_INTER_ID);
		TT_NEWINTER_ID=mapStringVaule(map,"tt_newinter",TT_NEWINTER_ID);

		BDAD_APP_ID=mapStringVaule(map,"bd_appid",BDAD_APP_ID);
		BD_Feed_ID1=mapStringVaule(map,"bd_feed1",BD_Feed_ID1);
		BD_Feed_ID2=mapStringVaule(map,"bd_feed2",BD_Feed_ID2);
		BD_Feed_ID3=mapStringVaule(map,"bd_feed3",BD_Feed_ID3);
		BD_Splash_ID1=mapStringVaule(map,"bd_splash1",BD_Splash_ID1);
		BD_Splash_ID2=mapStringVaule(map,"bd_splash2",BD_Splash_ID2);
		BD_Splash_ID3=mapStringVaule(map,"bd_splash3",BD_Splash_ID3);
		BD_REWARD_VIDEO_ID=mapStringVaule(map,"bd_reward",BD_REWARD_VIDEO_ID);


		JHAD_APP_ID=mapStringVaule(map,"jh_appid",JHAD_APP_ID);
		JH_MOB_FEED_ID=mapStringVaule(map,"jh_feed",JH_MOB_FEED_ID);
		JH_MOB_SPLASH_ID=mapStringVaule(map,"jh_splash",JH_MOB_SPLASH_ID);
		JH_REWARD_VIDEO_ID=mapStringVaule(map,"jh_reward",JH_REWARD_VIDEO_ID);
		JH_MOB_INTER_ID=mapStringVaule(map,"jh_inter",JH_MOB_INTER_ID);
		JH_MOB_FEEDANIM_ID=mapStringVaule(map,"jh_feed1",JH_MOB_FEEDANIM_ID);

	}

	/**
	 * Always builds a new LocalSplashInfo, so fields missing from this JSON become "", false or 0
	 * instead of keeping the previous promotion's values.
	 */
	private void parseLocalSplashInfo(String json) {
		if (TextUtils.isEmpty(json))
			return;

		Map<String, String> map = JsonUtils.jsonToMap(json);
		if(map==null)
		{
			return;
		}
 		localSplashInfo=new LocalSplashInfo();
		localSplashInfo.strTitle=mapStringVaule(map,"t","");
		localSplashInfo.strImgUrl=mapStringVaule(map,"imgurl","");
		localSplashInfo.strToUrl=mapStringVaule(map,"url","");
		localSplashInfo.bClickDown=mapBoolValue(map,"down",false);
		localSplashInfo.filesize=mapIntValue(map,"size",0);

	}


	/**
	 * Fetches the control JSON without HTTP caching and applies it. The fetch must be started from
	 * the main thread, and the callback also expects the main thread because it changes fields
	 * that the UI reads.
	 */
	public void downloadADControl() {
		KwDebug.mustMainThread();

		GaoINet req=new GaoINet();
		req.setCacheReadAllowed(false);
		req.setCacheWriteAllowed(false);
		req.requestAsync(g_strADControlURL+"?"+UrlManagerUtils.getUrlSuffix(), new GaoINet.Delegate() {
			@Override
			public void onGaoNetResponseComplete(String json)
			{
				if (TextUtils.isEmpty(json)) {
					return;
				}
				KwDebug.mustMainThread();
				parseADControlInfo(json);
				// The raw JSON is stored only after it has been parsed, and onCreate reads it back
				// as "ad_json" on the next launch ahead of the bundled asset.
				ConfMgr.setStringValue("appconfig", "ad_json", json,false);

			}
		});
	}

	public void setAdmin(boolean value)
	{

	}
 

	/**
	 * Creates an item through its no-argument constructor; if creation throws, the exception is
	 * dropped and null is returned.
	 */
	public static <T extends CommonItem> T createInstance(Class<T>  objT) {
		T newInstance = null;
		try {
			newInstance = objT.newInstance();
		} catch (Exception e) {
		}
		return (T) newInstance;
	}

	/**
	 * Forwards the click to the item's attached FeedAD and returns true; returns false for items
	 * without an ad.
	 */
	public boolean doADClick(CommonItem item, View clickView) {
		if (item != null && item.feedad != null) {
			((FeedAD) item.feedad).onClick(clickView);
			return true;
		}
		return false;
	}
	/**
	 * Turns a position in an ad-mixed list into a data position by subtracting the ad items that
	 * come before it. For example, with ads at indexes 1 and 3 and visibleitempos 5, indexes 0 to
	 * 4 are scanned, two ads are found, and 3 is returned.
	 */
	public <T extends CommonItem>  int  getRealPos(List<T> items, int visibleitempos) {
		int reelPos = visibleitempos;
		for (int i = 0; i < Math.min(items.size(), visibleitempos); ++i) {
			if (items.get(i).feedad != null) {
				reelPos--;
			}
		}
		return reelPos;
	}


	/**
	 * One controller per ad unit. onCreate registers each one with its app and unit IDs, and the
	 * getters below draw ready feeds from them in fallback order.
	 */
	FeedADControll   mttFeedAdCtrl=new FeedADControll();
	FeedADControll   mjuheFeedAdCtrl=new FeedADControll();
	FeedADControll   mjuheFeedAdCtrl1=new FeedADControll();
	FeedADControll   mgdtListFeedAdCtrl=new FeedADControll();

	FeedADControll   mbdFeedAdCtrl1=new FeedADControll();
	FeedADControll   mbdFeedAdCtrl2=new FeedADControll();
	FeedADControll   mbdFeedAdCtrl3=new FeedADControll();


	/**
	 * Returns one feed ad for the comment list, or null when no source has one ready. The optimize
	 * branch draws only from the three BD units and turns on click confirmation.
	 */
	FeedAD   getCommentAD()
	{
		if(isOptimizeAd())
		{
			FeedAD ad = mbdFeedAdCtrl1.getFeed();
			if (ad == null) {
				ad = mbdFeedAdCtrl2.getFeed();
			}
			if (ad == null) {
				ad = mbdFeedAdCtrl3.getFeed();
			}
			if(ad!=null)
			{
				ad.setUseClickConfirm(true);
			}
			return ad;
		}

		FeedAD ad=null;
		// TT and JH use a single source. BD tries BD1, BD2, BD3 and then TT. Any other comment
		// type, such as GDT or BID, returns null.
		if(m_commentadtype==AD_TYPE_TT)
		{
			ad = mttFeedAdCtrl.getFeed();
		}
		else if(m_commentadtype==AD_TYPE_JH)
		{
			ad=mjuheFeedAdCtrl.getFeed();
		}
		else if(m_commentadtype==AD_TYPE_BD)
		{
			do {
				ad = mbdFeedAdCtrl1.getFeed();
				if (ad == null) {
					ad = mbdFeedAdCtrl2.getFeed();
				}
				if (ad == null) {
					ad = mbdFeedAdCtrl3.getFeed();
				}
				if (ad == null) {
					ad = mttFeedAdCtrl.getFeed();
				}
			}while (false);
		}
		return ad;
	}

	/**
	 * Inserts an ad item every ninter positions, starting at m_commentadstart, into lists of at
	 * least 7 items. The loop checks the growing size each time, and each insertion shifts the
	 * content, so every ad is followed by ninter-1 content items. For example, with start 4 and
	 * ninter 30, ads go to indexes 4 and 34 and so on. Positions that already hold an ad are
	 * skipped, which avoids duplicates when the call is repeated on a list whose positions line
	 * up. ninter must be positive for the index to advance.
	 */
	public <T extends CommonItem> void addFeedToCommentList(List<T> lst, Class<T> objclass,int ninter) {

		if (lst == null || lst.size() < 7) {
			return;
		}
		for (int i = m_commentadstart; i < lst.size(); i += ninter) {
			if (lst.get(i).feedad == null) {
				T feedItem = createInstance(objclass);
				feedItem.feedad = getCommentAD();
				// When no ad is ready, insertion stops completely instead of leaving a placeholder
				// item.
				if (feedItem.feedad == null) {
					return ;
				}
			lst.add(i, feedItem);
			}
		}
	}

	/**
	 * Same insertion scheme for animation lists, with a fixed start index of 6, ads from
	 * getAnimListAD, and a minimum list size of ninter.
	 */
	public <T extends CommonItem> void addFeedToListV(List<T> lst, Class<T> objclass,int ninter) {

		if (lst == null || lst.size() < ninter) {
			return;
		}
		for (int i = 6; i < lst.size(); i += ninter) {
			if (lst.get(i).feedad == null) {
				T feedItem = createInstance(objclass);
				feedItem.feedad = getAnimListAD();
				if (feedItem.feedad == null) {
					return ;
				}
				lst.add(i, feedItem);
			}
		}
	}

	/**
	 * Source fallback depends on the list type: GDT then TT, JH alone, TT then GDT, or BD1, BD2,
	 * BD3, GDT and then TT. Any other type returns null.
	 */
	FeedAD  getListAD( )
	{

		if(isOptimizeAd())
		{
			FeedAD ad = mbdFeedAdCtrl1.getFeed();
			if (ad == null) {
				ad = mbdFeedAdCtrl2.getFeed();
			}
			if (ad == null) {
				ad = mbdFeedAdCtrl3.getFeed();
			}
			if(ad!=null)
			{
				ad.setUseClickConfirm(true);
			}
			return ad;
		}

		FeedAD ad=null;
		if(m_listadtype==AD_TYPE_GDT)
		{
			ad = mgdtListFeedAdCtrl.getFeed();
			if(ad==null)
			{
				ad = mttFeedAdCtrl.getFeed();
			}
		}
		else if(m_listadtype==AD_TYPE_JH)
		{
			ad=mjuheFeedAdCtrl.getFeed();
		}
		else if(m_listadtype==AD_TYPE_TT)
		{
			ad = mttFeedAdCtrl.getFeed();
			if(ad==null && mgdtListFeedAdCtrl!=null)
				ad = mgdtListFeedAdCtrl.getFeed();
		}
		else if(m_listadtype==AD_TYPE_BD) {
			do
			{
				ad = mbdFeedAdCtrl1.getFeed();
				if (ad == null) {
					ad = mbdFeedAdCtrl2.getFeed();
				}
				if (ad == null) {
					ad = mbdFeedAdCtrl3.getFeed();
				}
				if (ad == null) {
					ad = mgdtListFeedAdCtrl.getFeed();
				}
				if (ad == null) {
					ad = mttFeedAdCtrl.getFeed();
				}

			}while (false);
		}
		return ad;
	}


	/**
	 * Same as getListAD, except that the JH type draws from mjuheFeedAdCtrl1, which is registered
	 * with JH_MOB_FEEDANIM_ID instead of JH_MOB_FEED_ID.
	 */
	FeedAD  getAnimListAD( )
	{
		if(isOptimizeAd())
		{
			FeedAD ad = mbdFeedAdCtrl1.getFeed();
			if (ad == null) {
				ad = mbdFeedAdCtrl2.getFeed();
			}
			if (ad == null) {
				ad = mbdFeedAdCtrl3.getFeed();
			}
			if(ad!=null)
			{
				ad.setUseClickConfirm(true);
			}
			return ad;
		}

		FeedAD ad=null;
		if(m_listadtype==AD_TYPE_GDT)
		{
			ad = mgdtListFeedAdCtrl.getFeed();
			if(ad==null)
			{
				ad = mttFeedAdCtrl.getFeed();
			}
		}
		else if(m_listadtype==AD_TYPE_JH)
		{
			ad=mjuheFeedAdCtrl1.getFeed();
		}
		else if(m_listadtype==AD_TYPE_TT)
		{
			ad = mttFeedAdCtrl.getFeed();
			if(ad==null && mgdtListFeedAdCtrl!=null)
				ad = mgdtListFeedAdCtrl.getFeed();
		}
		else if(m_listadtype==AD_TYPE_BD) {
			do
			{
				ad = mbdFeedAdCtrl1.getFeed();
				if (ad == null) {
					ad = mbdFeedAdCtrl2.getFeed();
				}
				if (ad == null) {
					ad = mbdFeedAdCtrl3.getFeed();
				}
				if (ad == null) {
					ad = mgdtListFeedAdCtrl.getFeed();
				}
				if (ad == null) {
					ad = mttFeedAdCtrl.getFeed();
				}

			}while (false);
		}
		return ad;
	}
	/**
	 * Same insertion scheme as addFeedToCommentList, with a caller-chosen start index, ads from
	 * getListAD, and a minimum list size of ninter. For example, with nstart 4 and ninter 15, ads
	 * go to indexes 4, 19, 34 and so on.
	 */
	public <T extends CommonItem> void addMusicListAD(List<T> lst, Class<T> objclass,int ninter,int nstart) {

		if (lst == null || lst.size() < ninter) {
			return;
		}
		for (int i = nstart; i < lst.size(); i += ninter) {
			if (lst.get(i).feedad == null) {
				T feedItem = createInstance(objclass);
				feedItem.feedad = getListAD();
				if (feedItem.feedad == null) {
					return ;
				}
				lst.add(i, feedItem);
			}
		}
	}
	/**
	 * Overload that uses a fixed start index of 4.
	 */
	public <T extends CommonItem> void addMusicListAD(List<T> lst, Class<T> objclass,int ninter) {

		if (lst == null || lst.size() < ninter) {
			return;
		}
		for (int i = 4; i < lst.size(); i += ninter) {
			if (lst.get(i).feedad == null) {
				T feedItem = createInstance(objclass);
				feedItem.feedad = getListAD();
				if (feedItem.feedad == null) {
					return ;
				}
				lst.add(i, feedItem);
			}
		}
	}
	public void initAds() {

	}

	public int getPicPreviewStartPos()
	{
		return  4;
	}


	/**
	 * The order matters. The cached or bundled control JSON is parsed before any SDK starts, so
	 * the IDs and feature flags below come from it. The server refresh finishes asynchronously, so
	 * IDs it carries normally reach the SDKs only on a later launch, through the cached "ad_json".
	 */
	public void onCreate(Activity activity) {
		String json = ConfMgr.getStringValue("appconfig", "ad_json", "");
		if (TextUtils.isEmpty(json)) {
			json = readAssetsFile("adcontrol.json");
		}
		parseADControlInfo(json);
		// Both requests run asynchronously; inituser then restores the new-user state before any
		// ad is requested.
		requestAdVersion();
		downloadADControl();

		inituser();

		m_activity=activity;
		// On the vivo channel, the GDT SDK is told through its privacy map that android_id may not
		// be read, before the SDK is initialised.
		if ("vivo".equals(AppInfo.CHANNEL)) {
			Map<String, Boolean> map=new HashMap<String, Boolean>();
			map.put("android_id",false);
			GlobalSetting.setAgreeReadPrivacyInfo(map);
		}
		GDTAdSdk.initWithoutStart(activity.getApplication(), GDTAD_APP_ID);
		GDTAdSdk.start(new GDTAdSdk.OnStartListener() {

			@Override
			public void onStartSuccess() {
			}

			@Override
			public void onStartFailed(Exception e) {
			}
		});


		// 百度广告SDK初始化

		new BDAdConfig.Builder()
				.setAppsid(BDAD_APP_ID)
				.build(m_activity)
				.init();


		// TT starts only when the "ttinit" flag is on, and it is off by default. Without it,
		// ttAdManager stays null, and loadRewardAd and loadTTNewInterAd return without loading.
		if(m_binitTT)
		{
			TTAdSdk.init(App.getInstance(),
					new TTAdConfig.Builder()
							.appId(TTAD_APP_ID)
							.appName("轻音社")
							.titleBarTheme(1)
							.allowShowNotify(true)
							.debug(false)
							.directDownloadNetworkType(4,5,6)
							.supportMultiProcess(true)
							.build());


			//调用start方法开启sdk功能，回调确定init是否成功
			TTAdSdk.start(new TTAdSdk.Callback() {
				@Override
				public void fail(int code, String msg) {
				}

				@Override
				public void success() {
					// initTTAd runs only after the SDK reports a successful start, because it
					// creates the TTAdNative that the reward load depends on. The TT feed
					// controller is started here only when the list type is TT.
					initTTAd();
					if(m_listadtype == AD_TYPE_TT)
					{
						mttFeedAdCtrl.init();
					}
				}
			});
			TTAdManager ttAdManager=TTAdSdk.getAdManager();
        	String ttver=ttAdManager.getSDKVersion();
			mttFeedAdCtrl.onCreate(activity,TTAD_APP_ID,TT_MOB_FEED_ID,3,1);
		}
		// Interstitial preloading for the BID path starts once the GDT and BD SDKs have been set
		// up.
		interAdMgr.init();
		interAdMgr.preLoadInterAd(activity);

		mgdtListFeedAdCtrl.onCreate(activity,GDTAD_APP_ID,GDT_MOB_FEED_ID,1,1);

		mbdFeedAdCtrl1.onCreate(activity,BDAD_APP_ID,BD_Feed_ID1,2,1);
		mbdFeedAdCtrl2.onCreate(activity,BDAD_APP_ID,BD_Feed_ID2,2,1);
		mbdFeedAdCtrl3.onCreate(activity,BDAD_APP_ID,BD_Feed_ID3,2,1);

		// Tells the JH fusion SDK that it may not use Wi-Fi state, the installed package list,
		// phone state or the IP address.
		CustomController cuscontroller = new CustomController() {
			@Override
			public boolean isCanUseWifiState() {
				return false;
			}

			@Override
			public boolean isCanReadInstalledPackages() {
				return false;
			}

			@Override
			public boolean isCanUsePhoneState() {
				return false;
			}

			@Override
			public boolean isCanUseIp() {
				return false;
			}
		};
		// request config
		FusionConfig config = new FusionConfig.Builder().
				appId(JHAD_APP_ID)
				.customController(cuscontroller)
				.build();

		// init and start the sdk
		AdSdk.init(App.getInstance(), config);
		AdSdk.start(new AdSdk.Callback() {
			@Override
			public void onSuccess() {

			}

			@Override
			public void onFail(int code, String msg) {

			}
		});

		// Both JH controllers are registered, but only the main one is started here, and only for
		// the JH list type. GDT is started alone for the GDT type, and the three BD units plus GDT
		// are started for the BD type.
		mjuheFeedAdCtrl.onCreate(activity,JHAD_APP_ID,JH_MOB_FEED_ID,5,1);
		mjuheFeedAdCtrl1.onCreate(activity,JHAD_APP_ID,JH_MOB_FEEDANIM_ID,5,1);
		if(m_listadtype == AD_TYPE_JH)
		{
			mjuheFeedAdCtrl.init();
		}
		if(m_listadtype == AD_TYPE_GDT)
		{
			mgdtListFeedAdCtrl.init();

		}
		else   if(m_listadtype == AD_TYPE_BD)
		{
			mbdFeedAdCtrl1.init();
			mbdFeedAdCtrl2.init();
			mbdFeedAdCtrl3.init();
			mgdtListFeedAdCtrl.init();
		}
	}
	   /**
	    * Image sizes and ratios for feed ads. bdfeedimgx and bdfeedimgy can be replaced through
	    * the "bdfeedimgx" and "bdfeedimgy" keys. gdtfeedadraido copies bdfeedadradio when the
	    * object is constructed.
	    */
	   public   int  bdfeedimgx=600,bdfeedimgy=300;
	   public   int  listadimgx=400,listadimgy=600;

	public  float bdfeedadradio=1.8f;
	public  float gdtfeedadraido=bdfeedadradio;
	private boolean m_bShowDramaAD=true;
	private boolean m_bShowMidDramaAD=true;
	private boolean m_bShowAnimFeedAd=false;
	public boolean isShowKKComic() {
		return  false;
	}


	public void onDestroy() {

	}

	private Activity   m_activity;

	/**
	 * Fills in ttAdManager and ttAdNative using the activity stored by onCreate. It runs from the
	 * TT start-success callback.
	 */
	void initTTAd()
	{
		ttAdManager = TTAdSdk.getAdManager();
		ttAdNative = ttAdManager.createAdNative(m_activity);
		String ttver=ttAdManager.getSDKVersion();

	}

	/**
	 * Receives the result once a reward video grants its reward.
	 */
	public interface RewardAdDelegate {
		void onReward(boolean ret);
	}

	boolean bAutoplayRewardVideo=false;
	RewardVideoAd  mjhRewardVideoAd;

	/**
	 * The delegate is assigned after the call because the one-argument overload resets
	 * rewardAdDelegate to null.
	 */
	public void  showRewardAdActivity(Activity act,RewardAdDelegate deleg)
	{
		showRewardAdActivity(act);
		 rewardAdDelegate=deleg;
	}
	public TTRewardVideoAd  mttRewardVideoAd;
	Activity   mRewardActivity;
	RewardAdDelegate rewardAdDelegate;
	/**
	 * Shows a ready reward video of the configured type. If none is ready, it shows a toast and
	 * sets bAutoplayRewardVideo so that the load callback shows the video as soon as it arrives.
	 * Reward types other than TT and JH do nothing.
	 */
	public  void  showRewardAdActivity(Activity act)
	{
		mRewardActivity=act;
		rewardAdDelegate=null;
		   if(getRewardType() == AD_TYPE_TT)
		{


			// A loaded ad is shown once and then dropped. A new load starts right away so the next
			// request can be served without waiting.
			if(mttRewardVideoAd!=null) {
				bAutoplayRewardVideo=false;

				mttRewardVideoAd.showRewardVideoAd(act);
				mttRewardVideoAd =null;
				loadRewardAd();
			}
			else
			{
				BaseToast.show("视频开始加载,请稍候");
				bAutoplayRewardVideo=true;
				loadRewardAd();

			}
			return;

		}
		else   if(getRewardType() == AD_TYPE_JH)
		{
			if(mjhRewardVideoAd!=null) {
				bAutoplayRewardVideo=false;

				mjhRewardVideoAd.showAd( act);
				mjhRewardVideoAd =null;
				loadJHRewardAd(act);
			}
			else
			{
				BaseToast.show("视频开始加载,请稍候");
				bAutoplayRewardVideo=true;
				loadJHRewardAd(act);

			}
			return;
		}
	}


	/**
	 * Loads one TT reward video. It does nothing until initTTAd has created ttAdNative, and
	 * nothing while any reward load is in flight.
	 */
	public void loadRewardAd() {
		if(ttAdNative==null)
		{
			return;
		}
		if(bloadingad)
		{
			return;
		}
        AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(TT_REWARD_VIDEO_ID)
				.setSupportDeepLink(true)
				.setAdCount(2)
				.setExpressViewAcceptedSize(500, 500)//个性化模板广告的大小【单位：dp】
				.setImageAcceptedSize(1080, 1920)
				.setUserID("")
				.setOrientation(1)
				.setMediaExtra("media_extra")
				.build();
		// The flag is set before the request so that repeated taps do not start parallel loads.
		// Both listener outcomes clear it.
		bloadingad=true;
		ttAdNative.loadRewardVideoAd(adSlot, rewardvideoListener);

	}
	/**
	 * JH counterpart of loadRewardAd. It creates a new FusionAdNative for each load and shares the
	 * bloadingad guard with the TT path.
	 */
	private void  loadJHRewardAd(Activity act) {
		if(bloadingad)
		{
			return;
		}
		AdCode adSlot = new AdCode.Builder()
				.setCodeId(JH_REWARD_VIDEO_ID)
				.setOrientation(1)//期望视频的播放方向
				.setUserId("")//用户id,必传参数
				.build();
		bloadingad=true;
		FusionAdNative fan= AdSdk.getAdManager().createAdNative(act  );
		UmengEventTracker.trackloadrewardad();
		fan.loadRewardVideoAd(adSlot, new FusionAdNative.RewardVideoAdLoadListener() {
			@Override
			public void onError(int code, String message) {
				bloadingad=false;
			}

			@Override
			public void onRewardVideoAdLoad(RewardVideoAd mReadyRewardAd) {
				bloadingad=false;
				mjhRewardVideoAd=mReadyRewardAd;
				mjhRewardVideoAd.setAdInteractionListener(new RewardVideoAd.AdInteractionListener() {
					@Override
					public void onAdShow() {

					}

					// The reward score is recorded whether or not a delegate is waiting; the
					// delegate is told only when one is set.
					@Override
					public void onReward(String s) {
						SocialMgr.getInstance().setRewardVideoScore();
						if(rewardAdDelegate!=null)
							rewardAdDelegate.onReward(true);
					}


					@Override
					public void onAdClose() {

					}

					@Override
					public void onVideoComplete() {

					}

					@Override
					public void onAdClicked() {

					}
				});
				// In auto-play mode the video is shown in the activity stored by
				// showRewardAdActivity and then dropped, so it cannot be shown a second time.
				if(bAutoplayRewardVideo){
					mjhRewardVideoAd.showAd(mRewardActivity);
					mjhRewardVideoAd=null;
				}
			}
		});

	}
	TTFullScreenVideoAd mttFullVideoAd;
	/**
	 * Shared TT load listener for reward videos. It clears bloadingad on both error and success,
	 * stores the ad, and shows it at once when auto-play was requested.
	 */
	TTAdNative.RewardVideoAdListener rewardvideoListener=new TTAdNative.RewardVideoAdListener() {

		@Override
		public void onError(int code, String msg) {
			bloadingad=false;
		}
		@Override
		public void onRewardVideoCached(TTRewardVideoAd ad) {

		}
		@Override
		public void onRewardVideoCached() {

		}
		@Override
		public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
			bloadingad=false;
			mttRewardVideoAd = ad;
			mttRewardVideoAd.setRewardAdInteractionListener(rewardListener);
			if(bAutoplayRewardVideo){
				mttRewardVideoAd.showRewardVideoAd(mRewardActivity);
				mttRewardVideoAd=null;
			}
		}
	};

	/**
	 * Only onRewardVerify does any work: a true verification records the score and notifies the
	 * delegate, if one is set.
	 */
	TTRewardVideoAd.RewardAdInteractionListener rewardListener=new TTRewardVideoAd.RewardAdInteractionListener() {


		@Override
		public void onAdShow() {

		}

		@Override
		public void onAdVideoBarClick() {

		}

		@Override
		public void onAdClose() {
		}

		@Override
		public void onVideoComplete() {
		}

		@Override
		public void onVideoError() {

		}

		@Override
		public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {
			if(b)
			{
				SocialMgr.getInstance().setRewardVideoScore();
				if(rewardAdDelegate!=null)
					rewardAdDelegate.onReward(true);
			}
		}

		@Override
		public void onSkippedVideo() {
		}

		@Override
		public void onRewardArrived(boolean b, int i, Bundle bundle) {

		}
	};

//////////////////////////////new inter/////////////////////////////////////////////
	Activity	interactivity;

	/**
	 * Auto-show request shared by the TT and JH interstitial paths. A show call sets it when no ad
	 * is ready, and the next successful load of either kind clears it and shows the ad.
	 */
	boolean mAutoShow=false;

	/**
	 * Handles the BID interstitial type. The CPM thresholds and intervals below are replaced by
	 * parseADControlInfo; GdtInterTimeoutTime keeps its built-in value.
	 */
	InterAdMgr interAdMgr=new InterAdMgr();
	public   int  InterDiscardCpm=3;
	public    int  HighLevelCpm=50;
	public   int  InterIdInvalidTime=10;
	public  int  ShowSurplusInterval=15;
	public  int  GdtInterTimeoutTime=5000;


	/**
	 * Separate in-flight flags for the two interstitial loaders, so a TT load and a JH load can
	 * run at the same time.
	 */
	boolean  mloadingNewInterAd=false;
	boolean  mloadingJHInterAd=false;

	private InterstitialAd mInterstitialAd;
	/**
	 * Shows a loaded TT full-screen video once and drops it. Otherwise it starts a load and asks
	 * for the video to be shown when the load finishes.
	 */
	void  showTTNewInterAd()
	{

		if(mttFullVideoAd!=null)
		{
			mttFullVideoAd.showFullScreenVideoAd(interactivity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
			mttFullVideoAd=null;
		}
		else
		{
			loadTTNewInterAd();
			mAutoShow=true;
		}

	}
	/**
	 * Only drops the reference, so the next show has to load again.
	 */
	void destoryTTNewInterAd()
	{
		if(mttFullVideoAd!=null)
		{
			mttFullVideoAd=null;
		}
	}
	/**
	 * Needs the TT manager from initTTAd and only one load at a time. It creates a TTAdNative
	 * bound to the activity chosen by showInterAd.
	 */
	void loadTTNewInterAd()
	{
		if(getTTMgr()==null)
		{
			return;
		}
		if(mloadingNewInterAd==true)
		{
			return;
		}
		mloadingNewInterAd=true;
		TTAdNative ttAdNative = getTTMgr().createAdNative(interactivity);
		//创建全屏视频素材广告请求参数AdSlot
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(TT_NEWINTER_ID)
				.setSupportDeepLink(true)
				.setAdLoadType(TTAdLoadType.PRELOAD)
				.build();

		//加载广告
		ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
			@Override
			public void onError(int i, String s) {
				mloadingNewInterAd=false;
				Log.i("tttt","loadTTNewInterAd"+" onError"+s);
			}

			@Override
			public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
				Log.i("tttt","loadTTNewInterAd"+" onFullScreenVideoAdLoad");
				mloadingNewInterAd=false;
				mttFullVideoAd = ad;
				mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
					@Override
					public void onAdShow() {
						// A shown interstitial counts as a splash for lastShowSplashEnoughLong,
						// which holds back the next splash.
						LocalADMgr.getInstance().onShowInter("");
					}

					@Override
					public void onAdVideoBarClick() {

					}

					@Override
					public void onAdClose() {
						destoryTTNewInterAd();
					}

					@Override
					public void onVideoComplete() {

					}

					@Override
					public void onSkippedVideo() {
						destoryTTNewInterAd();
					}
				});

				// mAutoShow is cleared before showing so that a later preload does not show itself
				// by accident.
				if(mAutoShow)
				{
					mAutoShow=false;
					mttFullVideoAd.showFullScreenVideoAd(interactivity,TTAdConstant.RitScenes.GAME_GIFT_BONUS,null);
				}
			}

			@Override
			public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {

			}

			@Override
			public void onFullScreenVideoCached() {

			}
		});

	}
	/**
	 * JH counterpart of showTTNewInterAd, using the fusion interstitial.
	 */
	void  showJHInterAd()
	{

		// 插屏
		if (mInterstitialAd != null) {
				mInterstitialAd.showAd(interactivity);
				mInterstitialAd=null;

		}
		else
		{
			loadJHInterAd();
			mAutoShow=true;
		}

	}
	/**
	 * Unlike the TT path, the JH ad is destroyed through its SDK before the reference is dropped.
	 */
	void destoryJHInterAd()
	{
		if(mInterstitialAd!=null)
		{
			mInterstitialAd.destroy();
			mInterstitialAd=null;


		}

	}
	/**
	 * Created once from the application context on the first JH interstitial load and reused
	 * afterwards.
	 */
	FusionAdNative   mFusionAdNative=null;
	void loadJHInterAd()
	{
		if(mloadingJHInterAd==true)
		{
			return;
		}
		mloadingJHInterAd=true;

		AdCode adSlot = new AdCode.Builder()
				.setCodeId(JH_MOB_INTER_ID)
				.build();
		if(mFusionAdNative==null)
		{
			mFusionAdNative= AdSdk.getAdManager().createAdNative(interactivity.getApplicationContext());
		}
		 mFusionAdNative.loadInterstitialAd(adSlot, new FusionAdNative.InterstitialAdLoadListener() {
			@Override
			public void onError(int i, String s) {
				mloadingJHInterAd=false;
			}

			@Override
			public void onInterstitialAdLoad(InterstitialAd interstitialAd) {
				mloadingJHInterAd=false;
				mInterstitialAd = interstitialAd;
				mInterstitialAd.setAdInteractionListener(new InterstitialAd.AdInteractionListener() {
					@Override
					public void onAdClicked() {

					}

					@Override
					public void onAdShow() {
						LocalADMgr.getInstance().onShowInter("");
					}

					@Override
					public void onAdClose() {
						destoryJHInterAd();
					}
				});
				if(mAutoShow)
				{
					mAutoShow=false;
					mInterstitialAd.showAd(interactivity);
				}
			}
		});
	}

	/**
	 * Interstitials are held back on the huawei, vivo, xiaomi and local channels until TimeControl
	 * reports at least m_delayintertime, which is 600 by default. The target activity is the
	 * current one, or MainActivity when there is no current one; without either nothing is shown.
	 */
	public void showInterAd() {

		if(("huawei".equals(AppInfo.CHANNEL) ||"vivo".equals(AppInfo.CHANNEL) ||"xiaomi".equals(AppInfo.CHANNEL) || "local".equals(AppInfo.CHANNEL))  &&   TimeControl.getInstance().gettime()<m_delayintertime )
		{
			return;
		}
		Activity	curactivity= App.getInstance().getCurActivity();
		if (curactivity == null)
			curactivity = MainActivity.getInstance();
		if (curactivity == null)
			return;
		interactivity=curactivity;
		// The chosen activity is stored in interactivity before branching, because the TT and JH
		// load callbacks later show ads in it. The BID type is passed straight to InterAdMgr.
		if(LocalADMgr.getInstance().getInterType() ==AD_TYPE_TT)
		{
			showTTNewInterAd();
		}
		else if(LocalADMgr.getInstance().getInterType() ==AD_TYPE_JH)
		{
			showJHInterAd();
		}else if(LocalADMgr.getInstance().getInterType() ==AD_TYPE_BID)
		{
			interAdMgr.startShowInterAd(curactivity,"");
		}
	}



}
