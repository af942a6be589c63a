/*
 * Every public method funnels into track, which reports one MobclickAgent event with the
 * application object as context and a single text label. Labels are built from an item's id, often
 * joined to extra values with underscores, so one event id can be split by source or option on the
 * analytics side.
 */
package com.zenbedor.umengkit;

import com.zenbedor.base.bean.EmoItem;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.RadioItem;
import com.zenbedor.base.bean.TestItem2;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.konking.App;
import com.zenbedor.mod.list.MusicList;
import com.umeng.analytics.MobclickAgent;

/**
 * The app's statistics events, each sent to Umeng analytics as an event id with one label. The
 * constants are the source names the ad code puts on a shown ad.
 */
public class UmengEventTracker {
	public static final String SPLASHAD = "splashad";
	public static final String FEEDCOMMENT = "feedcomment";
	public static final String USERPIC = "userpic";

	/**
	 * A null label becomes an empty string, so callers may pass null.
	 */
	private static void track(String event, String label) {
		MobclickAgent.onEvent(App.getInstance(), event, label == null ? "" : label);
	}

	public static void trackSplashStatus(String status) {
		track("splash_status", status);
	}

	public static void trackClickLocalSplash(String title) {
		track("click_local_splash", title);
	}

	public static void trackFeedAction(String action) {
		track("feed_action", action);
	}

	public static void trackFetchFeedAdFail(int code) {
		// The numeric failure code is sent as text: 3 gives the label "3".
		track("fetch_feed_ad_fail", "" + code);
	}

	public static void trackloadrewardad() {
		// Carries an empty label; only the event itself counts.
		track("load_reward_ad", "");
	}

	public static void trackRewardAD(String from) {
		track("reward_ad", from);
	}

	public static void trackUserType(boolean bnewuser) {
		// The label is only "new" or "old"; trackUserType1 uses the same labels under another
		// event id.
		track("user_type", bnewuser ? "new" : "old");
	}

	public static void trackUserType1(boolean bnewuser) {
		track("user_type1", bnewuser ? "new" : "old");
	}

	public static void trackUseProxy(int failCode) {
		track("use_proxy", "" + failCode);
	}

	public static void trackLogin(String type) {
		track("login", type);
	}

	public static void trackopenvip(String source) {
		track("open_vip", source);
	}

	public static void trackUserSearch(String key) {
		track("user_search", key);
	}

	public static void trackIndicatorClick(String name) {
		track("indicator_click", name);
	}

	public static void trackSelectMusicTab(String name) {
		track("select_music_tab", name);
	}

	/**
	 * These id-based trackers read the item's id directly, so the item must not be null.
	 */
	public static void trackFeedPrefer(TestItem2 item) {
		track("feed_prefer", "" + item.id);
	}

	public static void trackLikeEmo(EmoItem item) {
		track("like_emo", "" + item.id);
	}

	public static void trackPlayEmo(EmoItem item) {
		track("play_emo", "" + item.id);
	}

	public static void trackPlayMidEmo(EmoItem item) {
		track("play_mid_emo", "" + item.id);
	}

	public static void trackPlayEndEmo(EmoItem item) {
		track("play_end_emo", "" + item.id);
	}

	public static void trackClickMusicList(MusicList list, String source) {
		// The label is the sheet id, then the source: sheet 12 from "home" gives "12_home".
		track("click_music_list", list.serverlistid + "_" + source);
	}

	public static void trackLikeMusicList(MusicList list) {
		track("like_music_list", "" + list.serverlistid);
	}

	public static void trackDownMusicList(MusicList list) {
		track("down_music_list", "" + list.serverlistid);
	}

	public static void trackLikeSheet(MusicList list) {
		track("like_sheet", "" + list.serverlistid);
	}

	public static void trackLikeMusic(MusicItem item) {
		track("like_music", "" + item.id);
	}

	public static void trackStoreMusic(MusicItem item, String source) {
		track("store_music", item.id + "_" + source);
	}

	public static void trackDownMusic(MusicItem item, String source) {
		track("down_music", item.id + "_" + source);
	}

	/**
	 * The label joins the song id and the ringtone type number, for example "7_1".
	 */
	public static void trackRingTone(MusicItem item, int ringtoneType) {
		track("ringtone", item.id + "_" + ringtoneType);
	}

	public static void trackPlayMusic(MusicItem item, boolean blog, String source) {
		// Three parts: the id, the boolean as true or false, then the source, for example
		// "5_true_search".
		track("play_music", item.id + "_" + blog + "_" + source);
	}

	public static void trackPlayMusicVideo(VideoItem item) {
		track("play_music_video", "" + item.id);
	}

	public static void trackPlayAnim(VideoItem item) {
		track("play_anim", "" + item.id);
	}

	public static void trackLikeAnim(VideoItem item) {
		track("like_anim", "" + item.id);
	}

	public static void trackWallPaper(VideoItem item) {
		track("wallpaper", "" + item.id);
	}

	public static void trackradioplay(RadioItem item) {
		track("radio_play", "" + item.id);
	}
}
