/*
 * Keeps the IDs of comments the user has liked or deleted, and sends likes, new comments and
 * deletions for pictures, animations, music and feeds to the server. Each network call is wrapped
 * in a Runner on the NET thread pool, and its result is passed back through
 * MessageManager.syncRun. That callback updates the in-memory lists, busy flags and rate-limit
 * state, and shows toasts. The anim and music like lists are loaded from a file when the singleton
 * is built, and saveCommentLikeArr writes them back once modifynum shows changes. All comment
 * posts share one busy flag, one duplicate-text check and one posting rate limit, whatever the
 * content type.
 */
package com.zenbedor.ui.common;

import android.text.TextUtils;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Runner;
import com.zenbedor.core.modulemgr.ModMgr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CommentLikeMgr {
	/**
	 * Name of the file under KwDirs.getDir(2) that holds the persisted anim and music like lists;
	 * its content is JSON text despite the extension.
	 */
	String FileName = "commentlike.jpg";
	/**
	 * Created eagerly when the class loads, so the constructor's file read happens at that moment,
	 * on whichever thread first touches the class.
	 */
	private static CommentLikeMgr instance = new CommentLikeMgr();

	/**
	 * Liked IDs with no size cap and no persistence; filled only by addCommentLiked, which does
	 * not skip duplicates.
	 */
	private ArrayList<String> commentidarr = new ArrayList<String>();

	/**
	 * The pic, anim and music adds skip duplicates and trim to at most 501 entries; of these lists
	 * only anim and music are written to disk.
	 */
	private ArrayList<String> piccommentidarr = new ArrayList<String>();
	private ArrayList<String> animcommentidarr = new ArrayList<String>();
	private ArrayList<String> feedcommentidarr = new ArrayList<String>();

	private ArrayList<String> musiccommentidarr = new ArrayList<String>();

	/**
	 * Deletion markers are stored as the type string followed by the rid, so isCommentDel must be
	 * given that same concatenation to find one.
	 */
	private ArrayList<String> deletecommentidarr = new ArrayList<String>();

	/**
	 * Number of pic, anim or music adds since the last save; saveCommentLikeArr writes nothing
	 * while it is 0.
	 */
	int modifynum = 0;

	/**
	 * Set once a comment post passes validation and cleared only in the result callback, so a
	 * second post is refused with a toast until the first one returns.
	 */
	boolean bPostingComment = false;
	/**
	 * Blocks a second deleteComment until the first one's callback runs; repeat calls return
	 * silently.
	 */
	boolean bDeleting;

	private CommentLikeMgr() {
		loadCommentLikeArr();
	}

	public static CommentLikeMgr getInst() {
		return instance;
	}

	/**
	 * The file holds a JSON map whose values are JSON arrays stored as strings. A missing file,
	 * missing key, empty value or unparsable list leaves that list as it was, and any Throwable is
	 * swallowed, so a corrupt file just means empty lists.
	 */
	void loadCommentLikeArr() {
		try {
			String filepath = KwDirs.getDir(2) + FileName;
			if (KwFileUtils.isExist(filepath)) {
				String str = KwFileUtils.fileRead(filepath);
				Map<String, String> picmap = JsonUtils.jsonToMap(str);
				String piccommentstr = picmap.get("anim");
				if (!TextUtils.isEmpty(piccommentstr)) {
					ArrayList<String> arr = JsonUtils
							.jsonToList(piccommentstr);
					if (arr != null)
						animcommentidarr = arr;
				}
				String musiccommentstr = picmap.get("music");
				if (!TextUtils.isEmpty(musiccommentstr)) {
					ArrayList<String> arr = JsonUtils
							.jsonToList(musiccommentstr);
					if (arr != null)
						musiccommentidarr = arr;
				}
			}
		} catch (Throwable e) {
		}
	}

	public void saveCommentLikeArr() {
		if (modifynum == 0)
			return;
		// Reset before writing, so the next call writes again only after another like has been
		// added.
		modifynum = 0;
		Map<String, String> picmap = new HashMap<String, String>();
		String filepath = KwDirs.getDir(2) + FileName;
		// Each list becomes JSON text first and is stored as a string value, matching the nested
		// layout loadCommentLikeArr reads back.
		String str = JsonUtils.listToJson(animcommentidarr);
		picmap.put("anim", str);
		String str2 = JsonUtils.listToJson(musiccommentidarr);
		picmap.put("music", str2);

		String allstr = JsonUtils.mapToJson(picmap);
		KwFileUtils.writeFile(filepath, allstr.getBytes());
	}

	public boolean isCommentLiked(String rid) {
		int idx = commentidarr.indexOf(rid);
		return idx != -1;
	}

	public void addCommentLiked(String rid) {
		commentidarr.add(rid);
	}

	public boolean isPicCommentLiked(String rid) {
		int idx = piccommentidarr.indexOf(rid);
		return idx != -1;
	}

	public void addPicCommentLiked(String rid) {
		if (isPicCommentLiked(rid))
			return;
		// Evicts the oldest entry once the list exceeds 500. At 501 entries one is removed and the
		// new one added, so the size stays at 501.
		if (piccommentidarr.size() > 500) {
			piccommentidarr.remove(0);
		}
		modifynum++;
		piccommentidarr.add(rid);
	}

	/**
	 * The like is recorded locally only when the server body is exactly success. An empty body
	 * shows a retry toast, and any other reply is ignored without feedback.
	 */
	public void postPicCommentLike(final CommentInfo info, final int picid) {
		Runner r = new Runner() {
			@Override
			public void call() {
				final String surl = "http://api.server.example/php/server.php?act="
						+ "likepiccomment&rid="
						+ info.rid
						+ "&picid="
						+ picid
						+ "&userid="
						+ info.uid
						+ "&"
						+ UrlManagerUtils.getUrlSuffix();
				final String ret = HttpSession.getString(surl);

				// The reply is handled in a Runner passed to MessageManager.syncRun rather than on
				// the NET worker that made the request.
				MessageManager.getInstance().syncRun(new Runner() {

					@Override
					public void call() {
						if (TextUtils.isEmpty(ret)) {
							BaseToast.show( "网络出问题了，待会再赞吧");
						} else {
							if ("success".equals(ret)) {
								addPicCommentLiked(info.rid);

							}
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, r);
	}

	public boolean isAnimCommentLiked(String rid) {
		int idx = animcommentidarr.indexOf(rid);
		return idx != -1;
	}

	public boolean isMusicCommentLiked(String rid) {
		int idx = musiccommentidarr.indexOf(rid);
		return idx != -1;
	}

	public void addAnimCommentLiked(String rid) {
		if (isAnimCommentLiked(rid))
			return;
		if (animcommentidarr.size() > 500) {
			animcommentidarr.remove(0);
		}
		modifynum++;
		animcommentidarr.add(rid);
	}

	public void addMusicCommentLiked(String rid) {
		if (isMusicCommentLiked(rid))
			return;
		if (musiccommentidarr.size() > 500) {
			musiccommentidarr.remove(0);
		}
		modifynum++;
		musiccommentidarr.add(rid);
	}

	/**
	 * Same request-and-record flow as postPicCommentLike with act likeanimcomment. A success reply
	 * goes through addAnimCommentLiked, so it counts toward the next save.
	 */
	public void postAnimCommentLike(final CommentInfo info, final int animid) {
		Runner r = new Runner() {
			@Override
			public void call() {
				final String ret = HttpSession.getString("http://api.server.example/php/server.php?act="
						+ "likeanimcomment&rid="
						+ info.rid
						+ "&animid="
						+ animid
						+ "&userid="
						+ info.uid
						+ "&"
						+ UrlManagerUtils.getUrlSuffix());

				MessageManager.getInstance().syncRun(new Runner() {
					@Override
					public void call() {
						if (TextUtils.isEmpty(ret)) {
							BaseToast.show( "网络出问题了，待会再赞吧");
						} else {
							if ("success".equals(ret)) {
								addAnimCommentLiked(info.rid);

							}
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, r);
	}

	/**
	 * Same flow with act likemusiccomment; success goes through addMusicCommentLiked, whose list
	 * is persisted by saveCommentLikeArr.
	 */
	public void postMusicCommentLike(final CommentInfo info, final int musicid) {
		Runner r = new Runner() {
			@Override
			public void call() {
				final String ret = HttpSession.getString("http://api.server.example/php/server.php?act="
						+ "likemusiccomment&rid="
						+ info.rid
						+ "&musicid="
						+ musicid
						+ "&userid="
						+ info.uid
						+ "&"
						+ UrlManagerUtils.getUrlSuffix());

				MessageManager.getInstance().syncRun(new Runner() {
					@Override
					public void call() {
						if (TextUtils.isEmpty(ret)) {
							BaseToast.show( "网络出问题了，待会再赞吧");
						} else {
							if ("success".equals(ret)) {
								addMusicCommentLiked(info.rid);

							}
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, r);
	}

	public boolean isFeedCommentLiked(String rid) {
		int idx = feedcommentidarr.indexOf(rid);
		return idx != -1;
	}

	public void addFeedCommentLiked(String rid) {
		feedcommentidarr.add(rid);
	}

	/**
	 * Unlike the other like calls, this request carries no userid parameter, and feed likes are
	 * kept only in memory.
	 */
	public void postFeedCommentLike(final CommentInfo info, final int feedid) {
		Runner r = new Runner() {
			@Override
			public void call() {
				final String ret = HttpSession.getString("http://api.server.example/php/server.php?act="
						+ "likefeedcomment&rid="
						+ info.rid
						+ "&animid="
						+ feedid
						+ "&"
						+ UrlManagerUtils.getUrlSuffix());

				MessageManager.getInstance().syncRun(new Runner() {
					@Override
					public void call() {
						if (TextUtils.isEmpty(ret)) {
							BaseToast.show( "网络出问题了，待会再赞吧");
						} else {
							if ("success".equals(ret)) {
								addFeedCommentLiked(info.rid);

							}
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, r);
	}

	/**
	 * Text of the last comment posted successfully from any content type; a new post with
	 * identical text is refused as a duplicate.
	 */
	public static String sPreComment = null;

	public void postPicComment(final String text, final String replyID,
			final PicItem picitem, final ResultDelegate delegate) {
		// Checks run in this order, and each failure returns before bPostingComment is set, so a
		// rejected post never blocks later ones.
		if (bPostingComment) {
			BaseToast.show( "正在发送评论，请稍后");
			return;
		}
		if (TextUtils.isEmpty(text))
			return;
		if (text.equals(sPreComment)) {
			BaseToast.show( "重复的内容");
			return;
		}
		if (text.length() > 140) {
			BaseToast.show( "字数不能超过140");
			return;
		}
		if (picitem == null)
			return;

		// The rate-limit key prefixes the picture id with 3, so the waiting rule in checkPostTime
		// applies only when the user moves to a different item.
		if (checkPostTime("3" + picitem.id))
			return;

		bPostingComment = true;

		// Read on the calling thread before the job is queued.
		final String uid = "" + ModMgr.getUserMgr().getUserID();

		Runner r = new Runner() {
			@Override
			public void call() {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("uid", "" + uid);
				param.put("pic", "" + picitem.id);
				param.put("content", text);
				param.put("reply", replyID);

				String json = JsonUtils.mapObjToJson(param);
				String url = "postpiccomment&" + UrlManagerUtils.getUrlSuffix();
				HttpSession s = new HttpSession();
				// The session's own encryption is turned off; instead the JSON is AES-encrypted
				// with EasyAES and sent as the single data form field.
				s.setUseEncrypt(false);
				String encstring = EasyAES.encryptString(json);
				if (TextUtils.isEmpty(encstring)) {
					return;
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("data", encstring);

				final HttpResult ret = s.post(url, params);

				MessageManager.getInstance().syncRun(new Runner() {
					@Override
					public void call() {
						// Cleared first so that every outcome below, failures included, lets the
						// next post through.
						bPostingComment = false;
						if (!ret.isOk()) {
							BaseToast.show( "发送评论失败，请稍后再试");
							return;
						}

						String res = ret.dataToString();
						if (TextUtils.isEmpty(res)) {
							BaseToast.show( "发送评论失败，请稍后再试");
							return;
						}
						HashMap<String, String> resmap = (HashMap<String, String>) JsonUtils
								.jsonToMap(res);
						if (resmap == null) {
							BaseToast.show( "发送评论失败，请稍后再试");
							return;
						}
						// Success requires the JSON field success to equal ok. Only then are the
						// duplicate text, the delegate and the rate-limit state updated.
						if ("ok".equals(resmap.get("success"))) {
							sPreComment = text;
							if (delegate != null)
								delegate.onResult(true);

							reportPostTime("3" + picitem.id);

							BaseToast.show( "发送评论成功");
						} else {
							BaseToast.show( "发送评论失败，请稍后再试");

						}

					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, r);
	}

	public void postAnimComment(final String text, final String replyID,
			final VideoItem animitem, final VideoItem othervideo,
			final ResultDelegate delegate) {
		if (bPostingComment) {
			BaseToast.show( "正在发送评论，请稍后");
			return;
		}
		if (TextUtils.isEmpty(text))
			return;
		if (text.equals(sPreComment)) {
			BaseToast.show( "重复的内容");
			return;
		}

		if (animitem == null)
			return;

		if (text.length() > 140) {
			BaseToast.show( "字数不能超过140");
			return;
		}
		
		if (checkPostTime("2" + animitem.id))
			return;

		bPostingComment = true;

		final String uid = "" + ModMgr.getUserMgr().getUserID();

		Runner r = new Runner() {
			@Override
			public void call() {
				// Starts from the common URL suffix parameters and adds the comment fields, which
				// are posted as a form to the publish endpoint.
				HashMap<String, String> param = UrlManagerUtils
						.getUrlSuffixMap();
				param.put("author", uid);
				param.put("anim", "" + animitem.id);
				param.put("content", text);
				param.put("reply", replyID);
				// When another video is given, type becomes 2 and content is prefixed with that
				// video's id and an underscore. For example, id 42 and text hi give 42_hi, while
				// sPreComment still stores just hi.
				if (othervideo != null) {
					param.put("type", "2");
					param.put("content", othervideo.id + "_" + text);

				}

				final String ret = HttpSession.getStringByPost(
						"http://mobile.server.example/animcommentpublish",
						param, true);

				MessageManager.getInstance().syncRun(new Runner() {
					@Override
					public void call() {
						bPostingComment = false;
						if (TextUtils.isEmpty(ret)) {
							BaseToast.show( "发送评论失败，请稍后再试");
							return;
						}

						HashMap<String, String> resmap = (HashMap<String, String>) JsonUtils
								.jsonToMap(ret);
						if (resmap == null) {
							BaseToast.show( "发送评论失败，请稍后再试");
							return;
						}
						if ("ok".equals(resmap.get("success"))) {
							sPreComment = text;
							if (delegate != null)
								delegate.onResult(true);

							reportPostTime("2" + animitem.id);
							BaseToast.show( "发送评论成功");
						} else {
							BaseToast.show( "发送评论失败，请稍后再试");

						}

					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, r);
	}

	/**
	 * Same validation and posting flow as postAnimComment, plus a mention field; its rate-limit
	 * key uses the same 2 prefix, with the music id.
	 */
	public void postMusicComment(final String text, final String replyID, final String mentionID,
			final MusicItem musicitem, final ResultDelegate delegate) {
		if (bPostingComment) {
			BaseToast.show( "正在发送评论，请稍后");
			return;
		}
		if (TextUtils.isEmpty(text))
			return;
		if (text.equals(sPreComment)) {
			BaseToast.show( "重复的内容");
			return;
		}

		if (musicitem == null)
			return;

		if (text.length() > 140) {
			BaseToast.show( "字数不能超过140");
			return;
		}

		if (checkPostTime("2" + musicitem.id))
			return;

		bPostingComment = true;

		final String uid = "" + ModMgr.getUserMgr().getUserID();

		Runner r = new Runner() {
			@Override
			public void call() {
				HashMap<String, String> param = UrlManagerUtils
						.getUrlSuffixMap();
				param.put("author", uid);
				param.put("music", "" + musicitem.id);
				param.put("content", text);
				param.put("reply", replyID);
				param.put("mention", mentionID);

				final String ret = HttpSession.getStringByPost(
						"http://mobile.server.example/musiccommentpublish",
						param, true);

				MessageManager.getInstance().syncRun(new Runner() {
					@Override
					public void call() {
						bPostingComment = false;
						if (TextUtils.isEmpty(ret)) {
							BaseToast.show( "发送评论失败，请稍后再试");
							return;
						}

						HashMap<String, String> resmap = (HashMap<String, String>) JsonUtils
								.jsonToMap(ret);
						if (resmap == null) {
							BaseToast.show( "发送评论失败，请稍后再试");
							return;
						}
						if ("ok".equals(resmap.get("success"))) {
							sPreComment = text;
							if (delegate != null)
								delegate.onResult(true);

							reportPostTime("2" + musicitem.id);
							BaseToast.show( "发送评论成功");
						} else {
							BaseToast.show( "发送评论失败，请稍后再试");

						}

					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, r);
	}

	// Users with a fuDay of 1 or 2 must wait 30s per recent post (up to 4) before commenting on another item.
	protected boolean checkPostTime(String markId) {
		
		// The first post, or any post on the same markId as the last successful one, is never
		// blocked.
		UserItem u = ModMgr.getUserMgr().getUserItem();
		if (u.getFuDay() > 0 && u.getFuDay() < 3) {
			if (!TextUtils.isEmpty(preMarkid) && !markId.equals(preMarkid)) {
				Date d = new Date();
				long span = d.getTime() - prePostTime;

				// Example: after three posts in the current window posttime is 3, so needTime is
				// 90000 ms, and a post on a new item 40 s after the last is refused with a 90秒
				// toast. With posttime 0, needTime is 0 and nothing is blocked.
				int needTime = Math.min(posttime, 4) * 30000;
				if (span < needTime) {
					BaseToast.show( "您的评论时间间隔是"
							+ needTime / 1000 + "秒");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Rate-limit state shared by all comment types: the time of the last successful post, the
	 * count of posts in the current window, and that post's markId.
	 */
	private long prePostTime=0;
	private int posttime=0;
	private String preMarkid = null;
	/**
	 * Called only after a successful post; accounts with fuDay of 3 or more are not tracked.
	 */
	protected void reportPostTime(String markId) {
		if(ModMgr.getUserMgr().getUserItem().getFuDay()>=3)
			return;
		
		Date d = new Date();
		long curTime = d.getTime();
		// A gap of more than ten minutes since the previous post restarts the count, so after such
		// a pause posttime becomes 1 instead of growing.
		if(prePostTime!=0){
			if(curTime-prePostTime>10*60*1000){
				posttime = 0;
			}
		}
		prePostTime = curTime;
		preMarkid = markId;
		posttime++;
	}

	public boolean isCommentDel(String rid) {
		return (deletecommentidarr.indexOf(rid) >= 0);
	}

	/**
	 * Sends the rid, type and content id as AES-encrypted, URL-encoded JSON in the data query
	 * parameter, then reports the outcome to delegate.
	 */
	public void deleteComment(final CommentInfo commentInfo, final String type,
			final int contentid, final ResultDelegate delegate) {
		if (bDeleting)
			return;
		bDeleting = true;
		Runner r = new Runner() {
			@Override
			public void call() {
				String surl = "http://api.server.example/php/server.php?act="
						+ "delcomment&data=";
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("rid", commentInfo.rid);
				maps.put("type", type);
				maps.put("cid", "" + contentid);
				String deldata = "";
				try {
					String tmpstr = JsonUtils.mapToJson(maps);
					tmpstr = EasyAES.encryptString(tmpstr);
					// If the UTF-8 encoding throws, deldata stays empty and the request is still
					// sent, with an empty data parameter.
					deldata = URLEncoder.encode(tmpstr, "utf-8");
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}

				final String ret = HttpSession.getString(surl + deldata + "&"
						+ UrlManagerUtils.getUrlSuffix());

				MessageManager.getInstance().syncRun(new Runner() {
					@Override
					public void call() {
						// bDeleting is cleared before any outcome is handled, so a later delete
						// can start.
						bDeleting = false;
						if (!TextUtils.isEmpty(ret)) {
							Map<String, String> st = JsonUtils
									.jsonToMap(ret);
							if (st != null) {
								String success = st.get("success");
								// The marker is recorded for any reply that parses as a map,
								// whatever its success value.
								deletecommentidarr.add(type + commentInfo.rid);
								// On ok the delegate gets true and the callback returns. On
								// already a toast is shown. Every other case, including an empty
								// or unparsable reply, ends in onResult(false) when a delegate is
								// given.
								if ("ok".equals(success)) {
									if (delegate != null) {
										delegate.onResult(true);
										return;
									}

								} else if ("already".equals(success)) {
									BaseToast.show( "已经删除了,刷新就可以");
								}
							}
						}
						if (delegate != null)
							delegate.onResult(false);
					}
				});
			}

		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, r);
	}

}
