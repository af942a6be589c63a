/*
 * Implemented by whatever shows an upload; the upload managers call these three methods to report
 * its course.
 */
package com.zenbedor.ui.video.upload;

/**
 * Progress of one upload (UploadMgr, UploadEmoMgr, UploadMusicMgr, UploadRadioMgr,
 * UploadUserPicMgr, UploadTvMgr): start, progress in percent 0–100, then finish with the result.
 */
public interface UploadDelegate {
	void onUploadStart();

	void onUploadProgress(int progress);

	void onUploadFinish(boolean success);
}
