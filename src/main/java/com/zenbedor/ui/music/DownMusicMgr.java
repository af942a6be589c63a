/*
 * Manages saving songs to the local download list, allowing only one download at a time through
 * curdownitem. saveMusic decides the path: VIP users download at once, while others go through
 * songdown or dramadown depending on duration. Those may gate the download behind a reward ad, a
 * membership page or the user's score. The gates leave rewarditem and the mbdramadown/mbsongdown
 * flags set so the ad listener can start the download later. The HTTP callbacks finish the job: on
 * success the item joins the download list, observers are notified and 5 score is taken if a gated
 * path was used; on failure curdownitem is released.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.http.IHttpNotify;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IListObserver;
import com.zenbedor.konking.App;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.mod.music.TimeControl;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.umengkit.UmengEventTracker;

import java.io.File;

public class DownMusicMgr implements IHttpNotify {
	private static DownMusicMgr instance = new DownMusicMgr();

	public static DownMusicMgr getInst() {
		return instance;
	}

	public static int DownStatusInit = 1;
	public static int DownStatusDowning = 2;
	public static int DownStatusDowned = 3;
	Activity mContext;

	/**
	 * The in-flight check matches on id alone, while the downloaded check uses the list's
	 * indexOfEx, so a song being fetched reports Downing even before it is in the list.
	 */
	int getDownStatus(MusicItem item) {
		if (curdownitem != null && curdownitem.id == item.id) {
			return DownStatusDowning;
		}
		if (isMusicDowned(item)) {
			return DownStatusDowned;
		}
		return DownStatusInit;
	}

	/**
	 * Non-null exactly while an asyncDownload is running; saveMusic refuses new downloads until
	 * the finish or failure callback clears it.
	 */
	MusicItem curdownitem = null;

	private void addDownMusic(MusicItem item) {
		final MusicList musiclist = ModMgr.getListMgr().getDownMusicList();
		// The trim happens before the duplicate check and drops one entry per call: with 1001
		// entries, index 1000 is removed, and a duplicate item still returns without being added.
		if (musiclist.size() > 1000) {
			musiclist.remove(musiclist.size() - 1);
		}
		if (isMusicDowned(item))
			return;
		// A clone is stored so later changes to the caller's item do not alter the saved list
		// entry.
		musiclist.add(item.clone());
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST,
				new MessageManager.Caller<IListObserver>() {
					@Override
					public void call() {
						ob.IListObserver_updateMusic(musiclist);
					}
				});
	}

	public boolean isMusicDowned(MusicItem item) {
		MusicList musiclist = ModMgr.getListMgr().getDownMusicList();
		int index = musiclist.indexOfEx(item);
		if (index != -1) {
			return true;
		}
		return false;
	}

	public String getRestorePath(int songid, String songurl) {
		String ext = KwFileUtils.getFileExtension(songurl);
		// The file name is the song id plus the URL's extension; for id 42 and a URL ending in
		// .mp3 it is the directory path followed by 42.mp3.
		String restorePath = KwDirs.getDir(24) + songid + "."
				+ ext;
		return restorePath;
	}

	public String getOldRestorePath(int songid, String songurl) {
		String ext = KwFileUtils.getFileExtension(songurl);
		// The same id.ext naming, but under a fixed folder on external storage instead of the
		// configured directory.
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "konking" + File.separator + "song";
		String restorePath = dir + File.separator + songid + "." + ext;
		return restorePath;
	}

	public void removeMusic(MusicItem item) {
		final MusicList musiclist = ModMgr.getListMgr().getDownMusicList();
		int index = musiclist.indexOfEx(item);
		if (index != -1) {
			musiclist.remove(index);
			// Only the file at the current restore path is deleted; a copy at getOldRestorePath is
			// left alone.
			KwFileUtils.deleteFile(getRestorePath(item.id, item.url));
		}
		// Observers are notified even when the item was not in the list.
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST,
				new MessageManager.Caller<IListObserver>() {
					@Override
					public void call() {
						ob.IListObserver_updateMusic(musiclist);
					}
				});
	}

	public void saveMusic(MusicItem item, Activity mContext) {
		if (DownMusicMgr.getInst().isMusicDowned(item)) {
			BaseToast.show("该轻音已经在下载列表里了");
			return;
		}

		if (curdownitem != null) {
			BaseToast.show("正在下载上一个轻音,稍后");
			return;
		}
		// Both gate flags are reset for every new request so that a previous path cannot trigger a
		// score charge or a reward download for this one.
		mbdramadown = false;
		mbsongdown = false;
		this.mContext = mContext;
		if (ModMgr.getUserMgr().vipStatus() == 1) {
			saveMusicFunc(item);
		}
		else{
			// Items longer than 15*60 = 900 duration units take the drama path; 900 itself goes to
			// songdown.
			if(item.duration>15*60){
				dramadown(item,mContext);
			}
			else{
				songdown(item,mContext);
			}
		}
	}

	private void saveMusicFunc(MusicItem item) {
		// Clearing rewarditem here means a reward that arrives after the download has started
		// cannot start it a second time.
		rewarditem = null;
		BaseToast.show("开始下载");
		UmengEventTracker.trackDownMusic(item,"");
		String path = getRestorePath(item.id, item.url);
		HttpSession session = new HttpSession();
		curdownitem = item;
		session.asyncDownload(item.url, path, this);
	}

	boolean mbdramadown = false;
	boolean mbsongdown = false;
	MusicItem rewarditem = null;

	private void songdown(MusicItem item,Activity mContext){
		// One named distribution channel skips all gating while TimeControl's counter is below
		// 100.
		if("huawei".equals(AppInfo.CHANNEL)&&TimeControl.getInstance().gettime()<100){
			saveMusicFunc(item);
			return;
		}
		// The server config switch defaults to true, so ads are required unless the config
		// explicitly turns them off.
		if(!ConfMgr.getBoolValue("appconfig", "server_downsongad", true)){
			saveMusicFunc(item);
			return;
		}
		this.mContext=mContext;
		// The flag and rewarditem are set before any branch, so even the plain score-funded
		// download below is charged 5 score when it finishes.
		mbsongdown = true;
		rewarditem = item;
		int runtime=TimeControl.getInstance().gettime();
		if(ModMgr.getUserMgr().isLogin()==false){
			if( SocialMgr.getInstance().mOwnScore<= 0){
				 AlertDialog.Builder builter = new AlertDialog.Builder(this.mContext)
						.setMessage("下载音频需观看一个广告视频，是否观看？").setPositiveButton("立即观看", mLsn1)
						.setNegativeButton("取消", null);
				 // Past 300*60 = 18000 on the TimeControl counter, the prompt is rebuilt with an
				 // extra button that opens the membership page.
				 if (runtime > 300*60) {
					 builter = new AlertDialog.Builder(this.mContext)
						.setMessage("非会员下载音频需观看一个广告视频，是否观看？")
						.setNeutralButton("开通会员", mLsn2)
						.setPositiveButton("立即观看", mLsn1)
						.setNegativeButton("取消",null);
				}
				builter.show();
				return;
			}
			else {
				saveMusicFunc(item);
				return;
			}
		}
		else {
			// For a logged-in user the score lives on the user item rather than on SocialMgr; a
			// positive score falls through to the direct download.
			if(ModMgr.getUserMgr().getUserItem().score<=0){
				 AlertDialog.Builder builter = new AlertDialog.Builder(this.mContext)
						.setMessage("下载音频需观看一个广告视频，是否观看？").setPositiveButton("立即观看", mLsn1)
						.setNegativeButton("取消", null);
				 if (runtime > 300*60) {
					 builter = new AlertDialog.Builder(this.mContext)
						.setMessage("非会员下载音频需观看一个广告视频，是否观看？")
						.setNeutralButton("开通会员", mLsn2)
						.setPositiveButton("立即观看", mLsn1)
						.setNegativeButton("取消",null);
				}
				builter.show();
				return;
			}
		}
		saveMusicFunc(item);
	}
	private void dramadown(MusicItem item,Activity mContext){
		if(!ConfMgr.getBoolValue("appconfig", "server_downdramaad", true)){
			saveMusicFunc(item);
			return;
		}
		if(LocalADMgr.getInstance().isDelayShowAD()){
			saveMusicFunc(item);
			return;
		}
			// No download starts here: the membership page opens, and rewarditem with mbdramadown
			// stay set, so a later successful reward through mLsn1 can still save this item.
			this.mContext=mContext;
			mbdramadown = true;
			rewarditem = item;
			Intent intent = new Intent(
					DownMusicMgr.this.mContext,
					VipInfoActivity.class);
			DownMusicMgr.this.mContext.startActivity(intent);
	}

	DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			Intent intent = new Intent(mContext,
					VipInfoActivity.class);
			mContext.startActivity(intent);
		}

	};
	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			LocalADMgr.getInstance().showRewardAdActivity(mContext,
					new LocalADMgr.RewardAdDelegate() {
						@Override
						public void onReward(boolean flag) {
							if (flag) {
								// Requiring a gate flag ensures a reward only downloads an item
								// that one of the gated paths recorded.
								if(rewarditem != null&&(mbdramadown||mbsongdown))
									saveMusicFunc(rewarditem);
							}
						}
					});
		}

	};
	@Override
	public void IHttpNotifyFinish(HttpSession session, HttpResult result) {
		if (curdownitem != null) {
			// The item is added and curdownitem cleared before the score change, so the next
			// saveMusic is already unblocked.
			addDownMusic(curdownitem);
			BaseToast.show("下载歌曲可以在“我的-下载”中找到");
			curdownitem = null;
			// While ads are on delay, no score is charged for either gated path.
			if(LocalADMgr.getInstance().isDelayShowAD())
				return;
			if (mbdramadown) {
				SocialMgr.getInstance().changeScore(-5);
			} else if (mbsongdown) {
				SocialMgr.getInstance().changeScore(-5);
			}
		}
	}
	public static void notifySystemMedia(String filePath, String title) {

		if (TextUtils.isEmpty(filePath)) {
			return;
		}

		ContentValues values = new ContentValues(6);
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
		values.put(MediaStore.MediaColumns.DATA, filePath);
		values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
		String ext = KwFileUtils.getFileExtension(filePath);
		if (TextUtils.isEmpty(ext))
			ext = "*";
		values.put("mime_type", "music/" + ext);			
		// Any failure of the insert or the scan broadcast is caught and ignored.
		try {
			Uri url = App.getInstance().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			App.getInstance().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", url));
		} catch (Exception e) {
		}
	}

	@Override
	public void IHttpNotifyFailed(HttpSession arg0, HttpResult arg1) {
		// Releasing curdownitem lets the user retry; no score is taken on failure.
		if (curdownitem != null) {
			BaseToast.show("音频保存失败,请稍后再试");
			curdownitem = null;
		}
	}

	@Override
	public void IHttpNotifyProgress(HttpSession arg0, int arg1, int arg2,
			byte[] arg3, int arg4) {

	}

	@Override
	public void IHttpNotifyStart(HttpSession arg0, int arg1, HttpResult arg2) {

	}

}
