/*
 * Ringtone task that sets the device default alarm sound through the shared RingtoneManagerWrapper
 * and, on success, marks the result with success type 4.
 */
package com.soldaren.core.ringtone;

import android.support.annotation.NonNull;

/**
 * 描述： 设置闹钟
 */
class AlarmRingTask extends RingtoneTask {

    @Override
    protected boolean setRingtone(@NonNull RingtoneRequest request, @NonNull RingtoneResult result) {
        boolean res = RingtoneManagerWrapper.getInstance().setAlarmRingUri(request.getContext(), request.getUri());
        if (res) {
            result.setSuccessType(4);
        }
        return res;
    }
}
