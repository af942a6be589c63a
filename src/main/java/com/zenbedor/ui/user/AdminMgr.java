/*
 * Moderation actions for an admin. Confirmation dialogs delete pictures, feeds and videos or take
 * them offline, and take music lists offline. Another dialog mutes a user for three days for a
 * chosen reason, and one-shot calls clear server caches or mark a comic page. Each dialog method
 * stores its target in a field before showing, and the listener reads that field later inside a
 * background job, so the most recently opened dialog decides which item is acted on. Every request
 * is a GET to setproperty.php with UrlManagerUtils' common suffix appended, and a reply counts as
 * success only when it equals "ok". One lazily created instance holds all this state.
 */
package com.zenbedor.ui.user;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.bean.ComicPicItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.TestItem2;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.list.MusicList;

import java.util.ArrayList;

public class AdminMgr {
	int reportWhich;
	ArrayList<Integer> reportusers = new ArrayList<>();
	int adminuid;

	PicItem delpic;

	private int recentcheckpicid;

	TestItem2 delfeed;

	VideoItem delanim;

	UserItem forbuser;

	private static AdminMgr g_instance;
	
	MusicList offmusiclist;

	/**
	 * Created on first call and reused afterwards, so the stored targets and ids persist between
	 * calls.
	 */
	public static AdminMgr getInstance() {
		if (g_instance == null) {
			g_instance = new AdminMgr();
		}
		return g_instance;
	}

	/**
	 * Both the delete button and the offline button go to mLsn5, which tells them apart by the
	 * button constant it receives.
	 */
	public void deletePic(PicItem item, Context context) {
		delpic = item;

		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("删除图片")
				.setMessage("删除图片" + delpic.tags)
				.setPositiveButton("删除", mLsn5)
				.setNegativeButton("取消", null)
				.setNeutralButton("下线", mLsn5)
				.show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}

	DialogInterface.OnClickListener mLsn5 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			ModMgr.getUserMgr().getAdminType();
			// neutral button (-3) takes the item offline, the others delete it
			final int type = which == -3 ? 2 : 1;

			MessageManager.Runner runner = new MessageManager.Runner() {
				@Override
				public void call() {
					// type 1 deletes and type 2 takes offline. rid and uid are read from delpic
					// when the job runs, not when the button is clicked.
					String url = "http://app-api.example/fuciyuanphp/setproperty.php?act=hidepic&rid="+ delpic.id + "&uid=" + delpic.userid + "&type=" + type + "&"+ UrlManagerUtils.getUrlSuffix();
					String ret = HttpSession.getString(url);
					// "ok".equals is false for any other reply, including null, and then no toast
					// is shown.
					if ("ok".equals(ret)) {
						if (type == 1) {
							BaseToast.show("删除成功");
						} else if (type == 2) {
							BaseToast.show("下线成功");
						}
					}


				}
			};
			KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
		}
	};

	DialogInterface.OnClickListener mLsn6 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			// -3 is DialogInterface.BUTTON_NEUTRAL, so "下线" maps to 2 and "删除" to 1. The cancel
			// button has no listener and never reaches this code.
			final int type = which == -3 ? 2 : 1;

			MessageManager.Runner runner = new MessageManager.Runner() {
				@Override
				public void call() {
					String url = "http://app-api.example/fuciyuanphp/setproperty.php?act=hideanim&rid="
							+ delanim.id
							+ "&uid="
							+ delanim.uid
							+ "&type="
							+ type + "&" + UrlManagerUtils.getUrlSuffix();

					String ret = HttpSession.getString(url);
					if ("ok".equals(ret)) {
						if (type == 1) {
							BaseToast.show("删除成功");
						} else if (type == 2) {
							BaseToast.show("下线成功");
						}
					}

				}
			};
			KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
		}
	};

	/**
	 * The target is read again inside mLsn's job, so opening another feed dialog before the job
	 * runs changes which feed is sent.
	 */
	public void delfeed(TestItem2 item, Context context) {
		delfeed = item;

		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("删除feed")
				.setMessage("删除feed" + delfeed.id)
				.setPositiveButton("删除", mLsn)
				.setNegativeButton("取消", null)
				.setNeutralButton("下线", mLsn)
				.show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}

	DialogInterface.OnClickListener mLsn = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			final int type = which == -3 ? 2 : 1;

			MessageManager.Runner runner = new MessageManager.Runner() {
				@Override
				public void call() {
					String url = "http://app-api.example/fuciyuanphp/setproperty.php?act=hidefeed&rid="
							+ delfeed.id
							+ "&uid="
							+ delfeed.uid
							+ "&type="
							+ type + "&" + UrlManagerUtils.getUrlSuffix();

					String ret = HttpSession.getString(url);
					if ("ok".equals(ret)) {
						BaseToast.show("删除成功");
					}
				}
			};
			KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
		}
	};

	/**
	 * The video is kept in delanim, and mLsn6 reads its id and uid when building the hideanim
	 * request.
	 */
	public void deleteAnim(VideoItem item, Context context) {
		delanim = item;

		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("删除视频")
				.setMessage("删除视频" + delanim.description)
				.setPositiveButton("删除", mLsn6)
				.setNegativeButton("取消", null)
				.setNeutralButton("下线", mLsn6)
				.show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * reportWhich is reset to -1 so that a reason chosen in an earlier dialog is not reused. The
	 * admin's id is captured now, before the dialog is shown.
	 */
	public void forbiduser(UserItem item, Context context) {
		String name = ModMgr.getUserMgr().getUserName();
		String tip = name + "确定要禁言用户三天?";
		reportWhich = -1;
		forbuser = item;
		adminuid = ModMgr.getUserMgr().getUserID();
		// The positive button is built with a null listener and replaced after show(), because
		// getButton returns a button only once the dialog is shown. The replacement click handler
		// leaves the dialog open while no reason is chosen.
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(
				context).setTitle(tip + "请选择原因：").
				setSingleChoiceItems(reprotuseritems, -1, onchoose)
				.setNegativeButton("算了", null)
				.setPositiveButton("禁言", null)
				.create();
		dialog.show();

		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reportWhich == -1) {
					BaseToast.show("请选择禁言原因");
					return;
				}
				MessageManager.Runner runner = new MessageManager.Runner() {
					@Override
					public void call() {
						// fday=3 fixes the three-day mute. The reason is sent as the text of
						// reprotuseritems at the chosen index; for example, choosing the second
						// item sends "色情".
						String url = "http://admin-api.example/fuciyuanphp/setproperty.php?act=forbiduser&app=FuCiYuan&fday=3&"
								+ "rid="
								+ forbuser.id
								+ "&admin="
								+ adminuid
								+ "&reason=" + reprotuseritems[reportWhich] + "&" + UrlManagerUtils.getUrlSuffix();

						String ret = HttpSession.getString(url);
						if ("ok".equals(ret)) {
							BaseToast.show("封禁成功");
						}
					}
				};
				KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
				// The dialog is closed as soon as the job is queued, without waiting for the
				// server's reply.
				dialog.dismiss();
			}
		});
	}

	/**
	 * reportWhich indexes this array, so the item order must match the order of the single-choice
	 * rows.
	 */
	private final String[] reprotuseritems = new String[] { "宣群", "色情" };

	/**
	 * Only records the chosen row; the positive button's handler reads it.
	 */
	DialogInterface.OnClickListener onchoose = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			reportWhich = which;

		}
	};


	/**
	 * para becomes the act value. For clfeedrecent and clpicrecent a rid is added from
	 * recentcheckid or recentcheckpicid, which must be set through their setters first or 0 is
	 * sent. The result toast is posted through MessageManager.syncRun, and "ok" picks which toast
	 * is shown: the approval message for the two recent acts, otherwise a cache-cleared message
	 * with tip.
	 */
	public void adminClearServerCache(final String para, final String tip) {
		MessageManager.Runner runner = new MessageManager.Runner() {
			@Override
			public void call() {
				String url = "http://admin-api.example/fuciyuanphp/setproperty.php?app=FuCiYuan&act=" + para;
				if("clfeedrecent".equals(para))
				{
					url = "http://admin-api.example/fuciyuanphp/setproperty.php?app=FuCiYuan&act=" + para +"&rid="+recentcheckid;
				}else if("clpicrecent".equals(para))
				{
					url = "http://admin-api.example/fuciyuanphp/setproperty.php?app=FuCiYuan&act=" + para +"&rid="+recentcheckpicid;
				}

				// The trailing '&' separates the query built so far from the suffix appended on
				// the next line.
				url +="&";
				final String ret = HttpSession.getString(url+UrlManagerUtils.getUrlSuffix());
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						if ("ok".equals(ret)) {
							if("clfeedrecent".equals(para))
							{
								BaseToast.show("审核完成,上线成功");
							}else if("clpicrecent".equals(para))
							{
								BaseToast.show("审核完成,上线成功");
							}else
								BaseToast.show("清除“”" + tip + "“”缓存成功");
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);

	}
	public void setSexPage(ComicPicItem item, ComicPart currentPart) {
		final ComicPicItem mPicItem = item;
		final ComicPart cPart = currentPart;
		MessageManager.Runner runner = new MessageManager.Runner() {
			@Override
			public void call() {
				// The page path is section id mod 100, then picture id mod 1000, then the full id
				// and extension. For example, section "1234", picture "56789" and extension jpg
				// give "34/789/56789.jpg". Non-numeric ids become 0 through String2Int's default.
				String fileype = KwFileUtils.getFileExtension(mPicItem.url);
				int sectionid = StringUtils.String2Int(cPart.id, 0);
				int hundnum = sectionid%100;
				final String para = hundnum+"/"+StringUtils.String2Int(mPicItem.id, 0)%1000
						+"/"+mPicItem.id+"."+fileype;
				String url = "http://admin-api.example/fuciyuanphp/setproperty.php?act=setwu&para="+
				para+"&sectionid="+cPart.id+"&" + UrlManagerUtils.getUrlSuffix();
				final String ret = HttpSession.getString(url);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						// The toast shows para for both outcomes, so the admin sees which path was
						// marked.
						if ("ok".equals(ret)) {
							BaseToast.show("标记成功"+para);
						}else
						{
							BaseToast.show("标记失败"+para);
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);

	}

	/**
	 * Only the positive button acts. mLsn7 sends offmusiclist.serverlistid as rid when its job
	 * runs.
	 */
	public void offmusiclist(MusicList list, Context context) {
		offmusiclist = list;

		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("下线歌单")
				.setMessage("下线歌单" + offmusiclist.title)
				.setPositiveButton("下线", mLsn7)
				.setNegativeButton("取消", null)
				.show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}
	DialogInterface.OnClickListener mLsn7 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {

			MessageManager.Runner runner = new MessageManager.Runner() {
				@Override
				public void call() {
					String url = "http://app-api.example/fuciyuanphp/setproperty.php?act=offlinemusiclist&rid="
							+ offmusiclist.serverlistid
							+ "&" + UrlManagerUtils.getUrlSuffix();

					String ret = HttpSession.getString(url);
					if ("ok".equals(ret)) {
						BaseToast.show("下线成功");
					}


				}
			};
			KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
		}
	};

	private int usertype;
	/**
	 * Feed id that adminClearServerCache sends with clfeedrecent. It is 0 until
	 * setCheckRecentFeedID is called.
	 */
	private int recentcheckid;

	public void setCheckRecentFeedID(int  id)
	{
		recentcheckid = id;
	}
    /**
     * Stores the picture id that adminClearServerCache sends with clpicrecent.
     */
    public void setCheckRecentPicID(int  id)
    {
        recentcheckpicid = id;
    }

}
