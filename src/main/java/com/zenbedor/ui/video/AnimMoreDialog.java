/*
 * Shows a bottom-anchored action sheet for one video, offering save, report, hot-comment toggle,
 * background-play toggle and tag setting. Each action works on curAnimitem, so setAnim has to be
 * called before the user taps. Saving needs storage permission first. A user with vipStatus 1
 * saves directly, a logged-out user is sent to login, and anyone else confirms a five-coin charge
 * that the server deducts before AnimLikeMgr saves. The toggle labels are read from
 * AnimHotCommentMgr and VideoControl when the dialog is built, and rewritten on each tap.
 */
package com.zenbedor.ui.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.mod.user.GiftMgr;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.user.CoinInfoActivity;

import java.util.ArrayList;

public class AnimMoreDialog extends Dialog {
	protected Window window = null;
	protected Activity mContext;
	ArrayList<VideoItem> arrAnim = new ArrayList<VideoItem>();
	VideoItem curAnimitem;

	/**
	 * Sets the item that the save, report and tag actions pass on; call it before the sheet can be
	 * tapped.
	 */
	public void setAnim(VideoItem animItem) {
		curAnimitem = animItem;
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.savepanel) {
				// Without permission the request is started and the tap ends, so the user has to
				// tap save again after granting.
				if (!AppInfo.hasStoragePermissions(mContext)) {
					AppInfo.requestStoragePermissions(mContext);
					return;
				}
				if (ModMgr.getUserMgr().vipStatus() == 1) {
					AnimLikeMgr.getInst().saveAnim(curAnimitem);
					dismiss();
				} else {
					if (!ModMgr.getUserMgr().isLogin()) {
						dismiss();
						ModMgr.getUserMgr().Login(mContext);
						return;
					}

					// The sheet is dismissed right after this confirm dialog is shown, so the
					// charge decision happens in the standalone AlertDialog.
					new AlertDialog.Builder(mContext)
							.setMessage("非会员下载视频需花费5个硬币，是否确定下载")
							.setPositiveButton("立即下载",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// A balance below 5 opens the coin purchase screen
											// instead of charging; a balance of 4, for example,
											// never reaches minusServerCoin.
											if (ModMgr.getUserMgr().getUserItem().coin < 5) {
												// show buy
												Intent i = new Intent(mContext,
														CoinInfoActivity.class);
												mContext.startActivity(i);
											} else if (AnimLikeMgr.getInst().curdownanim != null) {
												// No coins are taken while another video is still downloading.
												BaseToast.show("正在下载上一个视频,稍后");
											} else {
												// Saving waits for the server deduction callback,
												// and a failed deduction shows a network error and
												// saves nothing.
												GiftMgr.getInstance()
														.minusServerCoin(5,
																new ResultDelegate() {
																	@Override
																	public void onResult(
																			boolean bOk) {
																		if (bOk) {
																			AnimLikeMgr
																					.getInst()
																					.saveAnim(curAnimitem);
																		} else {
																			BaseToast
																					.show("请求失败，请检查网络");
																		}
																	}
																});
											}
										}
									}).setNegativeButton("取消", null).show();
					dismiss();
				}
			} else if (view.getId() == R.id.cancelpanel) {
				dismiss();
			} else if (view.getId() == R.id.reportpanel) {
				ReportMgr.getInst().reportAnim(curAnimitem, mContext);
				dismiss();
			} else if (view.getId() == R.id.hotcommentpanel) {
				// Flips the global hot-comment flag and writes the label for the new state, so the
				// label offers the opposite action.
				TextView tvShow = (TextView) findViewById(R.id.hotcomment_tv);
				boolean showComment = AnimHotCommentMgr.getInstance().isShowHotComment();
				if(showComment){
					AnimHotCommentMgr.getInstance().showHotComment(false);
					tvShow.setText("打开视频评论");
				}else{
					AnimHotCommentMgr.getInstance().showHotComment(true);
					tvShow.setText("关闭视频评论");
				}
				
			} else if(view.getId() == R.id.playbackgroundpanel){
				TextView tvShow = (TextView) findViewById(R.id.playbackground);
				// The label is chosen from the old value: if playBg was true, background play is
				// now off, so the label offers turning it on.
				boolean playBg = VideoControl.getInstance().isPlayBackgroud();
				VideoControl.getInstance().setPlayBackgroud(!playBg);
				if(playBg)
					tvShow.setText("后台播放");
				else
					tvShow.setText("关闭后台播放");
			}else if(view.getId() == R.id.tagsetpanel){
				// The item is nested: it is serialized into a Bundle under the key anim, and that
				// Bundle is then stored as the intent extra also named anim.
				Intent intent = new Intent(mContext, AnimTagActivity.class);
				Bundle data = new Bundle();
				data.putSerializable("anim", curAnimitem);
				intent.putExtra("anim", data);
				mContext.startActivity(intent);
				dismiss();
			}
		}
	};

	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			LocalADMgr.getInstance().showRewardAdActivity(mContext);
		}
	};

	public AnimMoreDialog(Activity context) {
		this(context, R.style.action_dialog_fullscreen);
	}

	public AnimMoreDialog(Activity context, int theme) {
		super(context, theme);
		mContext = context;
		initDialog();
	}

	/**
	 * The window animation is set on both show and dismiss, so both transitions use
	 * dialogWindowAnim.
	 */
	public void show() {
		window = this.getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		super.show();
	}

	@Override
	public void dismiss() {
		window = this.getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		super.dismiss();
	}

	/**
	 * Runs inside the constructor, and the layout must be set before any findViewById call. The
	 * window matches the parent's width, wraps its content's height and is anchored at the bottom.
	 */
	private void initDialog() {
		setContentView(R.layout.anim_more_dialog);

		this.setCanceledOnTouchOutside(true);
		Window window = this.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
		
		// The initial labels reflect the global state when the dialog is built; after that, only
		// taps on these panels rewrite them.
		TextView tvShow = (TextView) findViewById(R.id.hotcomment_tv);
		boolean showComment = AnimHotCommentMgr.getInstance().isShowHotComment();
		if(showComment){
			tvShow.setText("关闭评论字幕");
		}else{
			tvShow.setText("打开评论字幕");
		}
		
		TextView tvbg = (TextView) findViewById(R.id.playbackground);
		boolean bg = VideoControl.getInstance().isPlayBackgroud();
		if(bg){
			tvbg.setText("关闭后台播放");
		}else{
			tvbg.setText("后台播放");
		}

		// One shared listener dispatches on view id, so any panel not registered here does nothing
		// when tapped.
		findViewById(R.id.cancelpanel).setOnClickListener(onClickListener);
		findViewById(R.id.savepanel).setOnClickListener(onClickListener);
		findViewById(R.id.reportpanel).setOnClickListener(onClickListener);
		findViewById(R.id.hotcommentpanel).setOnClickListener(onClickListener);
		findViewById(R.id.playbackgroundpanel).setOnClickListener(onClickListener);
		findViewById(R.id.tagsetpanel).setOnClickListener(onClickListener);

	}

}
