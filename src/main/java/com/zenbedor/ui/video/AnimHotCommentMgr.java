/*
 * Pages hand over their controller and video through setCurController; the manager keeps only the
 * latest pair and starts or stops captions on it. showHotComment flips and stores the setting and
 * applies it to the current pair right away.
 */
package com.zenbedor.ui.video;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;

/**
 * Keeps the hot-comment captions of the video page on the page being watched: one current
 * HotCommentController, the user's on/off choice (stored), and the once-a-second tick.
 */
public class AnimHotCommentMgr {
	HotCommentController curController;
	VideoItem curAnim;
	/**
	 * Read once when the singleton is created; true when nothing has been stored.
	 */
	boolean bShowHotComment = ConfMgr.getBoolValue("appconfig", "showhotcomment", true);

	private static AnimHotCommentMgr g_instance;
	public static AnimHotCommentMgr getInstance() {
		if (g_instance == null) {
			g_instance = new AnimHotCommentMgr();
		}
		return g_instance;
	}

	/**
	 * Stops the captions of the page left and starts those of the new page, when captions are on.
	 */
	public void setCurController(HotCommentController controller, VideoItem item) {
		// The previous controller is stopped only when a different one takes over, so setting the
		// same controller again does not stop it first.
		if (curController != null && curController != controller) {
			curController.stop();
		}
		curController = controller;
		curAnim = item;
		// A null controller or video just clears the current pair, and nothing starts.
		if (curController == null || curAnim == null) return;
		if (bShowHotComment) {
			curController.setAnim(curAnim);
		} else {
			curController.stop();
		}
	}

	public boolean isShowHotComment() {
		return bShowHotComment;
	}

	public void showHotComment(boolean bshow) {
		// An unchanged choice returns early, so nothing is written or restarted.
		if (bShowHotComment == bshow) return;
		bShowHotComment = bshow;
		// Saved so the choice still holds after the app restarts.
		ConfMgr.setBoolValue("appconfig", "showhotcomment", bShowHotComment, false);
		if (curController == null || curAnim == null) return;
		if (bShowHotComment) {
			curController.setAnim(curAnim);
		} else {
			curController.stop();
		}
	}

	public void updateTime() {
		// The tick reaches the controller only while captions are on.
		if (bShowHotComment && curController != null) {
			curController.updateTime();
		}
	}
}
