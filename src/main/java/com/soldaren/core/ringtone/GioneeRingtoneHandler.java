/*
 * Routes each per-SIM call and message sound write to a vendor audio profile service reached by
 * reflection, with RingtoneManager.setActualDefaultRingtoneUri as the fallback. The constructor
 * resolves the extra ring type constants once. setRingtone then needs the binder, the
 * setRingtoneUri method and the active profile key, each cached in a field after its first
 * success, and invokes the method on a Stub.asInterface proxy built anew each time.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import java.lang.reflect.Method;

class GioneeRingtoneHandler extends DuoSimRingtoneHandler {
	private IBinder audioProfileService;
	private String strActiveProfileKey;
	private Method mMethod;

	/**
	 * These defaults are kept when the constructor's reflection fails. The three lookups share one
	 * try block, so a failure at any one leaves that field and every later one at these values.
	 */
	private int TYPE_RINGTONE2 = 1;
	private int TYPE_MMS = 2;
	private int TYPE_MMS2 = 2;

	GioneeRingtoneHandler(){
		try {
			Class ringtoneManagerClass = Class.forName("android.media.RingtoneManager");
			TYPE_RINGTONE2 = (int) ringtoneManagerClass.getField("TYPE_RINGTONE2").get(null);
			TYPE_MMS = (int) ringtoneManagerClass.getField("TYPE_MMS").get(null);
			TYPE_MMS2 = (int) ringtoneManagerClass.getField("TYPE_MMS2").get(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean setSim1MessageRingUri(Context context, Uri uri, String path, String title) throws Exception {
		setRingtone(context,uri,TYPE_MMS);
		// Always true once setRingtone returns; a failure reaches the caller only as a thrown
		// exception.
		return true;
	}

	@Override
	public boolean setSim2MessageRingUri(Context context, Uri uri, String path, String title) throws Exception {
		setRingtone(context,uri,TYPE_MMS2);
		return true;
	}

	@Override
	public boolean setSim1RingtoneUri(Context context, Uri uri, String path, String title) throws Exception {
		setRingtone(context,uri,RingtoneManager.TYPE_RINGTONE);
		return true;
	}

	@Override
	public boolean setSim2RingtoneUri(Context context, Uri uri, String path, String title) throws Exception {
		setRingtone(context,uri,TYPE_RINGTONE2);
		return true;
	}

	@Override
	public boolean duoMessageRingEnable(Context context) {
		return isDualSim();
	}

	@Override
	public boolean duoRingtoneEnable(Context context) {
		return isDualSim();
	}

	/**
	 * Exceptions from the reflective invoke propagate to the caller. When the binder exists but
	 * the method or active profile key is unavailable, RingtoneManager is used instead.
	 */
	private void setRingtone(Context context, Uri uri, int type) throws Exception {
		if (getAudioProfileService() != null) {
			// This call must come before the key check below, because getSetRingtoneMethod is what
			// fills strActiveProfileKey.
			Method method = getSetRingtoneMethod();
			if (method != null && !TextUtils.isEmpty(strActiveProfileKey)) {
				Object[] argsObj = {strActiveProfileKey, type, uri};
				method.invoke(getService(), argsObj);
			} else {
				RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
			}
		} else {
			RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
		}
	}

	private IBinder getAudioProfileService() {
		// A null result is not cached, so a failed lookup is retried on the next call; once
		// non-null, the binder is reused.
		if (audioProfileService == null){
			try {
				Class clsServiceManager = Class.forName("android.os.ServiceManager");
				Method method_getService = clsServiceManager.getMethod("getService", String.class);
				// Any reflection failure here, including this instantiation, leaves the field
				// null, so setRingtone falls back to RingtoneManager.
				Object object= clsServiceManager.newInstance();
				audioProfileService = (IBinder) method_getService.invoke(object, "audioprofile_service");
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return audioProfileService;
	}

	private Method getSetRingtoneMethod() {
		if (mMethod == null) {
			try {
				Class cls = Class.forName("com.gionee.common.audioprofile.IAudioProfileService");
				Method method = cls.getMethod("getActiveProfileKey");
				// The key is read only together with the first successful method lookup and is not
				// refreshed while mMethod stays cached. A null service makes this invoke throw,
				// which leaves mMethod null so the lookup is retried.
				strActiveProfileKey = (String) method.invoke(getService());
				mMethod = cls.getMethod("setRingtoneUri", String.class, int.class, Uri.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mMethod;
	}

	/**
	 * Returns null when no nested class named IAudioProfileService$Stub exists or when any step
	 * throws. Nothing is cached, so each call builds a new proxy.
	 */
	private Object getService() {
		Object service = null;
		try {
			Class clsServiceManager = Class.forName("com.gionee.common.audioprofile.IAudioProfileService");
			IBinder binder = getAudioProfileService();
			Class[] classes = clsServiceManager.getDeclaredClasses();
			for (Class clazz : classes) {
				if (clazz.getName().equals("com.gionee.common.audioprofile.IAudioProfileService$Stub")){
					Method method_asInterface = clazz.getMethod("asInterface", IBinder.class);
					service = method_asInterface.invoke(clazz, binder);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return service;
	}

	private boolean isDualSim(){
		try{
			String isDualSim = OsUtil.getSystemProperties("ro.gn.gemini.support", "no");
			if (TextUtils.isEmpty(isDualSim)) {
				return false;
			}
			// An unset property reads as no. For example YES gives true, while an empty value
			// gives false.
			return isDualSim.equalsIgnoreCase("yes");
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}
}
