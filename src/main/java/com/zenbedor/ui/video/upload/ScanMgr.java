/*
 * Finds videos and audio on the device's storage and media library and hands them to a picker. A
 * video scan starts with scanAllVideo, which runs four source scanners in a fixed order on a
 * KwThreadPool worker. Each accepted item goes through scanProgress, which batches progress
 * callbacks to the delegate via MessageManager and raises stopscan once more than MAXSCAN items
 * exist. scanFinish then sorts the merged list newest first and publishes it as scanret.
 * Thumbnails are JPEG files in one KwDirs directory, named by the video path's hash and shared by
 * the scanners. Audio comes either from fixed app folders, once per instance through scanAudio, or
 * from the MediaStore audio table with size, duration and byte-rate filters.
 */
package com.zenbedor.ui.video.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.konking.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Lazy singleton reached through getInstance; the video scan state, its result list and the
 * folder-based music list all live on this one instance.
 */
public class ScanMgr {

	private static ScanMgr g_instance;
	
	/**
	 * Source labels stored in AnimInfo.source; scanOneVideoPath compares its label argument
	 * against TYPE_KUAISHOU by reference, not by content.
	 */
	public static final String TYPE_ZUIYOU = "未知";
	public static final String TYPE_LOCAL = "本地";
	public static final String TYPE_WEIBO = "微博";
	public static final String TYPE_KUAISHOU = "快手";
	public static final String TYPE_DOUYIN = "抖音";
	public static final String TYPE_HUOSHAN = "火山";
	public static final String TYPE_BILI = "b站";
	
	public static ScanMgr getInstance(){
		if (g_instance == null) {
			g_instance = new ScanMgr();
		}
		return g_instance;
	}
	
	
	/**
	 * 1: scanning
	 * 2: finish
	 */
	private int scanstatus = 0;
	/**
	 * 0 is the idle state. scanAllVideo starts only from 0 and scanFinish sets 2, so after one
	 * full scan another starts only through rescanAllVideo, which resets the state to 0.
	 */
	public int getScanStatus() {
		return scanstatus;
	}
	
	/**
	 * Holds an empty list until scanFinish replaces it with the merged, sorted list.
	 */
	private ArrayList<AnimInfo> scanret = new ArrayList<AnimInfo>();
	
	/**
	 * Returns the field itself, so callers see real results only after scanFinish has swapped the
	 * list in.
	 */
	public ArrayList<AnimInfo> getScanResult() {
		return scanret;
	}
	
	/**
	 * Resetting to 0 lets scanAllVideo pass its guard even after a completed scan; this also
	 * happens while a scan is still in state 1.
	 */
	public void rescanAllVideo(scanDelegate delegate) {
		scanstatus = 0;
		scanAllVideo(delegate);
	}
	
	
	/**
	 * Receiver for progress and finish callbacks; each scanAllVideo call replaces it, and it is
	 * checked for null before every callback.
	 */
	scanDelegate delegate;
	/**
	 * Items reported during the current scan, with the most recent insert first; its size drives
	 * the MAXSCAN stop, and it is the list handed to scanprogress.
	 */
	private ArrayList<AnimInfo> scantemp = new ArrayList<AnimInfo>();
	/**
	 * Counts items since the last progress callback.
	 */
	private int addnum = 0;
	/**
	 * Set by scanProgress once the cap is passed; scanners check it after each item, and
	 * scanAllVideo checks it between scanners.
	 */
	private boolean stopscan = false;
	/**
	 * Cap on items per scan, overwritten at each scan start from the "appconfig"
	 * server_max_scan_size value, which defaults to 200.
	 */
	private int MAXSCAN = 200;
	public void scanAllVideo(scanDelegate _delegate) {
		// Only an idle instance starts a scan; a running or completed scan returns without calling
		// the delegate.
		if (this.scanstatus == 2 || this.scanstatus == 1) {
			return;
		}
		
		this.delegate = _delegate;
		this.scanstatus = 1;
		
		MAXSCAN = ConfMgr.getIntValue("appconfig", "server_max_scan_size", 200);
		
		//开始新一轮扫描前，清空缓存
		scantemp.clear();
		// Clearing scantemp and stopscan here means a cap hit by an earlier scan does not end this
		// one at once.
		stopscan = false;
		
		BaseToast.show("第一次扫描时间会比较长,请耐心等待");
		
		//先放到black thread
		MessageManager.Runner run = new MessageManager.Runner() {
			@Override
			public void call() {
				// Scanners run in order: the download folder through scanBiliVideo, then
				// scanSinaVideos, scanzuiyou and the MediaStore query. Once stopscan is set, the
				// remaining scanners are skipped and what was found so far is finished.
				ArrayList<AnimInfo> mbArr = new ArrayList<AnimInfo>();
				
				ArrayList<AnimInfo> bzArr = scanBiliVideo();
				mbArr.addAll(bzArr);
				if (stopscan) {
					scanFinish(mbArr);
					return;
				}
				
				mbArr.addAll(scanSinaVideos());
				if (stopscan) {
					scanFinish(mbArr);
					return;
				}
				mbArr.addAll(scanzuiyou());
				if (stopscan) {
					scanFinish(mbArr);
					return;
				}
				mbArr.addAll(scanlocalVideo());
				scanFinish(mbArr);
			}
		};
		// The job runs on the NET pool, so the file and metadata work happens off the caller's
		// thread; delegate calls come back through MessageManager.syncRun.
		KwThreadPool.runThread(KwThreadPool.JobType.NET, run);
	}
	
	
	/**
	 * Called by each scanner after it accepts an item. With MAXSCAN at 200, the 201st item makes
	 * scantemp hold 201 entries and sets stopscan. addnum climbs from 0 to 5 over five calls that
	 * return early, and the sixth call resets it and posts. The delegate therefore hears once per
	 * six items, and items after the last post reach it only through scanfinish.
	 */
	void scanProgress(final AnimInfo info) {
		
		if (delegate == null) {
			return;
		}
		
		// Inserting at index 0 keeps the most recently found item first in the progress list.
		this.scantemp.add(0, info);
		
		if (this.scantemp.size() > MAXSCAN) {
			this.stopscan = true;
		}
		
		//以每5条分片
		if (this.addnum < 5) {
			this.addnum ++;
			return;
		}
		this.addnum = 0;
		// The runner reads scantemp when it runs, not when it is posted, so it can see items added
		// after this point.
		MessageManager.getInstance().syncRun(new MessageManager.Runner() {
			@Override
			public void call() {
				if (delegate != null) {
					delegate.scanprogress(scantemp);
				}
			}
		});
	}
	
	void scanFinish(final ArrayList<AnimInfo> arr) {
		MessageManager.getInstance().syncRun(new MessageManager.Runner() {
			@Override
			public void call() {
				// scanret becomes this same list object, so the in-place sort below reorders the
				// published result directly.
				ArrayList<AnimInfo> mChouquantArrlp = arr;
				scanret = mChouquantArrlp;
				// newest first, by createtime
				for (int i = 0; i < mChouquantArrlp.size() - 1; i ++) {
					for (int j = 0; j < mChouquantArrlp.size() - 1 - i; j ++) {
						AnimInfo a = scanret.get(j);
						AnimInfo b = scanret.get(j + 1);
						if (a.createtime.compareTo(b.createtime) < 0) {
							scanret.set(j, b);
							scanret.set(j + 1, a);
						}
					}
				}
				
				// Set before notifying, so a delegate reading getScanStatus inside scanfinish sees
				// 2.
				scanstatus = 2;
				
				if (delegate != null) {
					delegate.scanfinish();
				}
			}
		});
	}
	
	
	
	
	
	/**
	 * 扫抖音等小视频
	 */
	private ArrayList<AnimInfo> scanShortVideo() {
		// The two lists are parallel: the label at index i goes with the folder at index i, and
		// the folder is relative to external storage.
		List<String> pathTemp = Arrays.asList(
				"Android/data/com.ss.android.ugc.aweme/cache/cache/"    //抖音
			);
		List<String> pathNameTemp = Arrays.asList(
				TYPE_DOUYIN
			);
		
		
		// Folder entries are relative, so they are joined onto the external storage root with a
		// trailing separator.
		String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		
		ArrayList<AnimInfo> allInfoList = new ArrayList<AnimInfo>();
		int i = 0 ;
		for (String patha : pathTemp) {
			List<AnimInfo> videolist = scanOneVideoPath(rootPath + patha, pathNameTemp.get(i));
			allInfoList.addAll(videolist);
			i++;
		}
		
		return allInfoList;
	}
	
	/**
	 * Lists files in DCIM/zuiyou, keeps those whose extension is mp4, dates each by its
	 * last-modified time and labels it TYPE_ZUIYOU.
	 */
	private ArrayList<AnimInfo> scanzuiyou() {
		ArrayList<AnimInfo> arr = new ArrayList<AnimInfo>();
		
		String zuiyoupath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "zuiyou";
		File[] mbFileList = KwFileUtils.getFiles(zuiyoupath);
		if (mbFileList == null) {
			return arr;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		for (File fileinfo : mbFileList) {
			String fileext = KwFileUtils.getFileExtension(fileinfo.getAbsolutePath());
			if (!"mp4".equals(fileext)) {
				continue;
			}
			
			AnimInfo info = new AnimInfo();
			info.filepath = fileinfo.getAbsolutePath();
			info.createtime = simpleDateFormat.format(new Date(fileinfo.lastModified()));
			info.format = "mp4";
			
			//缩略图
			String thumdir = KwDirs.getDir(6);
			info.dur = getVideoDuration(info.filepath);
			info.size =  KwFileUtils.getFileSize(info.filepath);
			// The cache name is the path's String hash, so a hash of 12345 gives <dir>12345.jpg.
			// getVideoThumbnails uses the same rule, so an existing file means a thumbnail was
			// made on an earlier scan.
			String thumbpath = thumdir + info.filepath.hashCode() + ".jpg";
			if (KwFileUtils.isExist(thumbpath)) {
				info.thumbpath = thumbpath;
			}else{
				info.thumbpath = this.getVideoThumbnails(info.filepath);
				// A video that yields no frame is dropped entirely and never reaches scanProgress
				// or the result.
				if (TextUtils.isEmpty(info.thumbpath)) {
					continue;
				}
			}
			info.dur = getVideoDuration(info.filepath);
			info.source = TYPE_ZUIYOU;
			arr.add(info);;
			
			scanProgress(info);
			if (stopscan) {
				return arr;
			}
		}
		
		return arr;
	}
	
	/**
	 * Walks every row of the MediaStore video table. An exception in a row, including a file that
	 * cannot be opened, is caught and skips only that row.
	 */
	private ArrayList<AnimInfo> scanlocalVideo() {
		ArrayList<AnimInfo> arr = new ArrayList<AnimInfo>();
		ContentResolver resolver =  App.getInstance().getContentResolver();
		Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			while (cursor.moveToNext()) {
				try {
					AnimInfo info = new AnimInfo();
					info.filepath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
					
					// Paths with the listed substrings are left out, among them the DCIM zuiyou
					// folder that scanzuiyou already covers, so those files are not listed twice.
					if (this.isYouVideo(info.filepath)) {
						continue;
					}
					
					// MediaStore DURATION is in milliseconds; dividing by 1000 gives whole
					// seconds.
					info.dur = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) / 1000;
					
					info.size =  KwFileUtils.getFileSize(info.filepath);
					
					File f = new File(info.filepath);
					info.createtime = simpleDateFormat.format(new Date(f.lastModified()));
					
					// The retriever only checks that the file opens: setDataSource throws on a
					// file it cannot read, the catch below drops the row, and the retriever is
					// released either way.
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		            try {
		            	retriever.setDataSource(info.filepath);
		            } finally {
		            	retriever.release();
		            }
		            
		            // Every item from this table is labeled mp4, whatever its actual container.
		            info.format = "mp4";
		            
		            //缩略图
					String thumdir = KwDirs.getDir(6);
					String thumbpath = thumdir + info.filepath.hashCode() + ".jpg";
					if (KwFileUtils.isExist(thumbpath)) {
						info.thumbpath = thumbpath;
					}else{
						info.thumbpath = this.getVideoThumbnails(info.filepath);
						if (TextUtils.isEmpty(info.thumbpath)) {
							continue;
						}
					}
					info.dur = getVideoDuration(info.filepath);
					info.source = TYPE_LOCAL;
					
					// This loop never checks stopscan; as the last scanner, it always reads the
					// whole table.
					scanProgress(info);
					arr.add(info);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			cursor.close();
		}
		
		return arr;
	}
	
	/**
	 * Case-sensitive substring test on the whole path, so a match anywhere in a folder or file
	 * name excludes the video.
	 */
	boolean isYouVideo(String filepath) {
		if (filepath.contains("Yourking")
				|| filepath.contains("konking")
				|| filepath.contains("Funvking")
				|| filepath.contains("轻音社")
				|| filepath.contains("zuiyou")) {
			return true;
		}
		return false;
	}
	
	
	//扫b站
	ArrayList<File> scanSubFiles(String root) {
		// Descends each time into the first subdirectory in listing order and returns that
		// subdirectory's result in place of its own list. The result is the plain files of the
		// first folder reached that has no subdirectory; files seen at higher levels are not
		// included.
		ArrayList<File> publist = new ArrayList<File>();
		File[] mbFileList = KwFileUtils.getFiles(root);
		if (mbFileList == null) {
			return publist;
		}
		
		for (File fileInfo : mbFileList) {
			if (fileInfo.isDirectory()) {
				return scanSubFiles(fileInfo.getAbsolutePath());
			}
			
			publist.add(fileInfo);
		}
		return publist;
	}

	/**
	 * For each folder under the download root, gathers files with scanSubFiles, keeps those with
	 * extension blv and labels them TYPE_BILI.
	 */
	private ArrayList<AnimInfo> scanBiliVideo() {
		ArrayList<AnimInfo> arr = new ArrayList<AnimInfo>();
		String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		
		String filepath = rootPath + "Android/data/tv.danmaku.bili/download";
		ArrayList<File> mbFileList = KwFileUtils.getDirs(filepath);
		if (mbFileList == null) {
			return arr;
		}
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		for (File filedir : mbFileList) {
			
			ArrayList<File> publist = scanSubFiles(filedir.getAbsolutePath());
			
			for (File fileinfo : publist) {
				String fileext = KwFileUtils.getFileExtension(fileinfo.getAbsolutePath());
				if (!"blv".equals(fileext)) {
					continue;
				}
				
				AnimInfo info = new AnimInfo();
				info.filepath = fileinfo.getAbsolutePath();
				info.createtime = simpleDateFormat.format(new Date(fileinfo.lastModified()));
				
				//缩略图
				String thumdir = KwDirs.getDir(6);
				info.dur = getVideoDuration(info.filepath);
				info.size =  KwFileUtils.getFileSize(info.filepath);
				String thumbpath = thumdir + info.filepath.hashCode() + ".jpg";
				if (KwFileUtils.isExist(thumbpath)) {
					info.thumbpath = thumbpath;
				}
				else
				{
					info.thumbpath = this.getVideoThumbnails(info.filepath);
					if (TextUtils.isEmpty(info.thumbpath)) {
						continue;
					}
				}
				
				info.source = TYPE_BILI;
				arr.add(info);;
				
				scanProgress(info);
				if (stopscan) {
					return arr;
				}
			}
			
		}
		return arr;
	}
	
	/**
	 * Turns each file listed in rootPath that yields a thumbnail into an item labeled with path,
	 * the label passed in.
	 */
	private List<AnimInfo> scanOneVideoPath(String rootPath,String path) {
		List<AnimInfo> arr = new ArrayList<AnimInfo>();
		File[] mbFileList = KwFileUtils.getFiles(rootPath);
		if (mbFileList == null) {
			return arr;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		for (File fileinfo : mbFileList) {
			// Reference comparison: the mp4 filter applies only when the caller passes the
			// TYPE_KUAISHOU constant itself. For other labels every file is tried, and the
			// thumbnail step drops those with no frame.
			if (path == TYPE_KUAISHOU) {
				String fileext = KwFileUtils.getFileExtension(fileinfo.getAbsolutePath());
				if (TextUtils.isEmpty(fileext)) {
					continue;
				}
				
				String lowerExt = fileext.toLowerCase();
				if (!lowerExt.equals("mp4")) {
					continue;
				}
			}
			
			
			AnimInfo info = new AnimInfo();
			info.filepath = fileinfo.getAbsolutePath();
			info.createtime = simpleDateFormat.format(new Date(fileinfo.lastModified()));
			
			//缩略图
			String thumdir = KwDirs.getDir(6);
			info.dur = getVideoDuration(info.filepath);
			info.size =  KwFileUtils.getFileSize(info.filepath);
			String thumbpath = thumdir + info.filepath.hashCode() + ".jpg";
			if (KwFileUtils.isExist(thumbpath)) {
				info.thumbpath = thumbpath;
			}
			else{
				info.thumbpath = this.getVideoThumbnails(info.filepath);
				if (TextUtils.isEmpty(info.thumbpath)) {
					continue;
				}
			}
			
			info.source = path;
			arr.add(info);
			
			scanProgress(info);
			if (stopscan) {
				return arr;
			}
		}
		return arr;
	}

	
	
	/**
	 * Fills dur, width and height from MediaMetadataRetriever first, then from MediaPlayer for any
	 * value still 0. An exception in either step keeps the values set before it; if both fail, all
	 * three end as 0.
	 */
	public static void setVideoSize(AnimInfo info) {
		// 开始获取信息
		long duration = 0;
		int width = 0;
		int height = 0;
		// API 11 and up try the retriever first.
		if (Build.VERSION.SDK_INT > 10) {
			try {
				MediaMetadataRetriever mmr = new MediaMetadataRetriever();
				mmr.setDataSource(App.getInstance(), Uri.fromFile(new File(info.filepath)));
				String widthStr = mmr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				String heightStr = mmr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				duration = Long.parseLong(mmr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				width = Integer.parseInt(widthStr);
				height = Integer.parseInt(heightStr);
				mmr.release();
			} catch (Exception ex) {
			}
		}
		// MediaPlayer fills a field only if it is still 0, so values from the retriever are kept.
		if (duration == 0 || width == 0 || height == 0) {
			// 第二种方式
			try {
				MediaPlayer mp = new MediaPlayer();
				mp.setDataSource(info.filepath);
				mp.prepare();
				if (duration == 0) {
					duration = mp.getDuration();
				}
				if (width == 0) {
					width = mp.getVideoWidth();
				}
				if (height == 0) {
					height = mp.getVideoHeight();
				}
				mp.release();
			} catch (Exception ex) {
			}
		}

		// The cast binds before the division, so milliseconds become int and are then divided:
		// 125999 ms gives 125 seconds.
		info.dur = (int) duration / 1000;
		info.width = width;
		info.height = height;
	}
	
	/**
	 * Returns whole seconds, or 0 if neither MediaMetadataRetriever nor MediaPlayer reports a
	 * duration. Both are released in finally blocks even when setDataSource throws. A missing
	 * metadata value makes parseLong throw, and the catch turns that into the MediaPlayer
	 * fallback.
	 */
	public static int getVideoDuration(String path) {

		// 开始获取信息
		long duration = 0;
		if (Build.VERSION.SDK_INT > 10) {
			try {
				MediaMetadataRetriever mmr = new MediaMetadataRetriever();
				try {
					mmr.setDataSource(App.getInstance(), Uri.fromFile(new File(path)));
					duration = Long.parseLong(mmr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				} finally {
					mmr.release();
				}
			} catch (Exception ex) {
			}
		}
		if (duration == 0) {
			// 第二种方式
			try {
				MediaPlayer mp = new MediaPlayer();
				try {
					mp.setDataSource(path);
					mp.prepare();
					if (duration == 0) {
						duration = mp.getDuration();
					}
				} finally {
					mp.release();
				}
			} catch (Exception ex) {
			}
		}

		return (int) duration / 1000;
	}
	
	/**
	 * Same two-step lookup and seconds conversion as getVideoDuration, with release called inline
	 * rather than in finally blocks.
	 */
	private static int getVideoDuration1(String path) {
		long duration = 0;
		if (Build.VERSION.SDK_INT > 10) {
			try {
				MediaMetadataRetriever mmr = new MediaMetadataRetriever();
				mmr.setDataSource(App.getInstance(), Uri.fromFile(new File(path)));
				duration = Long.parseLong(mmr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				mmr.release();
			} catch (Exception ex) {
			}
		}
		if (duration == 0) {
			try {
				MediaPlayer mp = new MediaPlayer();
				mp.setDataSource(path);
				mp.prepare();
				duration = mp.getDuration();
				mp.release();
			} catch (Exception ex) {
			}
		}

		return (int) duration / 1000;
	}
	
	/**
	 * Each subfolder of the download folder is expected to hold a segments.json whose "segments"
	 * value is a JSON list of objects with a "file_name". Each segment with a file name becomes
	 * its own item, dated by the folder's last-modified time.
	 */
	public ArrayList<AnimInfo> scanSinaVideos() {
		ArrayList<AnimInfo> mbArr = new ArrayList<AnimInfo>();
		String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		String weibobasedir = rootPath + "sina/weibo/storage/video_download/video";
		
		ArrayList<File> vlist = KwFileUtils.getDirs(weibobasedir);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		for (File file : vlist) {
			
			Map<String, String> jsonObj = JsonUtils.jsonToMap(KwFileUtils.fileRead(file.getAbsolutePath() + File.separator + "segments.json"));
			// A folder whose segments.json gives a null map is skipped.
			if (jsonObj == null) {
				continue;
			}
			
			String segmentsObj = jsonObj.get("segments");
			
			if (segmentsObj != null) {
				
				List<String> segmentsArr = JsonUtils.jsonToList(segmentsObj);
				
				for (String segment : segmentsArr) {
					Map<String, String> segmobj = JsonUtils.jsonToMap(segment);
					String filename = segmobj.get("file_name");
					if (TextUtils.isEmpty(filename)) {
						continue;
					}else{
						String absfilename = file.getAbsolutePath() + File.separator + filename;
						
						//考虑直接取缩略图speed
						String thumdir = KwDirs.getDir(6);
						// Checking the cache first saves a frame extraction; the cached and fresh
						// branches otherwise build the same item.
						String thumbpath = thumdir + absfilename.hashCode() + ".jpg";
						if (KwFileUtils.isExist(thumbpath)) {
							AnimInfo info = new AnimInfo();
							info.filepath = absfilename;
							info.size =  KwFileUtils.getFileSize(info.filepath);
							// 102400 bytes is 100 KB; smaller segment files are dropped before any
							// duration lookup.
							if (info.size < 102400) {
								continue;
							}
							info.dur = getVideoDuration(info.filepath);
							info.createtime = simpleDateFormat.format(new Date(file.lastModified()));
							info.thumbpath = thumbpath;
							info.dur = getVideoDuration(info.filepath);
							info.source = TYPE_WEIBO;
							mbArr.add(info);;
							
							scanProgress(info);
							if (stopscan) {
								return mbArr;
							}
							continue;
						}
						
						thumbpath = getVideoThumbnails(absfilename);
						if (TextUtils.isEmpty(thumbpath)) {
							continue;
						}
						
						AnimInfo info = new AnimInfo();
						info.filepath = absfilename;
						info.size =  KwFileUtils.getFileSize(info.filepath);
						if (info.size < 102400) {
							continue;
						}
						info.dur = getVideoDuration(info.filepath);
						info.createtime = simpleDateFormat.format(new Date(file.lastModified()));
						info.thumbpath = thumbpath;
						info.dur = getVideoDuration(info.filepath);
						info.source = TYPE_WEIBO;
						mbArr.add(info);;
						
						scanProgress(info);
						if (stopscan) {
							return mbArr;
						}
					}
				}
			}
		}
		
		return mbArr;
	}
	
	/**
	 * Returns the cache path for pathString, creating the JPEG at quality 70 if it is absent.
	 * Returns null when no frame can be taken or writing fails; an existing file is returned
	 * without being checked.
	 */
	private String getVideoThumbnails(String pathString) {
		Bitmap bitmap = null;
        //	获取的是本地的视频文件截图
        String thumdir = KwDirs.getDir(6);
        String thumbpath = thumdir + pathString.hashCode() + ".jpg";
        File originalFile = new File(thumbpath);
        if(!originalFile.exists()){
	        try {
	        	// Below API 10 only ThumbnailUtils is tried; otherwise the first frame from
	        	// MediaMetadataRetriever is tried first, with ThumbnailUtils as the fallback.
	        	if(Build.VERSION.SDK_INT < 10){
	        		bitmap = ThumbnailUtils.createVideoThumbnail(pathString, 2);
	        	}else{
		        	bitmap = extractVideoFirstFrame(pathString);
		        	if (bitmap == null) {
		        		bitmap = ThumbnailUtils.createVideoThumbnail(pathString, 2);
					}
	        	}
	        	
	            if (bitmap != null) {
	            	FileOutputStream fout = new FileOutputStream(originalFile);
	            	bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fout);
	            	fout.flush();
	            	fout.close();
	            }else{
	            	thumbpath = null;
	            }
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	            thumbpath = null;
	        } catch (IOException e) {
	            e.printStackTrace();
	            thumbpath = null;
	        } catch (Exception e) {
	            e.printStackTrace();
	            thumbpath = null;
	        }
        }
        return thumbpath;
    }
	
	/**
	 * time is in milliseconds and is added to the cache name, so each time point gets its own
	 * file. Example: time 1500 gives <dir><hash>_1500.jpg and asks the retriever for 1500000
	 * microseconds. The path is returned even when no frame came back and nothing was written;
	 * null comes only after an exception.
	 */
	String getFrameAtTime(String pathString,long time) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
        	String thumdir = KwDirs.getDir(6);
            String thumbpath = thumdir + pathString.hashCode() + "_" + time + ".jpg";
            
            if (KwFileUtils.isExist(thumbpath)) {
            	return thumbpath;
            }
            
        	retriever.setDataSource(pathString);
        	Bitmap bmp = retriever.getFrameAtTime(time * 1000);
        	File f = new File(thumbpath);
        	if (bmp != null) {
        		FileOutputStream fout = new FileOutputStream(f);
        		bmp.compress(Bitmap.CompressFormat.JPEG, 70, fout);
        		fout.flush();
        		fout.close();
			}
        	return thumbpath;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Takes the frame at time 0 and returns null on any runtime error; the retriever is released
	 * in finally whatever the outcome.
	 */
	private Bitmap extractVideoFirstFrame(String path) {
		if (Build.VERSION.SDK_INT >= 10) {
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			try {
				mmr.setDataSource(path);
				Bitmap bmp = mmr.getFrameAtTime(0);
				return bmp;
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			} catch (RuntimeException ex) {
				ex.printStackTrace();
				// Assume this is a corrupt video file.
			} finally {
				try {
					mmr.release();
				} catch (RuntimeException | java.io.IOException ex) {
					ex.printStackTrace();
					// Ignore failures while cleaning up.
				}
			}
		}
		return null;
	}
	
	/**
	 * Reads up to 9 bytes and returns true only when more than 7 arrived and they start with the
	 * ASCII letters F, L, V; any read error gives false.
	 */
	public boolean isFlvVideo(String path) {
		new File(path);
		boolean isFlv = false;
		InputStream stream = null;
		try {
			byte[] header = new byte[9];
			stream = new FileInputStream(path);
			// FLV files start with the signature "FLV"
			if (stream.read(header) > 7 && header[0] == 'F' && header[1] == 'L' && header[2] == 'V') {
				isFlv = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
		return isFlv;
	}
	
	
	/**
	 * scanprogress receives the shared scantemp list itself, newest first, so a receiver that
	 * keeps it sees it grow. scanfinish carries no data; the result is read with getScanResult.
	 */
	public static interface scanDelegate{
		public void scanfinish();
		public void scanprogress(ArrayList<AnimInfo> arr);
	}
	
	//                                                  音乐部分
	
	
	private boolean mHasScanned;
	/**
	 * Byte units for the size and byte-rate checks below.
	 */
	private static final int KB = 1024;
	private static final int MB = 1024*1024;
	
	/**
	 * Filled by scanAudio from app folders; mHasScanned limits this to one fill per instance.
	 */
	ArrayList<MusicItem> mMusicList = new ArrayList<MusicItem>();
	
	
	/**
	 * If an earlier call already ran, returns true and does nothing. The first call scans the six
	 * folders in a fixed order on the calling thread, appends their items and returns false.
	 */
	public final boolean scanAudio(){
		if (mHasScanned) {
			return true;
		}
		
		mHasScanned = true;
		List<MusicItem> arrp;
		arrp = scanOneFolder(MusicFrom.Kugou,"kgmusic/download");
		mMusicList.addAll(arrp);
		arrp = scanOneFolder(MusicFrom.QQMusic,"qqmusic/song");
		mMusicList.addAll(arrp);
		arrp = scanOneFolder(MusicFrom.Kuwo,"KuwoMusic/music");
		mMusicList.addAll(arrp);
		arrp = scanOneFolder(MusicFrom.TTPod,"ttpod/song");
		mMusicList.addAll(arrp);
		arrp = scanOneFolder(MusicFrom.BaiduMusic,"Baidu_music/download");
		mMusicList.addAll(arrp);
		arrp = scanOneFolder(MusicFrom.NeteaseMusic,"netease/cloudmusic/Music");
		mMusicList.addAll(arrp);
		
		return false;
	}
	
	private enum MusicFrom{
		Kugou,
		Kuwo,
		QQMusic,
		TTPod,
		BaiduMusic,
		NeteaseMusic
	}
	
	//扫一个目录 可能有一个目录
	private List<MusicItem> scanOneFolder(MusicFrom from,String relativeFolder){
		// Folders are relative to KwDirs.getDir(0), and the listing is limited to the six audio
		// extensions given.
		String musicdir = KwDirs.getDir(0);
		String fullpath = musicdir + relativeFolder;
		
		List<MusicItem> arr = new ArrayList<MusicItem>();
		File[] mbFileList = KwFileUtils.getFiles(fullpath,new String[]{".dat",".mp3",".flac",".m4a",".aac",".ape"});
		if (mbFileList == null) {
			return arr;
		}
		
		for (File fileinfo : mbFileList) {
			
			MusicItem info = new MusicItem();
			
			String fullname = fileinfo.getAbsolutePath();
			String allname = KwFileUtils.getFileNameByPath(fullname);//带后缀名
			
			info.filepath = fullname;
			info.filesize = (int) KwFileUtils.getFileSize(fullname);
			
			//解析名字
			parserSongInfo(from, allname, info);
			
			// Only files over 100 KB (102400 bytes) are kept; name parsing runs first for each
			// file.
			if (info.filesize > 100 * KB )
			{
				arr.add(info);
			}
		}
		
		return arr;
	}
	
	/**
	 * Splits the file name on hyphens and fills artist, name and a source label according to the
	 * folder it came from. Kugou example: "Artist - Song" splits into "Artist " and " Song",
	 * trimmed to artist "Artist" and name "Song"; Kuwo reads the same two parts in reverse order.
	 */
	private void parserSongInfo(MusicFrom from,String fullname,MusicItem mi){
		if (fullname == null) {
			return ;
		}
		
		String[] cellarr = fullname.split("-");
		// Length 0 comes from a name made only of hyphens, because split drops trailing empty
		// strings; such a name, or null, leaves the item's fields untouched.
		if (cellarr.length == 0) {
			return ;
		}
		
		// With no hyphen, the whole name becomes the title with the local-scan source label and no
		// artist.
		if (cellarr.length == 1) {
			mi.name = fullname;
			mi.source = "本地扫描";
			return;
		}
		
		switch (from) {
		//酷我音乐
		case Kuwo:
		{
			mi.artist = cellarr[1].trim();
			mi.name = cellarr[0].trim();
			mi.source = "酷我音乐";
		}
		break;
		case Kugou:
		{
			mi.artist = cellarr[0].trim();
			mi.name = cellarr[1].trim();
			mi.source = "酷狗音乐";
		}
			
			break;
			
		case QQMusic:
		{
			mi.artist = cellarr[0].trim();
			
			//Waiting For You[说说我心里的话]
			String name = cellarr[1].trim();
			// Text from the first '[' onward is removed, so "Song[note]" gives "Song".
			int pos = name.indexOf('[');
			if (pos != -1) {
				mi.name = name.substring(0, pos);
			}
			else
			{
				mi.name = name;
			}
			
			mi.source = "QQ音乐";
		}
			
			break;
		//天天动听
		case TTPod:
		{
			mi.artist = cellarr[0].trim();
			mi.name = cellarr[1].trim();
			mi.source = "天天动听";
		}
		break;
		
		//百度音乐
		case BaiduMusic:
		{
			// Needs at least four parts, taking the artist from part 0 and the title from part 2;
			// with two or three parts, the whole name is used as the title.
			if (cellarr.length >= 4) {
				mi.artist = cellarr[0].trim();
				mi.name = cellarr[2].trim();
			}
			else
			{
				mi.name = fullname;
			}
			mi.source = "百度音乐";
		}
		break;
		//网易音乐
		case NeteaseMusic:
		{
			mi.artist = cellarr[0].trim();
			mi.name = cellarr[1].trim();
			mi.source = "网易云音乐";
		}	
		break;
		
		}
		
	}
	
	/**
	 * Excludes library rows whose path contains "konking" anywhere.
	 */
	boolean isYouMusic(String filepath) {
		if (filepath.contains("konking")) {
			return true;
		}
		return false;
	}
	
	
	public interface ScanMusicDelegate{
		void onScanFinish(List<MusicItem> arr);
	}
	
	/**
	 * Runs scanAudioMediaLib on the IMMEDIATELY pool, then hands the list to the delegate through
	 * MessageManager.syncRun. A null delegate still runs the scan but gets no callback.
	 */
	public void scanAudioMediaLibThread(final ScanMusicDelegate delegate){
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				final List<MusicItem> arr = ScanMgr.getInstance().scanAudioMediaLib();
				
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					
					@Override
					public void call() {
						if (delegate != null) {
							delegate.onScanFinish(arr);
						}
					}
				});
			}
		};
		
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, r);
	}
	
	/**
	 * Queries the MediaStore audio table sorted by TITLE_KEY and keeps rows that pass songFilter
	 * with a 150 MB cap. An exception in a row, such as trim on a null artist or title, or a file
	 * the retriever cannot open, drops only that row.
	 */
	public List<MusicItem> scanAudioMediaLib(){
		ArrayList<MusicItem> arr = new ArrayList<MusicItem>();
		
		String[] projection = new String[] {
	         		android.provider.MediaStore.Audio.Media._ID,
	         		android.provider.MediaStore.Audio.Media.TITLE,
	         		android.provider.MediaStore.Audio.Media.ARTIST,
	         		android.provider.MediaStore.Audio.Media.DATA,
	         		android.provider.MediaStore.Audio.Media.IS_MUSIC,
	         		android.provider.MediaStore.Audio.Media.DURATION
	         	};
	        	
		final String sortOrder = MediaStore.Audio.AudioColumns.TITLE_KEY;
	        	
		//查询多媒体库中的音频媒体文件
		ContentResolver resolver =  App.getInstance().getContentResolver();
		Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				try {
					MusicItem info = new MusicItem();
					info.filepath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
					Log.e("scan", info.filepath);
					
					if (this.isYouMusic(info.filepath)) {
						continue;
					}
					
					info.artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)).trim();
					info.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)).trim();
					info.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)) / 1000;
					info.filesize = KwFileUtils.getFileSize(info.filepath);
					
							
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			        try {
			        	retriever.setDataSource(info.filepath);
			        	// bitrate and format keep the retriever's raw strings (format is a MIME
			        	// type) and may be null when the file lacks them.
			        	info.bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
			        	info.format = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
			        } finally {
			        	retriever.release();
			        }
			        
			        int isMusic = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC));
			        boolean bhit = songFilter(info, 150);
					
					if (bhit) {
						arr.add(info);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			cursor.close();
		}
		
		return arr;
	}
	
	
	/**
	 * 过滤
	 */
	private boolean songFilter(MusicItem mi,int maxSizeM){
		// Titles starting with "+86" and one specific artist string are rejected before any size
		// check.
		if (mi.name.startsWith("+86")) {
			return false;
		}
		if ("Meizu  Recorder".equals(mi.artist)) {
			return false;
		}
		//过滤小于1秒的歌曲
		if (mi.duration < 1) {
			// Rejecting durations under one second also keeps the byte-rate division below from
			// dividing by zero.
			return false;
		}
		//过滤太大的文件
		if (KwFileUtils.getFileSize(mi.filepath) > maxSizeM * MB) {
			return false;
		}
		//速度太慢的文件
		int speed = (int) (KwFileUtils.getFileSize(mi.filepath) / mi.duration);
		if (speed < 11 * KB)	//小于11KB/s
		{
			return false;
		}
		
		return true;
	}
	
	/**
     * 获取音频文件的元数据信息
     * @param context 上下文
     * @param filePath 音频文件路径
     * @return MusicItem 音频文件的元数据信息
     */
    public static MusicItem getAudioMetadata(Context context, String filePath) {
        // Returns null if the file cannot be opened or read. Otherwise it returns an item whose
        // missing title is replaced by the file name, whose missing artist becomes an empty
        // string, and whose duration is in whole seconds. The retriever is released in all cases.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        MusicItem info = null;
        try {
            File file = new File(filePath);
            retriever.setDataSource(context, Uri.fromFile(file));
            
            String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            
            long duration = 0;
            if (durationStr != null) {
                duration = Long.parseLong(durationStr); // 毫秒
            }
            
            info = new MusicItem();
            
            if (TextUtils.isEmpty(artist)) {
            	info.artist = "";
			}else{
				info.artist = artist;
			}
            
            if (TextUtils.isEmpty(title)) {
            	info.name = file.getName();
			}else{
				info.name = title;
			}
            
            info.duration = (int) (duration / 1000);
            info.filepath= filePath;
            info.bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            info.format = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            
        } catch (Exception e) {
            Log.e("MetadataRetriever", "获取元数据失败", e);
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return info;
    }
}
