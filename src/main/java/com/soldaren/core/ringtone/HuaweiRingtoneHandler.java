/*
 * Writes call and message sounds for two SIM slots straight into Settings.System keys and reads
 * them back as RingInfo, deferring to the parent class when a value is empty or a read throws.
 * Message keys are used only above API level 28; at 28 and below, the message setters return false
 * and the message fetcher goes to the parent. Dual support is detected by finding a non-empty
 * second-slot key and writing its own value back.
 */
package com.soldaren.core.ringtone;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 华为手机处理器
 */

class HuaweiRingtoneHandler extends DuoSimRingtoneHandler {
	@Override
	public boolean setSim1RingtoneUri(Context context, Uri uri, String path, String title) throws RuntimeException {
		// Returns the putString result; a null uri throws from toString.
		return Settings.System.putString(context.getContentResolver(), Settings.System.RINGTONE, uri.toString());
	}

	@Override
	public boolean setSim2RingtoneUri(Context context, Uri uri, String path, String title) throws RuntimeException {
		return Settings.System.putString(context.getContentResolver(), "ringtone2", uri.toString());
	}

	@Override
	public boolean duoRingtoneEnable(Context context) {
		try {
			//使用Settings.System.getString(cr, "ringtone2")的方式判断是否是双卡铃声
			ContentResolver cr = context.getContentResolver();
			String strUri = Settings.System.getString(cr, "ringtone2");
			// An empty or missing second-slot value counts as no dual support, and any exception,
			// including one from the write, also yields false.
			if (TextUtils.isEmpty(strUri)) {
				return false;
			} else {
				//尝试重设，确认可写
				return Settings.System.putString(cr, "ringtone2", strUri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public RingInfo fetchRingtoneInfo(int simSlot, Context context) {
		// Only slot 2 reads ringtone2. An empty value there returns null without consulting the
		// parent, whereas an exception falls through to it.
		if (simSlot == 2) {
			try {
				ContentResolver cr = context.getContentResolver();
				String strUri = Settings.System.getString(cr, "ringtone2");
				if (TextUtils.isEmpty(strUri)) {
					return null;
				} else {
					return getRingInfoFromUri(context, Uri.parse(strUri), 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.fetchRingtoneInfo(simSlot, context);
	}

	@Override
	public boolean setSim1MessageRingUri(Context context, Uri uri, String path, String title) throws RuntimeException {
		// API levels 28 and below write nothing and report false.
		if (Build.VERSION.SDK_INT > 28) {
			return Settings.System.putString(context.getContentResolver(), "message", uri.toString());
		}
		return false;
	}

	@Override
	public boolean setSim2MessageRingUri(Context context, Uri uri, String path, String title) throws RuntimeException {
		if (Build.VERSION.SDK_INT > 28) {
			return Settings.System.putString(context.getContentResolver(), "messageSub1", uri.toString());
		}
		return false;
	}

	@Override
	public RingInfo fetchMessageRingInfo(int simSlot, Context context) {
		if (Build.VERSION.SDK_INT > 28) {
			try {
				String strUri;
				// Slot 2 reads messageSub1 and every other slot number reads message; an empty
				// value or an exception falls through to the parent.
				if (simSlot == 2) {
					strUri = Settings.System.getString(context.getContentResolver(), "messageSub1");
				} else {
					strUri = Settings.System.getString(context.getContentResolver(), "message");
				}
				if (!TextUtils.isEmpty(strUri)) {
					return getRingInfoFromUri(context, Uri.parse(strUri), 2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.fetchMessageRingInfo(simSlot, context);
	}

	@Override
	public boolean duoMessageRingEnable(Context context) {
		if (Build.VERSION.SDK_INT <= 28) {
			return false;
		}
		try {
			//使用Settings.System.getString(cr, "messageSub1")的方式判断是否是双卡短信铃声
			ContentResolver cr = context.getContentResolver();
			String strUri = Settings.System.getString(cr, "messageSub1");
			if (TextUtils.isEmpty(strUri)) {
				return false;
			} else {
				//尝试重设，确认可写
				return Settings.System.putString(cr, "messageSub1", strUri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
