/*
 * Stores per-slot call sounds and one shared message sound in Settings.System keys and reads them
 * back as RingInfo, falling back to the parent class when a value is missing or unresolved. The
 * message setter overrides the slot-aware entry point and writes the same key whatever slot is
 * passed. Dual ringtone support requires both slot keys to be non-empty and to accept their own
 * values written back.
 */
package com.soldaren.core.ringtone;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Meizu 手机处理器
 */

class MeizuRingtoneHandler extends DuoSimRingtoneOnlyHandler {
	@Override
	public boolean setMessageRingUri(int simSlot, Context context, Uri uri, String strFilePath, String title) {
		try {
			// simSlot is ignored. The parent path runs only when this write throws, not when it
			// returns false.
			return Settings.System.putString(context.getContentResolver(), "mms_sound", uri.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.setMessageRingUri(simSlot, context, uri, strFilePath, title);
	}

	@Override
	public boolean setSim1RingtoneUri(Context context, Uri uri, String path, String title) throws RuntimeException {
		return Settings.System.putString(context.getContentResolver(), "ringtone_sound_phone_1", uri.toString());
	}

	@Override
	public boolean setSim2RingtoneUri(Context context, Uri uri, String path, String title) throws RuntimeException {
		return Settings.System.putString(context.getContentResolver(), "ringtone_sound_phone_2", uri.toString());
	}

	@Override
	public boolean duoRingtoneEnable(Context context) {
		try {
			ContentResolver cr = context.getContentResolver();
			String strUri = Settings.System.getString(cr, "ringtone_sound_phone_1");
			String strUri2 = Settings.System.getString(cr, "ringtone_sound_phone_2");
			// Both keys must already hold values; the && below stops before rewriting slot 2 once
			// the slot 1 write fails.
			if (TextUtils.isEmpty(strUri) || TextUtils.isEmpty(strUri2)) {
				return false;
			} else {
				//尝试重设，确认可写
				return Settings.System.putString(cr, "ringtone_sound_phone_1", strUri) &&
						Settings.System.putString(cr, "ringtone_sound_phone_2", strUri2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public RingInfo fetchRingtoneInfo(int simSlot, Context context) {
		// Slot 2 returns null on an empty value and returns the lookup result even when it is
		// null. Other slots use the slot-1 key and fall back to the parent when it is empty or
		// does not resolve.
		if (simSlot == 2) {
			String strUri = Settings.System.getString(context.getContentResolver(), "ringtone_sound_phone_2");
			if (TextUtils.isEmpty(strUri)) {
				return null;
			} else {
				return getRingInfoFromUri(context, Uri.parse(strUri), 1);
			}
		} else {
			String strUri = Settings.System.getString(context.getContentResolver(), "ringtone_sound_phone_1");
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
		// One shared key serves every slot.
		String strUri = Settings.System.getString(context.getContentResolver(), "mms_sound");
		if (!TextUtils.isEmpty(strUri)) {
			RingInfo info = getRingInfoFromUri(context, Uri.parse(strUri), 2);
			if (info != null) {
				return info;
			}
		}
		return super.fetchMessageRingInfo(simSlot, context);
	}
}
