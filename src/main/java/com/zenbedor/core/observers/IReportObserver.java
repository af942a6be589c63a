/*
 * Observer callbacks, delivered through MessageManager notifications, for a picture or a video the
 * user reported.
 */
package com.zenbedor.core.observers;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.core.messagemgr.IObserverBase;

public interface IReportObserver extends IObserverBase {

	// 举报了图片
	public void IReportObserver_PicReport(PicItem item);

	// 举报了视频
	public void IReportObserver_AnimReport(VideoItem item);
}
