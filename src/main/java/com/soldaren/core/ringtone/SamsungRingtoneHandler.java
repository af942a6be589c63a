/*
 * Applies and reads ringtone and message sounds for two SIMs through Settings.System keys. Each
 * SIM has one key plus a companion _CONSTANT_PATH key that holds the audio path and title as a
 * query string. Each setter writes both keys and succeeds only if both writes do. The duo*Enable
 * methods rewrite the four current values when all are present. The fetch methods resolve a stored
 * Uri through getRingInfoFromUri and, for any sim number other than 2, fall back to the parent
 * handler.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

class SamsungRingtoneHandler extends DuoSimRingtoneHandler {
    @Override
    public boolean setSim1MessageRingUri(Context context, Uri messageRingUri, String audioPath, String filename) throws RuntimeException {
        // messageRingUri must be non-null, since toString on null throws before any write; the
        // companion write is attempted even if the first one fails.
        boolean ret = Settings.System.putString(context.getContentResolver(), "notification_sound", messageRingUri.toString());
        // For audio path P and name N the stored value is ?path=<encoded P>&title=<encoded
        // N>&is_drm=0&is_cached=1, the same shape all four setters use.
        String qs = "?path=" + Util.urlEncode(audioPath) + "&title=" + Util.urlEncode(filename) + "&is_drm=0&is_cached=1";
        boolean ret2 = Settings.System.putString(context.getContentResolver(), "notification_sound_CONSTANT_PATH", qs);
        return ret && ret2;
    }

    @Override
    public boolean setSim2MessageRingUri(Context context, Uri messageRingUri, String audioPath, String filename) throws RuntimeException {
        // Same pair of writes as SIM 1, on the keys that carry the _2 suffix.
        boolean ret = Settings.System.putString(context.getContentResolver(), "notification_sound_2", messageRingUri.toString());
        String qs = "?path=" + Util.urlEncode(audioPath) + "&title=" + Util.urlEncode(filename) + "&is_drm=0&is_cached=1";
        boolean ret2 = Settings.System.putString(context.getContentResolver(), "notification_sound_2_CONSTANT_PATH", qs);
        return ret && ret2;
    }

    @Override
    public boolean duoMessageRingEnable(Context context) {
        try {
            String message1 = Settings.System.getString(context.getContentResolver(), "notification_sound");
            String message2 = Settings.System.getString(context.getContentResolver(), "notification_sound_2");
            String path1 = Settings.System.getString(context.getContentResolver(), "notification_sound_CONSTANT_PATH");
            String path2 = Settings.System.getString(context.getContentResolver(), "notification_sound_2_CONSTANT_PATH");
            // All four values must be non-empty, otherwise nothing is written and false is
            // returned; a read or write exception also gives false.
            if (!TextUtils.isEmpty(message1) && !TextUtils.isEmpty(message2) && !TextUtils.isEmpty(path1) && !TextUtils.isEmpty(path2)) {
                // stop writing at the first failed write
                return Settings.System.putString(context.getContentResolver(), "notification_sound", message1)
                        && Settings.System.putString(context.getContentResolver(), "notification_sound_2", message2)
                        && Settings.System.putString(context.getContentResolver(), "notification_sound_CONSTANT_PATH", path1)
                        && Settings.System.putString(context.getContentResolver(), "notification_sound_2_CONSTANT_PATH", path2);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean setSim1RingtoneUri(Context context, Uri ringtoneUri, String audioPath, String filename) throws RuntimeException {
        // Same two-key write as the message setters, on the ringtone keys; the Uri must be
        // non-null.
        boolean ret = Settings.System.putString(context.getContentResolver(), "ringtone", ringtoneUri.toString());
        String qs = "?path=" + Util.urlEncode(audioPath) + "&title=" + Util.urlEncode(filename) + "&is_drm=0&is_cached=1";
        boolean ret2 = Settings.System.putString(context.getContentResolver(), "ringtone_CONSTANT_PATH", qs);
        return ret && ret2;
    }

    @Override
    public boolean setSim2RingtoneUri(Context context, Uri ringtoneUri, String audioPath, String filename) throws RuntimeException {
        boolean ret = Settings.System.putString(context.getContentResolver(), "ringtone_2", ringtoneUri.toString());
        String qs = "?path=" + Util.urlEncode(audioPath) + "&title=" + Util.urlEncode(filename) + "&is_drm=0&is_cached=1";
        boolean ret2 = Settings.System.putString(context.getContentResolver(), "ringtone_2_CONSTANT_PATH", qs);
        return ret && ret2;
    }

    @Override
    public boolean duoRingtoneEnable(Context context) {
        try {
            String tone1 = Settings.System.getString(context.getContentResolver(), "ringtone");
            String tone2 = Settings.System.getString(context.getContentResolver(), "ringtone_2");
            String path1 = Settings.System.getString(context.getContentResolver(), "ringtone_CONSTANT_PATH");
            String path2 = Settings.System.getString(context.getContentResolver(), "ringtone_2_CONSTANT_PATH");
            // Mirrors duoMessageRingEnable on the ringtone keys: any empty value or exception
            // gives false without writing.
            if (!TextUtils.isEmpty(tone1) && !TextUtils.isEmpty(tone2) && !TextUtils.isEmpty(path1) && !TextUtils.isEmpty(path2)) {
                // stop writing at the first failed write
                return Settings.System.putString(context.getContentResolver(), "ringtone", tone1)
                        && Settings.System.putString(context.getContentResolver(), "ringtone_2", tone2)
                        && Settings.System.putString(context.getContentResolver(), "ringtone_CONSTANT_PATH", path1)
                        && Settings.System.putString(context.getContentResolver(), "ringtone_2_CONSTANT_PATH", path2);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public RingInfo fetchRingtoneInfo(int sim, Context context) {
        // SIM 2 has no fallback: an empty ringtone_2 gives null, and otherwise
        // getRingInfoFromUri's result is returned as is.
        if (sim == 2) {
            String str = Settings.System.getString(context.getContentResolver(), "ringtone_2");
            if (TextUtils.isEmpty(str)) return null;
            return getRingInfoFromUri(context, Uri.parse(str), RingtoneManager.TYPE_RINGTONE);
        }
        String str = Settings.System.getString(context.getContentResolver(), "ringtone");
        // Any other sim value reads the primary key, and an empty value or a null lookup falls
        // through to the parent handler's result.
        if (!TextUtils.isEmpty(str)) {
            RingInfo ringInfo = getRingInfoFromUri(context, Uri.parse(str), RingtoneManager.TYPE_RINGTONE);
            if (ringInfo != null) return ringInfo;
        }
        return super.fetchRingtoneInfo(sim, context);
    }

    @Override
    public RingInfo fetchMessageRingInfo(int sim, Context context) {
        // As for ringtones, SIM 2 returns null on an empty notification_sound_2 and never falls
        // back.
        if (sim == 2) {
            String str = Settings.System.getString(context.getContentResolver(), "notification_sound_2");
            if (TextUtils.isEmpty(str)) return null;
            return getRingInfoFromUri(context, Uri.parse(str), RingtoneManager.TYPE_NOTIFICATION);
        }
        // Other sim values fall back to the parent handler when notification_sound is empty or
        // cannot be resolved.
        String str = Settings.System.getString(context.getContentResolver(), "notification_sound");
        if (!TextUtils.isEmpty(str)) {
            RingInfo ringInfo = getRingInfoFromUri(context, Uri.parse(str), RingtoneManager.TYPE_NOTIFICATION);
            if (ringInfo != null) return ringInfo;
        }
        return super.fetchMessageRingInfo(sim, context);
    }
}
