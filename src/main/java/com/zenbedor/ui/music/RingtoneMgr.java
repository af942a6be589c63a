/*
 * Walks the user through setting a music item as a ringtone, using one shared instance.
 * showRingtoneView stores the activity and item, then either asks for confirmation for long audio
 * or goes straight to setRingtoneFunc. setRingtoneFunc builds a dialog with three toggle rows. On
 * confirmation, mLsn1 checks the write-settings permission, reads the three checkboxes from the
 * stored dialog view, and hands the item to RingtoneHelper. The fields set by earlier steps are
 * shared by the later listeners, so each call overwrites them.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.konking.R;
import com.zenbedor.umengkit.UmengEventTracker;
import com.soldaren.core.ringtone.RingtoneHelper;

public class RingtoneMgr {
	/**
	 * The singleton keeps this activity reference until the next showRingtoneView call replaces
	 * it.
	 */
	Activity mContext;
	MusicItem curMusic;

	private static final RingtoneMgr instance = new RingtoneMgr();
	public static RingtoneMgr getInst() {
		return instance;
	}
	public void showRingtoneView(Activity context,MusicItem music) {
		if (music == null) {
			return;
		}

		mContext = context;
		curMusic = music;

		// For example, a duration of 721 shows a confirm dialog whose positive button continues
		// through mLsn2, while 720 goes straight on.
		if (curMusic.duration > 720) {// 音频超过12分钟，不适合作为铃声。
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示").setMessage("音频超过12分钟，不适合作为铃声，确定要继续设置吗")
					.setPositiveButton("确定", mLsn2).setNegativeButton("取消", null).show();
		} else {
			setRingtoneFunc();
		}
	}

	void setRingtoneFunc(){
		LayoutInflater factory = LayoutInflater.from(mContext);
		View v = factory.inflate(R.layout.ringtonedialog, null);
		// Kept so that mLsn1 can read the checkbox states after the user confirms.
		rootview = v;
		v.findViewById(R.id.phonering).setOnClickListener(onclick);
		v.findViewById(R.id.msgring).setOnClickListener(onclick);
		v.findViewById(R.id.alarmring).setOnClickListener(onclick);
		CheckBox box = (CheckBox) v.findViewById(R.id.checkbox1);
		// Only the first box starts checked, so confirming right away selects only that one.
		box.setChecked(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("设置为").setView(v).setPositiveButton("确定", mLsn1)
				.setNegativeButton("取消", null).show();
	}

	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CheckBox box = null;
			// The checkbox is looked up inside the clicked row, so each row toggles only its own
			// box.
			if (v.getId() == R.id.phonering) {
				box = (CheckBox) v.findViewById(R.id.checkbox1);
			} else if (v.getId() == R.id.msgring) {
				box = (CheckBox) v.findViewById(R.id.checkbox2);
			} else if (v.getId() == R.id.alarmring) {
				box = (CheckBox) v.findViewById(R.id.checkbox3);
			}

			// A click from any other view leaves box null and changes nothing.
			if (box != null) {
				if (!box.isChecked()) {
					box.setChecked(true);
				} else {
					box.setChecked(false);
				}
			}
		}

	};

	View rootview;
	DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			setRingtoneFunc();
		}
	};

	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Without the permission, the system settings page opens and the method returns;
				// the user must confirm again after granting it.
				if (!Settings.System.canWrite(mContext)) {
					BaseToast.show("本功能需要打开应用“修改系统设置”权限");
					try{
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:" + mContext.getPackageName()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					} catch(ActivityNotFoundException e){
						BaseToast.show("本功能需要打开应用“修改系统设置”权限");
						e.printStackTrace();
					}
					return;
				}

			}

			CheckBox box1 = (CheckBox) rootview.findViewById(R.id.checkbox1);
			CheckBox box2 = (CheckBox) rootview.findViewById(R.id.checkbox2);
			CheckBox box3 = (CheckBox) rootview.findViewById(R.id.checkbox3);
			// When all three boxes are checked, the combined helper is used, and no tracking event
			// is sent on this branch.
			if (box1.isChecked() && box2.isChecked() && box3.isChecked()) {
				RingtoneHelper.withAll(mContext).url(curMusic.url).artist(curMusic.artist+"").
						duration(curMusic.duration).
						title("轻音社_"+curMusic.name).whichSim(0).start();
			} else {
				// The bits are 1 for the first box, 2 for the second and 4 for the third, so the
				// first and third together give 5; with none checked the value stays 0 and is
				// still passed on.
				int ringtoneType = 0;
				if (box1.isChecked()) {
					ringtoneType |= 0x1;
				}
				if (box2.isChecked()) {
					ringtoneType |= 0x2;
				}
				if (box3.isChecked()) {
					ringtoneType |= 0x4;
				}

				UmengEventTracker.trackRingTone(curMusic, ringtoneType);
				RingtoneHelper.with(mContext).ringType(ringtoneType).url(curMusic.url).artist(curMusic.artist+"")
						.duration(curMusic.duration).title("轻音社_"+curMusic.name)  .whichSim(0).start();
			}
		}
	};
}
