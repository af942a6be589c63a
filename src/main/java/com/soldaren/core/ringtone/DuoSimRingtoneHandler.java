/*
 * Abstract dual-SIM handler that adds per-SIM message sounds to the per-SIM ringtone routing it
 * inherits. The SIM-specific message setters declared by IDuoMessageRingSetter are left to
 * subclasses, and this class picks between them by slot.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * 描述： 适配双卡设备铃声设置
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
abstract class DuoSimRingtoneHandler extends DuoSimRingtoneOnlyHandler implements IDuoMessageRingSetter {

    @Override
    public boolean setMessageRingUri(int slot, @NonNull Context context, @NonNull Uri ringUri, @NonNull String path, String title) {
        // Slot 0 means both SIMs. Each SIM setter runs in its own try block, so an exception in
        // one does not skip the other. Unless both return true, the base notification default is
        // written instead and its result is returned.
        if (slot == 0) {
            boolean res1 = false;
            boolean res2 = false;
            try {
                res1 = setSim1MessageRingUri(context, ringUri, path, title);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                res2 = setSim2MessageRingUri(context, ringUri, path, title);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (res1 && res2) {
                return true;
            }
            return super.setMessageRingUri(slot, context, ringUri, path, title);
        } else if (slot == 1) {
            try {
                return setSim1MessageRingUri(context, ringUri, path, title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Every slot other than 0 and 1, such as 2 or -1, goes to SIM 2. An exception in
            // either single-SIM branch falls through to return false.
            try {
                return setSim2MessageRingUri(context, ringUri, path, title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
