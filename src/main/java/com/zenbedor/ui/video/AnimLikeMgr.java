/*
 * Keeps track of the videos the user has liked, sends likes and deletions to the server, and saves
 * videos into the photo gallery. The eager singleton loads state once at class initialisation. It
 * moves likes from a legacy file into the shared AnimList and reads a comma-separated log of ids
 * already liked on the server. postLike adds the video to the list right away and remembers it in
 * loganim; the server like is sent only when closeanim is called for that same video, and a
 * successful reply appends its id to the log. Network calls run on a NET pool thread and hand
 * their result back through MessageManager.syncRun. Downloads go one at a time, with curdownanim
 * acting as the lock between saveAnim and the IHttpNotify callbacks.
 */
package com.zenbedor.ui.video;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.http.IHttpNotify;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IListObserver;
import com.zenbedor.konking.App;
import com.zenbedor.mod.list.AnimList;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.umengkit.UmengEventTracker;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnimLikeMgr implements IHttpNotify
{
	public interface DeleteAnimDelegate {
		public void DeleteSuccess(PicItem pic);
	}
	public interface LikeRefreshDelegate {
		public void refresh();
	}
	
	/**
	 * Created at class load, so loadAnimLikeArr runs the first time the class is touched.
	 */
	private static AnimLikeMgr instance = new AnimLikeMgr();
	/**
	 * A legacy JSON list of likes, read at startup and deleted once its items have moved into
	 * AnimList.
	 */
	String FileName = "animlike.bat";
	/**
	 * Comma-separated ids of videos the server has already accepted a like for.
	 */
	String LogFileName = "loganimlike.jpg";
	/**
	 * The video from the last postLike, cleared by removelike and by closeanim.
	 */
	VideoItem loganim;
	int modifynum = 0;
	
	/**
	 * Capped at 1000 ids by addAnimLikedLog, which evicts the oldest first.
	 */
	private ArrayList<Integer> loglikeidarr = new ArrayList<Integer>();

	private AnimLikeMgr()
	{
		loadAnimLikeArr();
	}

	public static AnimLikeMgr getInst()
	{
		return instance;
	}
	
	public boolean isAnimLiked(VideoItem pic) {
		AnimList piclist = ModMgr.getListMgr().getAnimList();
		// Whether two items match is decided by AnimList.indexOfEx.
		return piclist.indexOfEx(pic) != -1;
	}
	
	public boolean isLogLiked(VideoItem pic) {
		// The int id is boxed, so indexOf compares by value through Integer.equals.
		return loglikeidarr.indexOf((pic.id)) != -1;
	}
	
	void loadAnimLikeArr() {
		LogMgr.d("AnimLikeMgr","start load anim like");
		try {
			int num;
			ArrayList<VideoItem> datas = new ArrayList<VideoItem>();
			VideoItem picitem;
			String filepath = KwDirs.getDir(9) + FileName;
			if (KwFileUtils.isExist(filepath)) {
				LogMgr.d("AnimLikeMgr","file exist");
				String strlog = KwFileUtils.fileRead(filepath);
				// Only logs; empty content still reaches jsonToList, and a null result just skips
				// the item loop.
				if (TextUtils.isEmpty(strlog)) {
					LogMgr.d("AnimLikeMgr","content is null");
				}
				ArrayList<String> arraylist = JsonUtils.jsonToList(strlog);
				if (arraylist == null) {
					LogMgr.d("AnimLikeMgr","json decode fail");
				}
	
				if (arraylist != null) {
					for (String jsonstr:arraylist) {
						Map<String, String> jsonObject = JsonUtils.jsonToMap(jsonstr);
						if (jsonObject == null) continue;
						picitem = new VideoItem();
						// A missing or non-numeric "i" value gives 0, and the entry is dropped.
						picitem.id = StringUtils.String2Int(jsonObject.get("i"), 0);
						LogMgr.d("AnimLikeMgr","item id:"+picitem.id);
						if (picitem.id != 0) {
							// When an id appears twice, the first occurrence wins.
							if (isExistVideo(datas, picitem.id)) {
								continue;
							}
							String url = jsonObject.get("u");
							picitem.url = url;
							if (TextUtils.isEmpty(url)) continue;
							
							if (url != null) {
								// the thumbnail is a .jpg of the same name in a "thumb" folder beside the video
								int aa = url.lastIndexOf('/');
								if (aa != -1) {
									String aa1 = url.substring(0, aa);
									String aa2 = url.substring(aa, url.length());
									aa2 = aa2.substring(0, aa2.lastIndexOf('.'));
									picitem.thumb = aa1 + "/thumb" + aa2 + ".jpg";
								}
							}
							picitem.localvideo = true;
							datas.add(picitem);
						}
					}
					
					AnimList piclist = ModMgr.getListMgr().getAnimList();
					// Items move only into an empty AnimList. Otherwise the file is kept and tried
					// again at the next startup.
					if (datas.size() > 0 && piclist.size() == 0) {
						piclist.addall(datas);
						KwFileUtils.deleteFile(filepath);
					}
				}
				
			}
			// This runs whether or not the legacy file existed.
			filepath = KwDirs.getDir(9) + LogFileName;
			if (KwFileUtils.isExist(filepath)) {
				String logstr = KwFileUtils.fileRead(filepath);
				String[] liststr = StringUtils.split(logstr, ',');
				for(String str : liststr){
					// Blank, non-numeric and zero entries parse to 0 and are skipped.
					num = StringUtils.String2Int(str, 0);
					if (num != 0)
						loglikeidarr.add(num);
			    }
			}
			
		} catch (Throwable e) {
			// Any failure stops loading at that point, so ids already parsed stay in loglikeidarr.
			LogMgr.d("AnimLikeMgr","exception:"+e.getMessage());
		}
		
	}
	
	public boolean isExistVideo(ArrayList<VideoItem> datas, int id) {
		for (VideoItem fi : datas) {
			if (fi.id == id) return true;
		}
		return false;
	}
	
	public void addAnimLiked(final VideoItem pic) {
		final AnimList piclist = ModMgr.getListMgr().getAnimList();
		// The last item is dropped before the duplicate check, so re-adding an item that is
		// already present still trims a full list. The list holds at most 1000 items after the
		// add.
		if (piclist.size() > 999) {
			piclist.remove(piclist.size()-1);
		}
		// A duplicate returns early, and no observer notification is sent.
		if (isAnimLiked(pic)) return;
		piclist.add(pic);
		
		// Observers receive the same list instance asynchronously.
		MessageManager.getInstance().asyncNotify(
				MessageID.OBSERVER_LIST,
				new MessageManager.Caller<IListObserver>() {
					@Override
					public void call() {
						ob.IListObserver_updateAnim(
								piclist);
					}
				});
	}
	
	public void addAnimLikedLog(VideoItem pic) {
		// Evicts the oldest id at index 0, unlike addAnimLiked, which drops the last item.
		if (loglikeidarr.size() > 999) {
			loglikeidarr.remove(0);
		}
		loglikeidarr.add(pic.id);
	}

	public void savePicLikeArr() {
	}
	
	public boolean removelike(VideoItem pic) {
		// Cleared first so that a later closeanim for this video sends no server like.
		loganim = null;
		final AnimList piclist = ModMgr.getListMgr().getAnimList();
		int index = piclist.indexOfEx(pic);
		if (index != -1) {
			piclist.remove(index);
		}
		// Observers are notified even when the item was not in the list. The method always returns
		// false.
		MessageManager.getInstance().asyncNotify(
				MessageID.OBSERVER_LIST,
				new MessageManager.Caller<IListObserver>() {
					@Override
					public void call() {
						ob.IListObserver_updateAnim(
								piclist);
					}
				});
		return false;
	}
	
	public void closeanim(VideoItem anim) {
		// The like is posted only when the video being closed has the same id as the one given to
		// postLike.
		if (loganim != null && anim.id == loganim.id) {
			postServerLike(anim);
		}
		loganim = null;
	}
	
	protected void postServerLike(final VideoItem info) {
		// Skipped when the id is already in the log, which keeps the number of posts for each
		// video low.
		if (isLogLiked(info)) return;
		MessageManager.Runner r = new MessageManager.Runner() {
			@Override
			public void call() {
				final String ret = HttpSession.getString("http://api.example/server/server.php?act=likeanim&rid=" + info.id + "&" + UrlManagerUtils.getUrlSuffix());
				// The result is handled through syncRun, so loglikeidarr is changed there rather
				// than on the pool thread.
				MessageManager.getInstance().syncRun(new MessageManager.Runner(){
					@Override
					public void call() {
						// Only an exact "success" counts; a null reply fails, because equals is
						// called on the literal.
						if ("success".equals(ret)) {
							UmengEventTracker.trackLikeAnim(info);
							addAnimLikedLog(info);
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, r);
	}
	
	public void postLike(final VideoItem pic, LikeRefreshDelegate del) {
		// Only records the video and adds it to the list; the server like waits for closeanim.
		loganim = pic;
		getInst().addAnimLiked(pic);
		if (del != null) del.refresh();
	}
	
	public void deleteAnim(final VideoItem info) {
		// Only users whose admin type is 4, or the video's owner, can continue; everyone else
		// returns with no feedback.
		if (ModMgr.getUserMgr().getAdminType() != 4 && ModMgr.getUserMgr().getUserID() != info.uid) return;
		
		MessageManager.Runner r = new MessageManager.Runner() {
			@Override
			public void call() {
				StringBuilder url = new StringBuilder();
				url.append("http://api.example/server/server.php?act=").append("delanim1&data=");
				String sdata="";
				HashMap<String, String> values = new HashMap<String, String>();
				values.put("uid", "" + info.uid);
				values.put("rid", "" + info.id);
				try {
					// The uid and rid map is turned into JSON, AES-encrypted with EasyAES, then
					// URL-encoded. If encoding throws, sdata stays empty and the request is still
					// sent.
					sdata = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(values)), "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				url.append(sdata);
				url.append("&").append(UrlManagerUtils.getUrlSuffix());
				final String ret = HttpSession.getString(url.toString());
				MessageManager.getInstance().syncRun(new MessageManager.Runner(){
					@Override
					public void call() {
						// Any reply other than exactly "ok" is reported as a failure.
						if (TextUtils.isEmpty(ret) || !"ok".equals(ret)) {
							BaseToast.show("删除失败,请稍后再试");
						} else {
							BaseToast.show("删除成功,刷新列表即可消失");
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, r);
	}
	
	/**
	 * Creates the app folder under DCIM when it is missing. The file name is the video id, a dot,
	 * then the extension taken from the url.
	 */
	public String getAnimRestorePath(int id, String url){
		String path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
				.getAbsolutePath();
		StringBuilder builder = new StringBuilder();
		builder.append(path);
		builder.append(File.separator);
		builder.append("轻音社");
		if (!KwFileUtils.isExist(builder.toString())) {
			KwFileUtils.mkdir(builder.toString());
		}
		builder.append(File.separator).append(id).append(".").append(KwFileUtils.getFileExtension(url));
		return builder.toString();
	}
	
	/**
	 * Non-null while a download is running; saveAnim sets it, and the finish and failure callbacks
	 * clear it.
	 */
	VideoItem curdownanim = null;
	public void saveAnim(VideoItem info) {
		if (curdownanim != null){
			BaseToast.show("正在下载上一个视频,稍后");
			return;
		}
		String spath = getAnimRestorePath(info.id, info.url);
		HttpSession session = new HttpSession();
		curdownanim = info;
		BaseToast.show("开始下载");
		session.asyncDownload(info.url, spath, this);
	}
	
	@Override
	public void IHttpNotifyStart(HttpSession httpSession, int contentLen,
			HttpResult result) {
	}
	
	@Override
	public void IHttpNotifyProgress(HttpSession httpSession, int readBytes,
			int totalBytes, byte[] buffer, int start) {
	}
	
	@Override
	public void IHttpNotifyFinish(HttpSession httpSession, HttpResult result) {
		if (curdownanim != null) {
			// Rebuilt from the same id and url, so it matches the path that saveAnim gave the
			// download.
			String spath = getAnimRestorePath(curdownanim.id, curdownanim.url);
			BaseToast.show("视频成功保存在“相册/轻音社”中");
			// 成功下载视频,积分动态更新(-5分)
			if (!(ModMgr.getUserMgr().vipStatus() == 1
					|| LocalADMgr.getInstance().isDelayShowAD())) {
				SocialMgr.getInstance().changeScore(-5);
			}
			// A MediaStore insert plus a scan broadcast for the file itself make the video show up
			// in the gallery.
			notifySystemMedia(spath, "" + curdownanim.id);
			curdownanim = null;
			final Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        scanIntent.setData(Uri.fromFile(new File(spath)));
	        App.getInstance().sendBroadcast(scanIntent);
		}
	}
	
	public static void notifySystemMedia(String path, String title) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		ContentValues values = new ContentValues(6);
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
		values.put(MediaStore.MediaColumns.DATA, path);
		long current = System.currentTimeMillis();
		// MediaStore takes seconds, so milliseconds are divided by 1000.
		values.put(MediaStore.MediaColumns.DATE_MODIFIED, current / 1000);
		String extension = KwFileUtils.getFileExtension(path);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "video/"
				+ (TextUtils.isEmpty(extension) ? "*" : extension));
		// Errors from the insert or the broadcast are swallowed.
		try {
			Uri uri = App.getInstance()
					.getContentResolver()
					.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			App.getInstance().sendBroadcast(intent);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void IHttpNotifyFailed(HttpSession httpSession, HttpResult result) {
		if (curdownanim != null) {
			BaseToast.show("视频保存失败,请稍后再试");
			// Releasing the lock lets saveAnim start a new download.
			curdownanim = null;
		}
	}
}
