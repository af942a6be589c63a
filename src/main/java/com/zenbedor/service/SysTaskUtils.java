/*
 * Queues an APK download with DownloadManager into the app's external download folder, then
 * installs the file from a receiver used only once. The receiver hears every download-complete
 * broadcast, ignores those for other downloads, and unregisters itself when its own download
 * finishes. It then opens the installer with the content Uri the download manager gives for the
 * file.
 */
package com.zenbedor.service;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.zenbedor.base.log.LogMgr;

import java.io.File;

/**
 * Tasks handed to the system: an APK is downloaded by the system download manager, with its
 * notification, and its installer is opened when the download completes.
 */
public class SysTaskUtils {
	static final String Tag = "SysTaskUtils";
	private static final String APK_MIME = "application/vnd.android.package-archive";

	/**
	 * appName titles the download notification and fileName (without ".apk") names the file in
	 * the app's download folder; size is the size the caller expects, 0 when not known.
	 */
	public static void downloadAndInstallApk(Activity activity, String appName, String url, String fileName, int size) {
		// The application context is kept so the receiver and the installer launch do not depend
		// on the calling activity.
		final Context context = activity.getApplicationContext();
		final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		if (dm == null) {
			LogMgr.e(Tag, "no download manager");
			return;
		}
		// e.g. fileName "player" gives "player.apk" in the Downloads folder under
		// getExternalFilesDir.
		String apkName = fileName + ".apk";
		File old = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName);
		// An earlier copy would make the download manager pick another name.
		if (old.exists()) {
			old.delete();
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(appName);
		request.setDescription(fileName);
		request.setMimeType(APK_MIME);
		// The notification shows during the download and stays after it completes.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, apkName);
		// This id ties the completion broadcast to this download.
		final long downloadId = dm.enqueue(request);
		// size only reaches this debug log.
		LogMgr.d(Tag, "download apk " + url + " size " + size);

		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				// -1 is the default when the extra is absent; it matches no download, so such a
				// broadcast is ignored.
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				if (id != downloadId) {
					return;
				}
				// Unregistered as soon as its own download completes, whatever the outcome; until
				// then the receiver stays registered.
				context.unregisterReceiver(this);
				Uri apk = dm.getUriForDownloadedFile(downloadId);
				// A null Uri means there is no downloaded file, and nothing is installed.
				if (apk == null) {
					LogMgr.e(Tag, "download failed");
					return;
				}
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(apk, APK_MIME);
				// NEW_TASK is needed because an application context starts the activity; the read
				// grant lets the installer open the content Uri.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startActivity(install);
			}
		}, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
}
