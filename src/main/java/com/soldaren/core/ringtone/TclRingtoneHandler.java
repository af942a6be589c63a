/*
 * Maps dual-SIM ringtone storage onto two system settings keys, "ringtone" for the first SIM and
 * "ringtone2" for the second, and writes and reads the URI strings directly. The setters store the
 * URI text. The enable check confirms that both keys hold values that can be written back. The
 * lookup parses a stored key back into ring details and uses the inherited lookup only for the
 * first SIM.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

public class TclRingtoneHandler extends DuoSimRingtoneOnlyHandler {
    @Override
    public boolean setSim1RingtoneUri(final Context context, final Uri aUri, final String aKey, final String aName) throws RuntimeException {
        return Settings.System.putString(context.getContentResolver(), "ringtone", aUri.toString());
    }

    @Override
    public boolean setSim2RingtoneUri(final Context context, final Uri aUri, final String aKey, final String aName) throws RuntimeException {
        return Settings.System.putString(context.getContentResolver(), "ringtone2", aUri.toString());
    }

    @Override
    public boolean duoRingtoneEnable(final Context context) {
        boolean result = true;

        try {
            final String sim1Ring = Settings.System.getString(context.getContentResolver(), "ringtone");
            final String sim2Ring = Settings.System.getString(context.getContentResolver(), "ringtone2");

            if (TextUtils.isEmpty(sim1Ring) || TextUtils.isEmpty(sim2Ring)) {
                result = false;
            } else {
                // Each value is written back unchanged, so true means both keys were set and the
                // provider accepted both writes. The second write is skipped once the first fails.
                result = Settings.System.putString(context.getContentResolver(), "ringtone", sim1Ring) && Settings.System.putString(context.getContentResolver(), "ringtone2", sim2Ring);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    @Override
    public RingInfo fetchRingtoneInfo(int aSimId, Context aContext) {
        // Only an id of exactly 2 reads the second key; any other id, such as 0 or 1, is treated
        // as the first SIM.
        if (aSimId == 2) {
            String ring = Settings.System.getString(aContext.getContentResolver(), "ringtone2");
            if (!TextUtils.isEmpty(ring)) {
                return getRingInfoFromUri(aContext, Uri.parse(ring), RingtoneManager.TYPE_RINGTONE);
            }
            // The second SIM has no fallback, so an empty key yields null rather than the
            // inherited lookup.
            return null;
        } else {
            String ring = Settings.System.getString(aContext.getContentResolver(), "ringtone");
            if (!TextUtils.isEmpty(ring)) {
                RingInfo info = getRingInfoFromUri(aContext, Uri.parse(ring), RingtoneManager.TYPE_RINGTONE);
                if (info != null) {
                    return info;
                }
            }
            // Reached when the first key is empty or its URI resolves to no ring info.
            return super.fetchRingtoneInfo(aSimId, aContext);
        }
    }
}
