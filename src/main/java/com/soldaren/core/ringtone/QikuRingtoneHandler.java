/*
 * Sets per-SIM call ringtones by calling RingtoneManager.setActualRingtoneUriBySubId through
 * reflection, passing 0 for slot 1 and 1 for slot 2. The setters return true unless that call
 * throws, and any reflection exception reaches the caller.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class QikuRingtoneHandler extends DuoSimRingtoneOnlyHandler{
	@Override
	public boolean setSim1RingtoneUri(Context context, Uri uri, String path, String title) throws Exception {
		setQikuRingtone(context,0, uri);
		return true;
	}

	@Override
	public boolean setSim2RingtoneUri(Context context, Uri uri, String path, String title) throws Exception {
		setQikuRingtone(context,1, uri);
		return true;
	}

	@Override
	public boolean duoRingtoneEnable(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The SDK check comes first, so getPhoneCount, added in API 23, is never called on older
		// versions. More than one phone slot means dual support.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && telephonyManager.getPhoneCount() > 1;
	}

	private void setQikuRingtone(Context context, int simId, Uri uri) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Class ringtoneManagerClass = RingtoneManager.class;
		Method setRingtoneMethod = ringtoneManagerClass.getMethod("setActualRingtoneUriBySubId", Context.class, int.class, Uri.class);
		// A null receiver makes this a static call.
		setRingtoneMethod.invoke(null,context,simId,uri);
	}
}
