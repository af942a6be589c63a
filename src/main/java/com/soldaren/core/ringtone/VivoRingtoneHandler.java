/*
 * Maps dual-SIM ringtone and message sound storage onto paired system settings keys,
 * "ringtone"/"ringtone_sim2" and "message_sound"/"message_sound_sim2", and adds a second key for
 * the alarm sound. Setters write the URI string, and the enable checks confirm that both keys of a
 * pair hold values that can be written back. The fetch methods parse the stored string back into
 * ring details. For the first SIM and the alarm, an empty key or an unresolved URI falls back to
 * the inherited lookup, while the second SIM returns null instead.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

class VivoRingtoneHandler extends DuoSimRingtoneHandler {
    @Override
    public boolean setSim1RingtoneUri(final Context context, final Uri aUri, final String aKey, final String aName) throws RuntimeException {
        return Settings.System.putString(context.getContentResolver(), "ringtone", aUri.toString());
    }

    @Override
    public boolean setSim2RingtoneUri(final Context context, final Uri aUri, final String aKey, final String aName) throws RuntimeException {
        return Settings.System.putString(context.getContentResolver(), "ringtone_sim2", aUri.toString());
    }

    @Override
    public boolean duoRingtoneEnable(final Context context) {
        boolean result = true;

        try {
            final String sim1Ring = Settings.System.getString(context.getContentResolver(), "ringtone");
            final String sim2Ring = Settings.System.getString(context.getContentResolver(), "ringtone_sim2");

            if (TextUtils.isEmpty(sim1Ring) || TextUtils.isEmpty(sim2Ring)) {
                result = false;
            } else {
                // Rewrites both values unchanged, so the result is true only when both keys are
                // set and both writes are accepted. The second write is skipped once the first
                // fails.
                result = Settings.System.putString(context.getContentResolver(), "ringtone", sim1Ring) && Settings.System.putString(context.getContentResolver(), "ringtone_sim2", sim2Ring);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    @Override
    public boolean setSim1MessageRingUri(final Context context, final Uri aUri, final String aKey, final String aName) throws RuntimeException {
        return Settings.System.putString(context.getContentResolver(), "message_sound", aUri.toString());
    }

    @Override
    public boolean setSim2MessageRingUri(final Context context, final Uri aUri, final String aKey, final String aName) throws RuntimeException {
        return Settings.System.putString(context.getContentResolver(), "message_sound_sim2", aUri.toString());
    }

    @Override
    public boolean duoMessageRingEnable(final Context context) {
        boolean result = true;

        try {
            final String sim1Ring = Settings.System.getString(context.getContentResolver(), "message_sound");
            final String sim2Ring = Settings.System.getString(context.getContentResolver(), "message_sound_sim2");

            if (TextUtils.isEmpty(sim1Ring) || TextUtils.isEmpty(sim2Ring)) {
                result = false;
            } else {
                // Applies the same pair check as for ringtones to the message sound keys.
                result = Settings.System.putString(context.getContentResolver(), "message_sound", sim1Ring) && Settings.System.putString(context.getContentResolver(), "message_sound_sim2", sim2Ring);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    @Override
    public boolean setAlarmRingUri(Context context, Uri uri) {
        // The inherited alarm setter always runs first, and then the extra alarm key is written.
        // The result is true if either write succeeded, so one failing store alone does not report
        // failure.
        boolean result1 = super.setAlarmRingUri(context, uri);
        boolean result2 = true;
        try {
            // A null uri throws here, is caught, and counts as a failed second write.
            result2 = Settings.System.putString(context.getContentResolver(), "bbk_alarm_alert", uri.toString());
        } catch (Exception e) {
            e.printStackTrace();
            result2 = false;
        }
        return result1 || result2;
    }

    @Override
    public RingInfo fetchRingtoneInfo(int aSimId, Context aContext) {
        // An id of exactly 2 selects the second SIM key; any other value reads the first SIM key.
        if (aSimId == 2) {
            String ring = Settings.System.getString(aContext.getContentResolver(), "ringtone_sim2");
            if (!TextUtils.isEmpty(ring)) {
                return getRingInfoFromUri(aContext, Uri.parse(ring), RingtoneManager.TYPE_RINGTONE);
            }
            // The second SIM has no fallback, so an empty key returns null.
            return null;
        } else {
            String ring = Settings.System.getString(aContext.getContentResolver(), "ringtone");
            if (!TextUtils.isEmpty(ring)) {
                RingInfo info = getRingInfoFromUri(aContext, Uri.parse(ring), RingtoneManager.TYPE_RINGTONE);
                if (info != null) {
                    return info;
                }
            }
            // Reached when the first SIM key is empty or getRingInfoFromUri gives null.
            return super.fetchRingtoneInfo(aSimId, aContext);
        }
    }

    @Override
    public RingInfo fetchMessageRingInfo(int aSimId, Context aContext) {
        if (aSimId == 2) {
            String ring = Settings.System.getString(aContext.getContentResolver(), "message_sound_sim2");
            if (!TextUtils.isEmpty(ring)) {
                return getRingInfoFromUri(aContext, Uri.parse(ring), RingtoneManager.TYPE_NOTIFICATION);
            }
            return null;
        } else {
            String ring = Settings.System.getString(aContext.getContentResolver(), "message_sound");
            if (!TextUtils.isEmpty(ring)) {
                RingInfo info = getRingInfoFromUri(aContext, Uri.parse(ring), RingtoneManager.TYPE_NOTIFICATION);
                if (info != null) {
                    return info;
                }
            }
            // Follows the same order as for ringtones: the stored key first and the inherited
            // lookup last, and only for ids other than 2.
            return super.fetchMessageRingInfo(aSimId, aContext);
        }
    }

    @Override
    public RingInfo fetchAlarmRingInfo(Context aContext) {
        // The extra key written by setAlarmRingUri is read first. If it is empty or resolves to
        // nothing, the inherited alarm lookup decides.
        String ring = Settings.System.getString(aContext.getContentResolver(), "bbk_alarm_alert");
        if (!TextUtils.isEmpty(ring)) {
            RingInfo info = getRingInfoFromUri(aContext, Uri.parse(ring), RingtoneManager.TYPE_NOTIFICATION);
            if (info != null) {
                return info;
            }
        }
        return super.fetchAlarmRingInfo(aContext);
    }
}
