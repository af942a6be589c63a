/*
 * Ringtone task that applies the request URI as the custom ringtone of each requested contact
 * through the wrapper, recording the original ids and the ids that succeeded.
 */
package com.soldaren.core.ringtone;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述： 设置联系人铃声
 */
@SuppressWarnings("WeakerAccess")
class ContactsRingTask extends RingtoneTask {

    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    protected boolean setRingtone(@NonNull RingtoneRequest request, @NonNull RingtoneResult result) {
        String[] contactIds = request.getContactIds();
        // A null or empty id array marks the result failed and stops before any provider call.
        if (contactIds == null || contactIds.length <= 0) {
            result.setSuccess(false);
            return false;
        }
        result.setOrgContacts(contactIds);
        List<String> successIds = new ArrayList<>();
        RingtoneManagerWrapper wrapper = RingtoneManagerWrapper.getInstance();
        for (String id : contactIds) {
            if (wrapper.setRingUriByContactId(request.getContext(), id, request.getUri())) {
                successIds.add(id);
            }
        }
        result.setSuccessContacts(successIds);
        // Partial success counts: one updated contact is enough to return true and set success
        // type 8.
        boolean res = !successIds.isEmpty();
        if (res) {
            result.setSuccessType(8);
        }
        return res;
    }
}
