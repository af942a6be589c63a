/*
 * Maps dual-SIM ringtone and SMS sound storage onto per-slot system settings keys ending in slot_1
 * and slot_2, and also mirrors any ringtone into the plain "ringtone" key. Setters write URI
 * strings, and the enable checks confirm that both slot keys are set and writable. The fetch
 * methods read a slot key back into ring details. Only the first slot falls back to the inherited
 * lookup when its key is empty or unresolved; slot 2 returns null.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

class XiaomiRingtoneHandler extends DuoSimRingtoneHandler {
    @Override
    public boolean setRingtoneUri(int aSimId, Context aContext, Uri aUri, String aKey, String aName) {
        // The inherited setter runs first, and its result is what gets returned. The plain
        // "ringtone" key is then written for any SIM id, and a failure of that write is only
        // printed and does not change the result.
        boolean ret = super.setRingtoneUri(aSimId, aContext, aUri, aKey, aName);
        try {
            Settings.System.putString(aContext.getContentResolver(), "ringtone", aUri.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean setSim1MessageRingUri(final Context context, final Uri aUri, final String aKey, final String aName) throws RuntimeException {
        // A null URI throws before anything is written, and the provider's answer for the write is
        // returned as is.
        return Settings.System.putString(context.getContentResolver(), "sms_received_sound_slot_1", aUri.toString());
    }

    @Override
    public boolean setSim2MessageRingUri(final Context context, final Uri aUri, final String aKey, final String aName) throws RuntimeException {
        return Settings.System.putString(context.getContentResolver(), "sms_received_sound_slot_2", aUri.toString());
    }

    @Override
    public boolean duoMessageRingEnable(final Context context) {
        boolean result = true;

        try {
            final String sim1Ring = Settings.System.getString(context.getContentResolver(), "sms_received_sound_slot_1");
            final String sim2Ring = Settings.System.getString(context.getContentResolver(), "sms_received_sound_slot_2");

            if (TextUtils.isEmpty(sim1Ring) || TextUtils.isEmpty(sim2Ring)) {
                result = false;
            } else {
                // Writes each slot value back unchanged, so the result is true only if both are
                // set and both writes are accepted. The second write is skipped once the first
                // fails.
                result = Settings.System.putString(context.getContentResolver(), "sms_received_sound_slot_1", sim1Ring) && Settings.System.putString(context.getContentResolver(), "sms_received_sound_slot_2", sim2Ring);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    @Override
    public boolean setSim1RingtoneUri(final Context context, final Uri aUri, final String aKey, final String aName) throws RuntimeException {
        return Settings.System.putString(context.getContentResolver(), "ringtone_sound_slot_1", aUri.toString());
    }

    @Override
    public boolean setSim2RingtoneUri(final Context context, final Uri aUri, final String aKey, final String aName) throws RuntimeException {
        return Settings.System.putString(context.getContentResolver(), "ringtone_sound_slot_2", aUri.toString());
    }

    @Override
    public boolean duoRingtoneEnable(final Context context) {
        boolean result = true;

        try {
            final String sim1Ring = Settings.System.getString(context.getContentResolver(), "ringtone_sound_slot_1");
            final String sim2Ring = Settings.System.getString(context.getContentResolver(), "ringtone_sound_slot_2");

            if (TextUtils.isEmpty(sim1Ring) || TextUtils.isEmpty(sim2Ring)) {
                result = false;
            } else {
                // Applies the same pair check to the ringtone slot keys.
                result = Settings.System.putString(context.getContentResolver(), "ringtone_sound_slot_1", sim1Ring) && Settings.System.putString(context.getContentResolver(), "ringtone_sound_slot_2", sim2Ring);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    @Override
    public RingInfo fetchRingtoneInfo(int aSimId, Context aContext) {
        // Exactly 2 selects slot 2; every other id, for example 0 or 1, reads slot 1.
        if (aSimId == 2) {
            String ring = Settings.System.getString(aContext.getContentResolver(), "ringtone_sound_slot_2");
            if (!TextUtils.isEmpty(ring)) {
                return getRingInfoFromUri(aContext, Uri.parse(ring), RingtoneManager.TYPE_RINGTONE);
            }
            // Slot 2 has no fallback and yields null when its key is empty.
            return null;
        } else {
            String ring = Settings.System.getString(aContext.getContentResolver(), "ringtone_sound_slot_1");
            if (!TextUtils.isEmpty(ring)) {
                RingInfo info = getRingInfoFromUri(aContext, Uri.parse(ring), RingtoneManager.TYPE_RINGTONE);
                if (info != null) {
                    return info;
                }
            }
            // Reached when slot 1 is empty or its URI yields no ring info.
            return super.fetchRingtoneInfo(aSimId, aContext);
        }
    }

    @Override
    public RingInfo fetchMessageRingInfo(int aSimId, Context aContext) {
        // Message sounds follow the same slot choice and fallback as ringtones, but are looked up
        // with TYPE_NOTIFICATION.
        if (aSimId == 2) {
            String ring = Settings.System.getString(aContext.getContentResolver(), "sms_received_sound_slot_2");
            if (!TextUtils.isEmpty(ring)) {
                return getRingInfoFromUri(aContext, Uri.parse(ring), RingtoneManager.TYPE_NOTIFICATION);
            }
            return null;
        } else {
            String ring = Settings.System.getString(aContext.getContentResolver(), "sms_received_sound_slot_1");
            if (!TextUtils.isEmpty(ring)) {
                RingInfo info = getRingInfoFromUri(aContext, Uri.parse(ring), RingtoneManager.TYPE_NOTIFICATION);
                if (info != null) {
                    return info;
                }
            }
            // Only ids other than 2 reach the inherited message lookup.
            return super.fetchMessageRingInfo(aSimId, aContext);
        }
    }
}
