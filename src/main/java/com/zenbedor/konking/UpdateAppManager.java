/*
 * Checks once per process whether the configured server version is newer than the installed one
 * and, if it is, offers a download dialog. init reads the version, a force flag and a per-version
 * ignore flag from ConfMgr. The two listeners either start the APK download and install or store
 * that this version should be ignored.
 */
package com.zenbedor.konking;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.service.SysTaskUtils;

//专门处理版本检查和升级问题
public class UpdateAppManager {
	/**
	 * A single shared instance created eagerly. bshow lives on it, so the check runs at most once
	 * while the process lives.
	 */
	private static UpdateAppManager _inst = new UpdateAppManager();
	public static UpdateAppManager getInstance() {
		return _inst;
	}
	boolean bshow=false;//只检测一次


	DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			BaseToast.show("开始下载轻音社");
			String recentVersion = ConfMgr.getStringValue("appconfig", "server_recent_version1", "");
			// The URL is built from the recent version, but a non-empty server_update_url replaces
			// it entirely.
			String urlbase="http://download.example/konking_"+recentVersion;
			String url=urlbase+".apk";
			String ser_url = ConfMgr.getStringValue("appconfig", "server_update_url", "");
            if (!TextUtils.isEmpty( ser_url )) {
                url = ser_url;
            }
			SysTaskUtils.downloadAndInstallApk( MainActivity.getInstance(), "轻音社", url, "youciyuan_"+recentVersion,0 );
		}
	};
	DialogInterface.OnClickListener mLsn3 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			String recentVersion = ConfMgr.getStringValue("appconfig", "server_recent_version1", "");
			// Writing false under updateapk plus the version hides the dialog for that version
			// only; a newer version reads a fresh key that defaults to true.
			ConfMgr.setBoolValue("appconfig","updateapk"+recentVersion,false,false);//取消显示
		}
	};

	public void init() {
		//有新版本 并且有新版本下载时，有更新
		if (bshow)
			return;
		bshow=true;
		String recentVersion = ConfMgr.getStringValue("appconfig", "server_recent_version1", "");
		boolean bshow_updateapk=ConfMgr.getBoolValue("appconfig","updateapk"+recentVersion,true);
        // Versions are compared as strings with compareTo, and an empty recent version never shows
        // the dialog.
        if (!TextUtils.isEmpty(recentVersion) && recentVersion.compareTo( AppInfo.VERSION_CODE)>0&&bshow_updateapk) {
			String update_force = ConfMgr.getStringValue("appconfig", "server_update_force", "");
			AlertDialog m_UdpateDialog = null;
			// When server_update_force is 1, the dismiss button has no listener, so the ignore
			// flag is never written and the prompt returns on the next check.
			if ("1".equals(update_force)) {
				m_UdpateDialog = new AlertDialog.Builder(MainActivity.getInstance())
						.setMessage("最新版轻音社已经为您准备好了,是否现在下载?")
						.setTitle("更新提示").setPositiveButton("立即更新",mLsn2)
						.setNegativeButton("下次再说",null)
						.show();
			} else {
				m_UdpateDialog = new AlertDialog.Builder(MainActivity.getInstance())
						.setMessage("最新版轻音社已经为您准备好了,是否现在下载?")
						.setTitle("更新提示").setPositiveButton("立即更新",mLsn2)
						.setNegativeButton("忽略此版本",mLsn3)
						.show();
			}
			m_UdpateDialog.setCancelable(true);
			m_UdpateDialog.setCanceledOnTouchOutside(true);
		}
	}
	/**
	 * Builds a path from KwDirs.getDir(21), a fixed prefix, the given version and .apk.
	 */
	String getApkPath(String recentver){
		StringBuilder spath=new StringBuilder();
		spath.append(KwDirs.getDir(21));
		spath.append("fuciyuan_");
		spath.append(recentver);
		spath.append(".apk");
		return spath.toString();
	}
}
