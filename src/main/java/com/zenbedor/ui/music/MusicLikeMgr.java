/*
 * Keeps the user's liked songs in the shared music list from ModMgr and keeps that list in step
 * with server-side favorites, and it also sends one-off anonymous "like" pings for songs and song
 * lists. Network calls run on KwThreadPool jobs. Their results are applied back through
 * MessageManager.syncRun, and list changes reach IListObserver listeners through asyncNotify on
 * OBSERVER_LIST. A small id log, persisted in ConfMgr as a comma string, stops a song's like ping
 * from being resent. It is loaded lazily the first time postServerLike runs. Deleting an uploaded
 * song is a separate encrypted request whose outcome goes to a ResultDelegate.
 */
package com.zenbedor.ui.music;

import android.text.TextUtils;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.KwThreadPool.JobType;
import com.zenbedor.base.utils.Md5Helper;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Caller;
import com.zenbedor.core.messagemgr.MessageManager.Runner;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IListObserver;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.base.MusicResponse;
import com.zenbedor.umengkit.UmengEventTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicLikeMgr {
	static final int MAXLIKENUM = 2000;
	/**
	 * Eagerly created singleton; every caller shares the same log arrays and the same bupdating
	 * flag.
	 */
	private static MusicLikeMgr instance = new MusicLikeMgr();

	public static MusicLikeMgr getInst() {
		return instance;
	}

	/**
	 * Ids of songs whose like ping the server answered with "success", oldest first; saveLogFile
	 * persists them.
	 */
	private ArrayList<Integer> loglikeidarr = new ArrayList<Integer>();

	/**
	 * Server list ids already pinged by postServerListLike; kept only in memory and never written
	 * to ConfMgr.
	 */
	private ArrayList<Integer> loglikelistarr = new ArrayList<Integer>();

	private boolean bloadedlogfile = false;

	private void loadLogFile() {
		// Loads at most once per process, so later saves are the only writes and a reload never
		// overwrites newer in-memory entries.
		if (bloadedlogfile)
			return;
		bloadedlogfile = true;
		String temp = ConfMgr.getStringValue("appconfig", "loglikemusicids",
				"");
		loglikeidarr = getIDFromStr(temp);
	}

	private void saveLogFile() {
		String temp = getStrFromID(loglikeidarr);
		ConfMgr.setStringValue("appconfig", "loglikemusicids", temp, false);
	}

	/**
	 * Joins ids with commas, e.g. [5, 9] gives "5,9"; the inverse of getIDFromStr.
	 */
	private String getStrFromID(ArrayList<Integer> loglikeidarr2) {
		StringBuilder sb = new StringBuilder();
		for (int i : loglikeidarr2) {
			if (sb.toString().isEmpty())
				sb.append(i);
			else {
				sb.append(",");
				sb.append(i);
			}
		}
		return sb.toString();
	}

	private ArrayList<Integer> getIDFromStr(String string) {
		ArrayList<Integer> ret = new ArrayList<Integer>();
		// Pieces that fail to parse are dropped silently: "12,x,34" gives [12, 34], and an empty
		// stored value splits to [""] and yields an empty list.
		for (String s : string.split(",")) {
			try {
				ret.add(Integer.parseInt(s));

			} catch (Exception e) {

			}
		}
		return ret;

	}

	/**
	 * "Liked" means present in the shared music list, as matched by indexOfEx, not in the
	 * like-ping log.
	 */
	public boolean isMusicLiked(MusicItem info) {
		MusicList musiclist = ModMgr.getListMgr().getMusicList();
		int pos = musiclist.indexOfEx(info);
		if (pos == -1) {
			return false;
		} else {
			return true;
		}

	}

	public void addMusicLiked(final MusicItem info) {
		// The like ping is sent even when the song is already in the list; postServerLike dedupes
		// it against the log instead.
		getInst().postServerLike(info);

		final MusicList musiclist = ModMgr.getListMgr().getMusicList();
		// Once the list holds more than 2000 entries, its last entry is dropped before the new
		// song is considered.
		if (musiclist.size() > 2000) {
			musiclist.remove(musiclist.size() - 1);
		}

		if (isMusicLiked(info)) {
			return;
		}

		// Logged-in users also get the song added to server favorites in the background, with the
		// response ignored; otherwise a toast prompts them to log in. In both cases the local list
		// is updated right away.
		if (ModMgr.getUserMgr().isLogin()) {
			final int uid = ModMgr.getUserMgr().getUserID();
			Runner job = new Runner() {
				@Override
				public void call() {
					addServerFavMusic("" + info.id, uid);
				}
			};
			KwThreadPool.runThread(JobType.IMMEDIATELY, job);
		} else {
			BaseToast.show("登录之后可保存你的喜欢歌曲哦");

		}
		// A clone is stored, so later changes to the caller's item do not reach the list.
		musiclist.add(info.clone());
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST,
				new Caller<IListObserver>() {
					@Override
					public void call() {
						ob.IListObserver_updateMusic(musiclist);
					}
				});

	}

	public boolean isLogLiked(MusicItem info) {
		int pos = loglikeidarr.indexOf(info.id);
		return pos != -1;
	}

	String getIdsMusicArr(ArrayList<MusicItem> dels) {
		final StringBuilder lsb = new StringBuilder();

		for (MusicItem info : dels) {
			if (lsb.toString().equals("")) {
				lsb.append(info.id);
			} else {
				lsb.append(",");
				lsb.append(info.id);
			}
		}
		return lsb.toString();
	}

	/**
	 * When logged in, local removal waits for the server to answer "ok" and then runs on the
	 * message thread; on any other answer the list stays unchanged and a toast is shown. Logged
	 * out, removal is local and immediate. Always returns false.
	 */
	public boolean removeLikeArr(final ArrayList<MusicItem> dels) {
		if (ModMgr.getUserMgr().isLogin()) {
			final int uid = ModMgr.getUserMgr().getUserID();
			Runner job = new Runner() {
				@Override
				public void call() {
					// All ids go to the server in one comma-joined request, so success or failure
					// applies to the whole batch.
					String ret = deleteServerFavMusic(getIdsMusicArr(dels), uid);
					if ("ok".equals(ret)) {
						MessageManager.getInstance().syncRun(new Runner() {
							@Override
							public void call() {
								removeLikeArrFunc(dels);
							}
						});
					} else {
						BaseToast.show("取消收藏失败，请保证网络畅通");
					}
				}
			};
			KwThreadPool.runThread(JobType.IMMEDIATELY, job);
		} else {
			removeLikeArrFunc(dels);
		}
		return false;
	}

	void removeLikeArrFunc(ArrayList<MusicItem> dels) {
		final MusicList musicList = ModMgr.getListMgr().getMusicList();
		for (MusicItem info : dels) {
			int pos = musicList.indexOfEx(info);
			if (pos != -1) {
				musicList.remove(pos);
			}
		}
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST,
				new Caller<IListObserver>() {
					@Override
					public void call() {
						ob.IListObserver_updateMusic(musicList);
					}
				});
	}

	/**
	 * Single-item counterpart of removeLikeArr, with the same order: server delete, then local
	 * removal only after "ok".
	 */
	public boolean removeLike(final MusicItem info) {
		if (ModMgr.getUserMgr().isLogin()) {
			final int uid = ModMgr.getUserMgr().getUserID();
			Runner job = new Runner() {
				@Override
				public void call() {
					String ret = deleteServerFavMusic("" + info.id, uid);
					if ("ok".equals(ret)) {
						MessageManager.getInstance().syncRun(new Runner() {
							@Override
							public void call() {
								removeLikeFunc(info);
							}
						});
					} else {
						BaseToast.show("取消收藏失败，请保证网络畅通");
					}
				}
			};
			KwThreadPool.runThread(JobType.IMMEDIATELY, job);
		} else {
			removeLikeFunc(info);
		}
		return false;
	}

	void removeLikeFunc(MusicItem info) {
		final MusicList musicList = ModMgr.getListMgr().getMusicList();
		int pos = musicList.indexOfEx(info);
		if (pos != -1) {
			musicList.remove(pos);
		}
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST,
				new Caller<IListObserver>() {
					@Override
					public void call() {
						ob.IListObserver_updateMusic(musicList);
					}
				});
	}

	/**
	 * Stops overlapping favorite syncs. It is set before the job starts and cleared on the message
	 * thread once the response is handled.
	 */
	boolean bupdating = false;

	public boolean updateFavMusic() {
		if (!ModMgr.getUserMgr().isLogin()) {
			return false;
		}

		final MusicList musicList = ModMgr.getListMgr().getMusicList();
		final StringBuilder lsb = new StringBuilder();
		// Builds the comma-joined local id string whose MD5 lets the server tell whether its
		// favorites differ from this device's.
		for (MusicItem info : musicList) {
			if (lsb.toString().equals("")) {
				lsb.append(info.id);
			} else {
				lsb.append(",");
				lsb.append(info.id);
			}

		}
		final int uid = ModMgr.getUserMgr().getUserID();
		if (bupdating) {
			// A sync already in flight counts as success, so the caller still gets true.
			return true;
		}
		bupdating = true;

		Runner job = new Runner() {
			@Override
			public void call() {
				final String md = Md5Helper.toMD5(lsb.toString());
				final String ret = HttpSession
						.getString("http://api.example/appphp/getmusiclist.php?act=getmusicfavlist&md="
								+ md
								+ "&userid="
								+ uid
								+ "&"
								+ UrlManagerUtils.getUrlSuffix());
				MessageManager.getInstance().syncRun(new Runner() {
					@Override
					public void call() {
						bupdating = false;
						if (TextUtils.isEmpty(ret)) {
							return;
						}
						HashMap<String, String> map = (HashMap<String, String>) JsonUtils
								.jsonToMap(ret);
						if (map == null || map.get("success") == null) {
							return;
						}
						final String success = map.get("success");
						final String result = map.get("result");
						if ("ok".equals(success)) {
							if (TextUtils.isEmpty(result)) {
							} else if (result.equals(md))
								return;
							updateMusic(result);
						}

					}
				});
			}
		};
		KwThreadPool.runThread(JobType.IMMEDIATELY, job);
		return true;
	}

	/** 同步 serverids与 本地最新musicids */
	private void updateMusic(String tip) {
		ArrayList<String> serverids = new ArrayList<String>();
		if (!TextUtils.isEmpty(tip)) {
			serverids = JsonUtils.jsonToList(tip);
		}

		final ArrayList<String> temp = new ArrayList<String>();
		final MusicList list = ModMgr.getListMgr().getMusicList();
		ArrayList<String> musicids = new ArrayList<String>();
		for (MusicItem musicItem : list) {
			musicids.add(musicItem.id + "");
		}
		if (serverids != null) {
			for (String string : serverids) {
				if (musicids.indexOf(string) == -1) {
					temp.add(string);
				}
			}
		}

		// If merging would exceed 2000 entries, the local list is cleared and the server's full id
		// list is fetched instead. Because musicids is also emptied, alltemp is empty and no
		// upload follows.
		if (serverids != null && musicids.size() + temp.size() > 2000) {
			list.removeall();
			musicids.clear();
			temp.clear();
			for (String string : serverids) {
				temp.add(string);
			}
		}

		// 向服务器发送本地全部ids
		final String alltemp = getIdsStr(musicids);
		final int uid = ModMgr.getUserMgr().getUserID();
		Runner job = new Runner() {

			@Override
			public void call() {
				if (!TextUtils.isEmpty(alltemp)) {
					// Uploads every local id so the server's favorites become a superset of this
					// device's list.
					addServerFavMusic(alltemp, uid);
				}

				int itemSubCount = 50;
				int itemCount = temp.size();

				if (itemCount == 0) {
					return;
				}

				final ArrayList<MusicItem> newdatas = new ArrayList<MusicItem>();
				// Ceiling division into pages of 50, e.g. 120 ids give 2 + 1 = 3 pages covering
				// [0,50), [50,100) and [100,120).
				int pagecount = itemCount / itemSubCount
						+ (itemCount % itemSubCount == 0 ? 0 : 1);
				for (int i = 0; i < pagecount; i++) {
					List<String> idarr = temp.subList(
							Math.min(itemCount, i * itemSubCount),
							Math.min(itemCount, (i + 1) * itemSubCount));

					String infostr = getServerMusicInfo(getIdsStr(idarr));
					if (TextUtils.isEmpty(infostr)) {
						// An empty reply on any page ends the whole job, so items already fetched
						// on earlier pages are never applied.
						return;
					}
					MusicResponse response = RequestUtils.parseMusicJson(infostr);
					if (response.videoList.size() == 0) {
						continue;
					}
					newdatas.addAll(response.videoList);
				}
				if (newdatas.size() > 0) {
					// newdatas ends up as the fetched server items followed by clones of the
					// current entries, and the whole sequence is handed to addall on the message
					// thread.
					for (MusicItem ver : list) {
						newdatas.add(ver.clone());
					}

					MessageManager.getInstance().syncRun(new Runner() {
						@Override
						public void call() {
							list.addall(newdatas);
							MessageManager
									.getInstance()
									.asyncNotify(MessageID.OBSERVER_LIST,
											new Caller<IListObserver>() {
												@Override
												public void call() {
													ob.IListObserver_updateMusic(list);
												}
											});

						}
					});

				}
			}

		};
		KwThreadPool.runThread(JobType.IMMEDIATELY, job);

	}

	/**
	 * Same comma join as getIdsMusicArr, but over id strings; used both for uploads and for each
	 * page of lookups.
	 */
	String getIdsStr(List<String> idarr) {
		StringBuilder lsb = new StringBuilder();

		for (String info : idarr) {
			if (lsb.toString().equals("")) {
				lsb.append(info);
			} else {
				lsb.append(",");
				lsb.append(info);
			}
		}
		return lsb.toString();

	}

	public void addMusicLikedLog(final MusicItem info) {
		// Capacity works out to 71: at 71 entries the oldest is removed before the append, so the
		// size returns to 71.
		if (loglikeidarr.size() > 70) {
			loglikeidarr.remove(0);
		}
		loglikeidarr.add(info.id);
	}

	public void postServerLike(final MusicItem info) {
		loadLogFile();
		// Returns early for a song already pinged successfully, so each song is counted at most
		// once per device across restarts, since the log is persisted.
		if (isLogLiked(info)) {
			return;
		}
		Runner job = new Runner() {
			@Override
			public void call() {
				final String ret = HttpSession
						.getString("http://api.example/appphp/server.php?act=likemusic&rid="
								+ info.id
								+ "&"
								+ UrlManagerUtils.getUrlSuffix());
				MessageManager.getInstance().syncRun(new Runner() {
					@Override
					public void call() {
						// Only the exact reply "success" records the song in the log and saves it;
						// a failed ping leaves no trace, so a later like tries again.
						if ("success".equals(ret)) {
							UmengEventTracker.trackLikeMusic(info);
							addMusicLikedLog(info);
							saveLogFile();

						}
					}
				});

			}
		};
		KwThreadPool.runThread(JobType.NET, job);

	}

	public void deleteMusic(final MusicItem info, final ResultDelegate delegate) {
		// Runs only for admin type 4 or for the user whose id matches the song's uid; otherwise it
		// returns without calling the delegate.
		if (!(ModMgr.getUserMgr().getAdminType() == 4 || (ModMgr.getUserMgr()
				.getUserID() == info.uid))) {
			return;
		}

		Runner job = new Runner() {
			@Override
			public void call() {
				String url = "http://api.example/appphp/server.php?act="
						+ "delmusic&data=";
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uid", "" + info.uid);
				map.put("rid", "" + info.id);
				String keystr = "";
				// The uid and rid map is JSON-encoded, encrypted with EasyAES and URL-encoded. If
				// encoding throws, keystr stays empty and the request is sent without data.
				try {
					keystr = URLEncoder.encode(
							EasyAES.encryptString(JsonUtils.mapToJson(map)),
							"utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				url = url + keystr;
				final String ret = HttpSession.getString(url + "&"
						+ UrlManagerUtils.getUrlSuffix());
				MessageManager.getInstance().syncRun(new Runner() {
					@Override
					public void call() {
						// The delegate hears true only for the exact reply "ok"; an empty or any
						// other reply gives false, and a null delegate is skipped.
						if (delegate != null) {
							if (!TextUtils.isEmpty(ret)) {
								if ("ok".equals(ret)) {
									delegate.onResult(true);
									return;
								}
							}
							delegate.onResult(false);
						}

					}

				});
			}
		};
		KwThreadPool.runThread(JobType.NET, job);
	}

	public boolean isListLogLiked(final MusicList musiclistinfo) {
		return loglikelistarr.indexOf(musiclistinfo.serverlistid) != -1;
	}

	public void addMusicListLikedLog(MusicList musiclistinfo) {
		// Same trimming as the song log, capped at 201 server list ids.
		if (loglikelistarr.size() > 200)
			loglikelistarr.remove(0);
		loglikelistarr.add(musiclistinfo.serverlistid);
	}

	protected void postServerListLike(final MusicList info) {
		if (isListLogLiked(info)) {
			return;
		}

		Runner job = new Runner() {
			@Override
			public void call() {
				final String ret = HttpSession
						.getString("http://api.example/appphp/server.php?act=likemusiclist&rid="
								+ info.serverlistid
								+ "&"
								+ UrlManagerUtils.getUrlSuffix());
				MessageManager.getInstance().syncRun(new Runner() {
					@Override
					public void call() {
						if ("success".equals(ret)) {
							UmengEventTracker.trackLikeSheet(info);

							addMusicListLikedLog(info);

						}
					}
				});

			}
		};
		KwThreadPool.runThread(JobType.NET, job);

	}

	/**
	 * Blocking GET that must run off the main thread; callers pass a comma-joined id list.
	 */
	private String addServerFavMusic(String ids, int uid) {
		String ret = HttpSession
				.getString("http://api.example/appphp/getmusiclist.php?act=addmusicfav&rids="
						+ ids
						+ "&userid="
						+ uid
						+ "&"
						+ UrlManagerUtils.getUrlSuffix());

		return ret;
	}

	private String deleteServerFavMusic(String ids, int uid) {
		String ret = HttpSession
				.getString("http://api.example/appphp/getmusiclist.php?act=delmusicfav&rids="
						+ ids
						+ "&userid="
						+ uid
						+ "&"
						+ UrlManagerUtils.getUrlSuffix());

		return ret;
	}

	/**
	 * Uses POST with ids in the body rather than the query, so pages of up to 50 ids do not
	 * lengthen the URL.
	 */
	private String getServerMusicInfo(String ids) {
		String url = UrlManagerUtils.getUrlSuffix();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("rids", ids);
		String ret = HttpSession
				.getStringByPost(
						"http://api.example/appphp/getmusiclist.php?act=getmusicinfofromids&"
								+ url, param);
		return ret;
	}

}
