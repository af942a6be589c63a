/*
 * Applies one ringtone request to each ring kind its mask selects, in the fixed order contacts,
 * phone, message, alarm, and records which attempts succeeded. Each step runs only when its bit is
 * set, and a failed step does not stop the later ones. The result object is handed to the contacts
 * task as well and receives the combined mask last.
 */
package com.soldaren.core.ringtone;

import android.support.annotation.NonNull;

/**
 * The task of RingtoneClient.ringType(mask): sets each ring the mask names (TYPE_RINGTONE,
 * TYPE_MESSAGE, TYPE_ALARM, TYPE_CONTACTS) one after another. The success type is the mask of
 * those that were set; the task succeeds when at least one was.
 */
class CommonRingtoneTask extends RingtoneTask {

    @Override
    protected boolean setRingtone(@NonNull RingtoneRequest request, @NonNull RingtoneResult result) {
        int type = request.getRingType();
        RingtoneManagerWrapper wrapper = RingtoneManagerWrapper.getInstance();
        int successType = 0;
        if ((type & RingtoneClient.TYPE_CONTACTS) != 0
                && new ContactsRingTask().setRingtone(request, result)) {
            successType |= RingtoneClient.TYPE_CONTACTS;
        }
        if ((type & RingtoneClient.TYPE_RINGTONE) != 0
                && wrapper.setRingtoneUri(request.getSimId(), request.getContext(),
                        request.getUri(), request.getPath(), request.getTitle())) {
            successType |= RingtoneClient.TYPE_RINGTONE;
        }
        if ((type & RingtoneClient.TYPE_MESSAGE) != 0
                && wrapper.setMessageRingUri(request.getSimId(), request.getContext(),
                        request.getUri(), request.getPath(), request.getTitle())) {
            successType |= RingtoneClient.TYPE_MESSAGE;
        }
        if ((type & RingtoneClient.TYPE_ALARM) != 0
                && wrapper.setAlarmRingUri(request.getContext(), request.getUri())) {
            successType |= RingtoneClient.TYPE_ALARM;
        }
        // Example: mask 7 where only the message ring fails gives 1 | 4 = 5 and the task succeeds;
        // a mask with no known bit gives 0 and failure.
        result.setSuccessType(successType);
        return successType != 0;
    }
}
