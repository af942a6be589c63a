/*
 * Maps per-slot call sounds, per-slot message sounds and an extra alarm key onto Settings.System
 * values, and reads them back as RingInfo with the parent class as fallback. From API level 29,
 * the slot-1 call sound goes through the inherited setDefaultRingtoneUri, and the slot-2 write is
 * preceded by a Util cache update. Dual support for calls and for messages is detected by finding
 * both slot keys non-empty and writing their own values back.
 */
package com.soldaren.core.ringtone;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * OPPO 手机处理器，双卡铃声设置采用特殊路径
 */

class OppoRingtoneHandler extends DuoSimRingtoneHandler {
	@Override
	public boolean setSim1RingtoneUri(Context context, Uri uri, String path, String title) throws RuntimeException {
		// From API 29 on, no Settings key is written directly here. Below 29, the literal ringtone
		// key is the same one Settings.System.RINGTONE names, which duoRingtoneEnable and
		// fetchRingtoneInfo read.
		if (Build.VERSION.SDK_INT >= 29) {
			return setDefaultRingtoneUri(context, 1, uri);
		} else {
			return Settings.System.putString(context.getContentResolver(), "ringtone", uri.toString());
		}
	}

	@Override
	public boolean setSim2RingtoneUri(Context context, Uri uri, String path, String title) throws RuntimeException {
		if(Build.VERSION.SDK_INT >= 29){
			// The cache update runs first and its outcome is not checked. The ringtone_sim2 write
			// below happens on every API level and alone decides the result.
			Util.upgradeRingtoneSim2CacheOverQ(context,uri,"ringtone_cache_sim2");
		}
		return Settings.System.putString(context.getContentResolver(), "ringtone_sim2", uri.toString());
	}

	@Override
	public boolean duoRingtoneEnable(Context context) {
		try {
			ContentResolver cr = context.getContentResolver();
			String strUri = Settings.System.getString(cr, Settings.System.RINGTONE);
			String strUri2 = Settings.System.getString(cr, "ringtone_sim2");
			// Both keys must hold values; the && below stops before the second rewrite once the
			// first fails.
			if (TextUtils.isEmpty(strUri) || TextUtils.isEmpty(strUri2)) {
				return false;
			} else {
				//尝试重设，确认可写
				return Settings.System.putString(cr, Settings.System.RINGTONE, strUri) &&
						Settings.System.putString(cr, "ringtone_sim2", strUri2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean setSim1MessageRingUri(Context context, Uri uri, String path, String title) throws RuntimeException {
		return Settings.System.putString(context.getContentResolver(), "oppo_sms_notification_sound", uri.toString());
	}

	@Override
	public boolean setSim2MessageRingUri(Context context, Uri uri, String path, String title) throws RuntimeException {
		return Settings.System.putString(context.getContentResolver(), "notification_sim2", uri.toString());
	}

	@Override
	public boolean duoMessageRingEnable(Context context) {
		try {
			// The same probe as duoRingtoneEnable, over the slot-1 and slot-2 message keys.
			ContentResolver cr = context.getContentResolver();
			String strUri = Settings.System.getString(cr, "oppo_sms_notification_sound");
			String strUri2 = Settings.System.getString(cr, "notification_sim2");
			if (TextUtils.isEmpty(strUri) || TextUtils.isEmpty(strUri2)) {
				return false;
			} else {
				//尝试重设，确认可写
				return Settings.System.putString(cr, "oppo_sms_notification_sound", strUri) &&
						Settings.System.putString(cr, "notification_sim2", strUri2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean setAlarmRingUri(Context context, Uri uri) {
		// The parent setter runs first and its result is kept. For example, parent false and extra
		// key write true still returns true, and a throw from the extra write only counts as
		// false.
		boolean success = super.setAlarmRingUri(context, uri);
		boolean setOppoAlarmSuccess = false;
		try {
			setOppoAlarmSuccess = Settings.System.putString(context.getContentResolver(), "oppo_default_alarm", uri.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success || setOppoAlarmSuccess;
	}

	@Override
	public RingInfo fetchRingtoneInfo(int simSlot, Context context) {
		// Slot 2 returns null on an empty value without asking the parent. Other slots fall back
		// to the parent when the key is empty or yields no RingInfo.
		if (simSlot == 2) {
			String strUri = Settings.System.getString(context.getContentResolver(), "ringtone_sim2");
			if (TextUtils.isEmpty(strUri)) {
				return null;
			} else {
				return getRingInfoFromUri(context, Uri.parse(strUri), 1);
			}
		} else {
			String strUri = Settings.System.getString(context.getContentResolver(), Settings.System.RINGTONE);
			if (!TextUtils.isEmpty(strUri)) {
				RingInfo info = getRingInfoFromUri(context, Uri.parse(strUri), 1);
				if (info != null) {
					return info;
				}
			}
		}
		return super.fetchRingtoneInfo(simSlot, context);
	}

	@Override
	public RingInfo fetchMessageRingInfo(int simSlot, Context context) {
		// The same split as fetchRingtoneInfo, over the two message keys.
		if (simSlot == 2) {
			String strUri = Settings.System.getString(context.getContentResolver(), "notification_sim2");
			if (TextUtils.isEmpty(strUri)) {
				return null;
			} else {
				return getRingInfoFromUri(context, Uri.parse(strUri), 2);
			}
		} else {
			String strUri = Settings.System.getString(context.getContentResolver(), "oppo_sms_notification_sound");
			if (!TextUtils.isEmpty(strUri)) {
				RingInfo info = getRingInfoFromUri(context, Uri.parse(strUri), 2);
				if (info != null) {
					return info;
				}
			}
		}
		return super.fetchMessageRingInfo(simSlot, context);
	}

	@Override
	public RingInfo fetchAlarmRingInfo(Context context) {
		// The extra alarm key wins when it resolves to a RingInfo; otherwise the parent's alarm
		// lookup is used.
		String strUri = Settings.System.getString(context.getContentResolver(), "oppo_default_alarm");
		if (!TextUtils.isEmpty(strUri)) {
			RingInfo info = getRingInfoFromUri(context, Uri.parse(strUri), 2);
			if (info != null) {
				return info;
			}
		}
		return super.fetchAlarmRingInfo(context);
	}
}
