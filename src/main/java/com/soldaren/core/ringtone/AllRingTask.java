/*
 * Ringtone task that applies the request's URI, path and title to every default sound through the
 * wrapper's setAllRingUri, recording success type 7 only when that call reports true.
 */
package com.soldaren.core.ringtone;

import android.support.annotation.NonNull;

/**
 * 描述： 设置全部铃声
 */
class AllRingTask extends RingtoneTask {

    @Override
    protected boolean setRingtone(@NonNull RingtoneRequest request, @NonNull RingtoneResult result) {
        boolean res = RingtoneManagerWrapper.getInstance().setAllRingUri(request.getContext(),
                request.getUri(), request.getPath(), request.getTitle());
        if (res) {
            result.setSuccessType(7);
        }
        return res;
    }
}
