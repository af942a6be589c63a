/*
 * Reads the current call, message and alarm sounds as RingInfo; call and message reads take a SIM
 * slot.
 */
package com.soldaren.core.ringtone;

import android.content.Context;

interface IRingtoneFetcher {
	RingInfo fetchRingtoneInfo(int simSlot, Context context);
	RingInfo fetchMessageRingInfo(int simSlot, Context context);
	RingInfo fetchAlarmRingInfo(Context context);
}
