/*
 * Drives in-app reporting of pictures, videos, feed posts, comments, users, lyrics, music and
 * roles, plus a user-managed list of blocked picture tags. Most report methods open a
 * single-choice dialog whose selection listener writes the chosen index into the shared
 * reportWhich field. On confirm, that index is mapped to a reason, a background HTTP request is
 * sent, and the item's id is added to an in-memory list that the isXxxReport checks consult later.
 * Picture, video, feed, lyric and music requests share the breporting flag, so only one of them is
 * in flight at a time; comment requests use their own breportingcomment flag.
 */
package com.zenbedor.ui.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.TestItem2;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IReportObserver;
import com.zenbedor.mod.role.RoleItem;
import com.zenbedor.ui.music.UpLyricActivity;
import com.zenbedor.ui.user.SocialMgr;

import java.util.ArrayList;

public class ReportMgr {
	/**
	 * These codes are sent as the reason query parameter. Each dialog maps its own item order onto
	 * them, so the index-to-code mapping differs between dialogs.
	 */
	public final static String TORT_REPORT = "TORT";// 侵权
	public final static String SEX_REPORT = "SEX";// 色情
	public final static String AD_REPORT = "AD";// 广告
	public final static String OTHER_REPORT = "OTHER";

	/**
	 * Created eagerly and returned by getInst, so every caller shares the per-report fields below;
	 * a second dialog opened before the first closes overwrites them.
	 */
	private static ReportMgr instance = new ReportMgr();

	public static ReportMgr getInst() {
		return instance;
	}

	private ReportMgr() {
	}

	public static final String REPORT_FILENAME = "report.json";
	private ArrayList<String> reportcomicarr = new ArrayList<>();
	/**
	 * Holds the picture for mLsn1, which receives no item argument and reads the tags from here
	 * after the dialog is dismissed.
	 */
	PicItem forbidPic;

	public void forbidPic(PicItem pic, Context context) {
		forbidPic = pic;
		StringBuilder sb = new StringBuilder();
		sb.append("是否要屏蔽标签中包含#").append(pic.tags).append("#的图片");
		// Blocked tags are kept as one comma-separated string under appconfig/forbidtag. The
		// current value is appended to the prompt so the user can see what is already blocked.
		String oldtag = ConfMgr.getStringValue("appconfig", "forbidtag", "");
		if (!TextUtils.isEmpty(oldtag)) {
			sb.append("（现有屏蔽词:").append(oldtag).append(")");
		}
		// The positive button adds the picture's tags (mLsn1), the neutral button wipes the whole
		// list (mLsn2), and the negative button only closes the dialog.
		new AlertDialog.Builder(context).setMessage(sb.toString())
				.setPositiveButton("屏蔽", mLsn1).setNeutralButton("清空屏蔽词", mLsn2)
				.setNegativeButton("取消", null).show();
	}

	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// A picture without tags adds nothing and shows no toast.
			if (TextUtils.isEmpty(forbidPic.tags))
				return;
			String newtag = forbidPic.tags.trim();
			String oldtag = ConfMgr.getStringValue("appconfig", "forbidtag", "");
			if (TextUtils.isEmpty(oldtag)) {
				ConfMgr.setStringValue("appconfig", "forbidtag", newtag, false);
				BaseToast.show("加入屏蔽词");
			} else {
				// The new tag is skipped if it contains any stored entry. For example, with
				// "cat,dog" stored, "bigcat" is not added; "bird" is appended, giving
				// "cat,dog,bird".
				String[] arr = oldtag.split(",");
				boolean bfind = false;
				for (int i = 0; i < arr.length; i++) {
					if (newtag.contains(arr[i])) {
						bfind = true;
						break;
					}
				}
				if (!bfind) {
					ConfMgr.setStringValue("appconfig", "forbidtag", oldtag + "," + newtag, false);
					BaseToast.show("加入屏蔽词");
				}
			}
		}
	};
	DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// Once the value is empty, isPicReport skips its tag check entirely and only
			// explicitly reported ids remain hidden.
			ConfMgr.setStringValue("appconfig", "forbidtag", "", false);
			BaseToast.show("清空屏蔽词成功");
		}
	};

	/**
	 * Empty, so the id lists below are never restored and start empty each time the singleton is
	 * created.
	 */
	public void loadReport() {
	}

	// Persistence is disabled; reports are kept in memory only
	public boolean saveReport() {
		return true;
	}

	public boolean isComicReport(ComicInfoBase base) {
		if (base == null)
			return false;
		return reportcomicarr.indexOf(base.rid) != -1;
	}

	private ArrayList<String> reportpicarr = new ArrayList<>();
	/**
	 * Shared by picture, video, feed, lyric and music reports. It is set before a request starts
	 * and cleared on the worker side when the request returns, whatever the result.
	 */
	boolean breporting = false;

	public void reportPic(PicItem pic, Context context) {
		// reportWhich is reset to -1 so that a choice left over from an earlier dialog cannot be
		// submitted without a new selection.
		reportPic = pic;
		String uname = pic.username;
		reportWhich = -1;
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context)
				.setTitle("您要举报“" + uname + "”上传的图片，请选择原因：")
				.setSingleChoiceItems(reprotitems, -1, onchoose)
				.setNegativeButton("取消", null).setPositiveButton("举报", null)
				.create();
		dialog.show();
		// The click listener is replaced after show(), because getButton only returns the button
		// once the dialog is shown. Unlike a listener passed to setPositiveButton, this one does
		// not auto-dismiss, so the dialog stays open when no reason has been chosen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (reportWhich == -1) {
							BaseToast.show("请选择举报原因");
							return;
						}
						if (reportPic == null)
							return;
						// Indexes follow the order of reprotitems: 0 is TORT, 1 is SEX, 2 is AD, 3
						// is OTHER.
						if (reportWhich == 0)
							addPicReport(reportPic, TORT_REPORT);
						else if (reportWhich == 1)
							addPicReport(reportPic, SEX_REPORT);
						else if (reportWhich == 2)
							addPicReport(reportPic, AD_REPORT);
						else if (reportWhich == 3)
							addPicReport(reportPic, OTHER_REPORT);
						reportWhich = -1;
						dialog.dismiss();
					}
				});

	}

	/**
	 * A picture counts as reported if its id was reported, or if any blocked tag longer than two
	 * characters appears in its tags. For example, with "ab,cats" blocked and tags "#cats#", "ab"
	 * is ignored and "cats" matches, so the result is true.
	 */
	public boolean isPicReport(PicItem pic) {
		if (null == pic)
			return false;
		if (reportpicarr.indexOf("" + pic.id) != -1)
			return true;
		String oldtag = ConfMgr.getStringValue("appconfig", "forbidtag", "");
		if (!TextUtils.isEmpty(oldtag)) {
			String[] arr = oldtag.split(",");
			for (int i = 0; i < arr.length; i++) {
				if (arr[i].length() > 2 && pic.tags.contains(arr[i]))
					return true;
			}
		}
		return false;
	}

	/**
	 * While another request is running, the report is refused with a toast. Otherwise the success
	 * toast and the id record happen at once, without waiting for the server reply, and
	 * IReportObserver listeners are notified asynchronously.
	 */
	private void addPicReport(final PicItem item, String reason) {
		if (breporting) {
			BaseToast.show("正在举报上一张图片，请稍候");
			return;
		}
		breporting = true;
		sendReportMsg(item, reason);
		BaseToast.show("举报成功");
		reportpicarr.add("" + item.id);
		saveReport();
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_REPORT,
				new MessageManager.Caller<IReportObserver>() {
					@Override
					public void call() {
						ob.IReportObserver_PicReport(item);
					}
				});
	}

	private void sendReportMsg(final PicItem item, final String reason) {
		MessageManager.Runner runner = new MessageManager.Runner() {
			@Override
			public void call() {
				String url = "http://api.example/php/setproperty.php?act=reportpic&rid="
						+ item.id + "&reason=" + reason + "&"
						+ UrlManagerUtils.getUrlSuffix();
				HttpSession.getString(url);
				// Cleared here on the pool thread, after the blocking HTTP call returns, so the
				// next report can proceed.
				breporting = false;
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
	}

	private final String[] reprotitems = new String[] { "该图片侵权",
			"图片含有色情淫秽", "图片宣群或是广告", "图片辣眼睛" };

	/**
	 * Index of the reason chosen in whichever report dialog is open; -1 means nothing has been
	 * chosen yet.
	 */
	int reportWhich;
	PicItem reportPic;
	/**
	 * Only records the choice; the confirm handlers of the individual dialogs act on it.
	 */
	DialogInterface.OnClickListener onchoose = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			reportWhich = which;
		}
	};

	// VIDEO

	VideoItem reportanim;
	private ArrayList<String> reportanimarr = new ArrayList<>();

	public void reportAnim(VideoItem anim, Context context) {
		// An already-reported video is refused before any dialog opens.
		if (isAnimReport(anim)) {
			BaseToast.show("您已经举报了该视频,请等候审核人员处理");
			return;
		}
		reportanim = anim;
		String uname = anim.uname;
		reportWhich = -1;
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context)
				.setTitle("您要举报“" + uname + "”上传的视频，请选择原因：")
				.setSingleChoiceItems(reprotitems1, -1, onchoose)
				.setNegativeButton("取消", null).setPositiveButton("举报", null)
				.create();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (reportWhich == -1) {
							BaseToast.show("请选择举报原因");
							return;
						}
						if (reportanim == null)
							return;
						// Item 3 in reprotitems1 means blocking the video, and it maps to
						// OTHER_REPORT, which addAnimReport handles as a local block only.
						if (reportWhich == 0)
							addAnimReport(reportanim, TORT_REPORT);
						else if (reportWhich == 1)
							addAnimReport(reportanim, SEX_REPORT);
						else if (reportWhich == 2)
							addAnimReport(reportanim, AD_REPORT);
						else if (reportWhich == 3)
							addAnimReport(reportanim, OTHER_REPORT);
						reportWhich = -1;
						dialog.dismiss();
					}
				});

	}

	private void sendAnimReportMsg(final VideoItem item, final String reason) {
		MessageManager.Runner runner = new MessageManager.Runner() {
			@Override
			public void call() {
				String url = "http://api.example/php/setproperty.php?act=reportanim&rid="
						+ item.id + "&reason=" + reason + "&"
						+ UrlManagerUtils.getUrlSuffix();
				HttpSession.getString(url);
				breporting = false;
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
	}

	public boolean isAnimReport(VideoItem anim) {
		if (null == anim)
			return false;
		if (reportanimarr.indexOf("" + anim.id) == -1)
			return false;
		return true;
	}

	private void addAnimReport(final VideoItem item, String reason) {
		if (breporting) {
			BaseToast.show("正在举报上一个视频，请稍候");
			return;
		}
		// The OTHER reason only hides the video locally: its id is recorded, but no request is
		// sent, breporting is left unchanged and no observer is notified.
		if (OTHER_REPORT.equals(reason)) {
			reportanimarr.add("" + item.id);
			BaseToast.show("屏蔽成功,刷新列表即可");
			return;
		}
		breporting = true;
		sendAnimReportMsg(item, reason);
		BaseToast.show("举报成功");
		reportanimarr.add("" + item.id);
		saveReport();
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_REPORT,
				new MessageManager.Caller<IReportObserver>() {
					@Override
					public void call() {
						ob.IReportObserver_AnimReport(item);
					}
				});
	}

	private final String[] reprotitems1 = new String[] { "该视频侵权",
			"视频含有色情淫秽", "视频宣群或是广告", "屏蔽该视频" };

	/**
	 * The order here differs from the picture and video lists: 0 is SEX, 1 is AD, 2 is TORT, 3 is
	 * OTHER, matching the mapping in reportFeed.
	 */
	private final String[] reprotitems2 = new String[] { "该帖子含有色情淫秽内容",
			"该帖子宣群或是广告", "该帖子侵权", "屏蔽该帖子" };

	public void reportFeed(TestItem2 obj, Context context) {
		if (isFeedReport(obj)) {
			BaseToast.show("您已经举报了该帖子,请等候审核人员处理");
			return;
		}
		reportFeed = obj;
		String uname = obj.uname;
		reportWhich = -1;
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context)
				.setTitle("您要举报“" + uname + "”发布的帖子，请选择原因：")
				.setSingleChoiceItems(reprotitems2, -1, onchoose)
				.setNegativeButton("取消", null).setPositiveButton("举报", null)
				.create();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (reportWhich == -1) {
							BaseToast.show("请选择举报原因");
							return;
						}
						if (reportFeed == null)
							return;
						if (reportWhich == 0)
							addFeedReport(reportFeed, SEX_REPORT);
						else if (reportWhich == 1)
							addFeedReport(reportFeed, AD_REPORT);
						else if (reportWhich == 2)
							addFeedReport(reportFeed, TORT_REPORT);
						else if (reportWhich == 3)
							addFeedReport(reportFeed, OTHER_REPORT);
						reportWhich = -1;
						dialog.dismiss();
					}
				});

	}

	/**
	 * Same flow as addAnimReport, including the local-only OTHER branch, but feed reports notify
	 * no observers.
	 */
	private void addFeedReport(TestItem2 item, String reason) {
		if (breporting) {
			BaseToast.show("正在举报上一个视频，请稍候");
			return;
		}
		if (OTHER_REPORT.equals(reason)) {
			reportfeedarr.add("" + item.id);
			BaseToast.show("屏蔽成功,刷新列表即可");
		} else {
			breporting = true;
			sendFeedReportMsg(item, reason);
			BaseToast.show("举报成功");
			reportfeedarr.add("" + item.id);
			saveReport();
		}
	}

	private void sendFeedReportMsg(final TestItem2 item, final String reason) {
		MessageManager.Runner runner = new MessageManager.Runner() {
			@Override
			public void call() {
				String url = "http://api.example/php/setproperty.php?act=reportfeed&rid="
						+ item.id + "&reason=" + reason + "&"
						+ UrlManagerUtils.getUrlSuffix();
				HttpSession.getString(url);
				breporting = false;
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
	}

	TestItem2 reportFeed;
	private ArrayList<String> reportfeedarr = new ArrayList<>();

	public boolean isFeedReport(TestItem2 item) {
		if (item == null)
			return false;
		if (reportfeedarr.indexOf("" + item.id) == -1)
			return false;
		return true;
	}

	// COMMENT
	private ArrayList<String> reportcommentarr = new ArrayList<>();
	CommentInfo reportcomment;
	/**
	 * Prefixed to the comment rid to build keys like "music_42", so the same rid under two
	 * different types is tracked separately.
	 */
	String commenttype;
	private final String[] reportcommentitem = new String[] { "垃圾广告", "侮辱谩骂",
			"色情内容", "嘲讽/不友善" };
	DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			reportWhich = which;
		}
	};
	boolean breportingcomment;
	/**
	 * This listener is passed to setPositiveButton, so the dialog closes on tap even when no
	 * reason was chosen. The reason sent is the item's display text, not a code, and the bounds
	 * check keeps the array index valid.
	 */
	DialogInterface.OnClickListener mLsn4 = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (reportWhich == -1) {
				BaseToast.show("请选择举报原因");
				return;
			}
			if (reportcomment != null
					&& reportcommentitem.length > reportWhich && reportWhich>=0)
				getInst().addCommentReport(reportcomment,
						reportcommentitem[reportWhich], commenttype);
		}
	};

	public void reportComment(CommentInfo comment, String Uploadertype,
			Context context) {
		// Reset before the duplicate check, so a refused report also clears any stale choice.
		reportWhich = -1;
		if (getInst().isCommentReport(comment, Uploadertype)) {
			BaseToast.show("您已举报过该评论");
			return;
		}
		reportcomment = comment;
		this.commenttype = Uploadertype;
		String username = comment.username;
		new android.app.AlertDialog.Builder(context)
				.setTitle("您要举报“" + username + "”的评论，请选择原因：")
				.setSingleChoiceItems(reportcommentitem, -1, onclick)
				.setNegativeButton("取消", null).setPositiveButton("举报", mLsn4)
				.show();
	}

	public boolean isCommentReport(CommentInfo cm, String Uploadertype) {
		if (cm == null)
			return false;
		String strcom = Uploadertype + "_" + cm.rid;
		if (reportcommentarr.indexOf(strcom) == -1)
			return false;
		return true;
	}

	/**
	 * The success toast and the record happen even when sendCommentReportMsg skips the request
	 * because another comment request is still pending.
	 */
	public void addCommentReport(CommentInfo comment, String reason,
			String type) {
		sendCommentReportMsg(comment, reason, type);
		BaseToast.show("举报成功");
		reportcommentarr.add(type + "_" + comment.rid);
	}

	private void sendCommentReportMsg(final CommentInfo item,
			final String reason, final String type) {
		// Only one comment request runs at a time; the flag is cleared on the pool thread once the
		// HTTP call returns.
		if (breportingcomment)
			return;
		breportingcomment = true;
		MessageManager.Runner runner = new MessageManager.Runner() {
			@Override
			public void call() {
				String url = "http://api.example/php/community/social.php?act=reportcomment&rid="
						+ item.rid + "&reason=" + reason + "&type=" + type
						+ "&" + UrlManagerUtils.getUrlSuffix();
				HttpSession.getString(url);
				breportingcomment = false;
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
	}

	private final String[] reprotuseritems = new String[] { "发布广告,宣群",
			"发布淫秽色情内容", "人身攻击我", "侵权" };

	public void reportUser(final UserItem useritem, Context context) {
		// Reporting a user requires a logged-in session; without one, only a toast is shown.
		if (!ModMgr.getUserMgr().isLogin()) {
			BaseToast.show("举报用户需要先登录哦");
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("您要举报用户“").append(useritem.name).append("”，请选择原因：");
		reportWhich = -1;
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context)
				.setSingleChoiceItems(reprotuseritems, -1, onchoose)
				.setNegativeButton("取消", null).setPositiveButton("举报", null)
				.create();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (reportWhich == -1) {
							BaseToast.show("请选择举报原因");
							return;
						}
						// Targeting the logged-in user's own id does nothing and leaves the dialog
						// open.
						if (useritem.id == ModMgr.getUserMgr().getUserID())
							return;
						// The reason goes to SocialMgr as a 1-based index, so the first item is
						// sent as 1. A false result is shown to the user as "already reported".
						SocialMgr.getInstance().reportuser(useritem.id,
								reportWhich + 1, "", new ResultDelegate() {

									@Override
									public void onResult(boolean sucessasful) {
										if (sucessasful)
											BaseToast.show("举报成功,谢谢");
										else
											BaseToast.show("您已经举报过该用户");

									}
								});
						dialog.dismiss();
					}
				});
	}

	private final String[] lyricreprotitems = new String[] { "歌词和歌曲对不上",
			"歌词内容违规" };
	ArrayList<String> arrreportlyric = new ArrayList<>();
	Context mUplyricContext;
	MusicItem upLyricMusic;

	public void reportlyricerror(final MusicItem music, final int lyricid,
			final Context context) {
		// Lyric ids are recorded only after a successful reply, so a failed report can be
		// repeated.
		if (arrreportlyric.indexOf("" + lyricid) != -1) {
			BaseToast.show("已报错该歌词");
			return;
		}
		reportWhich = -1;
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context)
				.setTitle("请选择歌词错误的原因")
				.setSingleChoiceItems(lyricreprotitems, -1, onchoose)
				.setNegativeButton("取消", null).setPositiveButton("报错", null)
				.create();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (reportWhich == -1) {
							BaseToast.show("请选择报错原因");
							return;
						}
						// While any shared request is running, the tap is ignored silently and the
						// dialog stays open.
						if (breporting)
							return;
						breporting = true;
						MessageManager.Runner runner = new MessageManager.Runner() {
							@Override
							public void call() {
								String url = "http://api.example/php/getmusiclist.php?act=lyricerrorreport&lyricid="
										+ lyricid
										+ "&"
										+ UrlManagerUtils.getUrlSuffix();
								// The reply is passed to MessageManager.syncRun, where breporting
								// is cleared and only the exact reply "ok" counts as success.
								final String ret = HttpSession.getString(url);
								MessageManager.getInstance().syncRun(
										new MessageManager.Runner() {
											@Override
											public void call() {
												breporting = false;
												if ("ok".equals(ret)) {
													BaseToast.show("歌词报错成功");
													arrreportlyric.add(""
															+ lyricid);
													// Stored so that mLsn3, which receives no arguments,
													// can start the lyric upload screen for this music.
													mUplyricContext = context;
													upLyricMusic = music;
													new AlertDialog.Builder(
															context)
															.setMessage(
																	"歌词报错成功，您可以上传正确的歌词，是否现在上传？")
															.setPositiveButton(
																	"现在上传",
																	mLsn3)
															.setNegativeButton(
																	"取消",
																	null)
															.show();
												}
											}
										});
							}
						};
						KwThreadPool
								.runThread(KwThreadPool.JobType.IMMEDIATELY,
										runner);
						reportWhich = -1;
						dialog.dismiss();
					}
				});
	}

	/**
	 * The music item is placed in a Bundle under "music", and that bundle is itself added under
	 * the extra "music", so the receiver must unwrap both levels.
	 */
	DialogInterface.OnClickListener mLsn3 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			Intent intent = new Intent(mUplyricContext, UpLyricActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("music", upLyricMusic);
			intent.putExtra("music", bundle);
			mUplyricContext.startActivity(intent);
		}
	};

	private final String[] musicreprotitems = new String[] { "淫秽色情", "恶意攻击谩骂",
			"政治反动", "其他原因" };

	ArrayList<String> arrreportmusic = new ArrayList<>();

	/**
	 * Same request flow as reportlyricerror: the music id is recorded only on an "ok" reply, with
	 * no follow-up dialog.
	 */
	public void reportmusic(final int musicid, final Context context) {
		if (arrreportmusic.indexOf("" + musicid) != -1) {
			BaseToast.show("已举报该音频");
			return;
		}
		reportWhich = -1;
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context)
				.setTitle("请选择举报类型")
				.setSingleChoiceItems(musicreprotitems, -1, onchoose)
				.setNegativeButton("取消", null).setPositiveButton("举报", null)
				.create();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (reportWhich == -1) {
							BaseToast.show("请选择举报原因");
							return;
						}
						if (breporting)
							return;
						breporting = true;
						MessageManager.Runner runner = new MessageManager.Runner() {
							@Override
							public void call() {
								String url = "http://api.example/php/getmusiclist.php?act=musicreport&musicid="
										+ musicid
										+ "&"
										+ UrlManagerUtils.getUrlSuffix();
								final String ret = HttpSession.getString(url);
								MessageManager.getInstance().syncRun(
										new MessageManager.Runner() {
											@Override
											public void call() {
												breporting = false;
												if ("ok".equals(ret)) {
													BaseToast.show("音频举报成功");
													arrreportmusic.add(""
															+ musicid);
												}
											}
										});
							}
						};
						KwThreadPool
								.runThread(KwThreadPool.JobType.IMMEDIATELY,
										runner);
						reportWhich = -1;
						dialog.dismiss();
					}
				});
	}

	/**
	 * Only shows a toast and closes the dialog; no request is made from here.
	 */
	DialogInterface.OnClickListener mLsnrole = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			BaseToast.show("您举报的角色内容已经上传到我们的后台，我们将审核该内容,将在3个工作日给您反馈");
			dialog.dismiss();
		}
	};

	/**
	 * Like reportUser, this requires login; the confirmation dialog's positive button runs
	 * mLsnrole.
	 */
	public void reportRole(RoleItem role, Context context) {
		if (!ModMgr.getUserMgr().isLogin()) {
			BaseToast.show("举报角色需要先登录哦");
			return;
		}
		String roleName = role.strname;
		new AlertDialog.Builder(context).setTitle("举报角色")
				.setMessage("您是否要举报虚拟角色“" + roleName + "”?")
				.setPositiveButton("举报", mLsnrole).setNegativeButton("取消", null)
				.show();
	}
}
