/*
 * Abstract dual-SIM handler that routes ringtone writes to per-SIM setters by slot. When a
 * both-SIM write is incomplete, it falls back to the single system ringtone default. The per-SIM
 * setters declared by IDuoRingtoneSetter are left to subclasses.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * 描述： 用于双卡铃声设置处理
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
abstract class DuoSimRingtoneOnlyHandler extends BaseRingtoneHandler implements IDuoRingtoneSetter {

    @Override
    public boolean setRingtoneUri(int slot, @NonNull Context context, @NonNull Uri ringUri, @NonNull String path, String title) {
        // Slot 0 tries SIM 1 and SIM 2 in separate try blocks, so a throw from one still lets the
        // other run. If either returns false or throws, the base handler writes the system
        // ringtone default and its outcome is returned.
        if (slot == 0) {
            boolean res1 = false;
            boolean res2 = false;
            try {
                res1 = setSim1RingtoneUri(context, ringUri, path, title);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                res2 = setSim2RingtoneUri(context, ringUri, path, title);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (res1 && res2) {
                return true;
            }
            return super.setRingtoneUri(slot, context, ringUri, path, title);
        } else if (slot == 1) {
            try {
                return setSim1RingtoneUri(context, ringUri, path, title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Slots other than 0 and 1 go to SIM 2. An exception in either single-SIM branch ends
            // at return false.
            try {
                return setSim2RingtoneUri(context, ringUri, path, title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean setAllRingUri(@NonNull Context context, @NonNull Uri ringUri, @NonNull String path, String title) {
        // Slot 0 targets both SIMs for ringtone and message, and the message call reaches any
        // subclass override. The && chain stops at the first false, leaving the later sounds
        // unchanged.
        boolean res = setRingtoneUri(0, context, ringUri, path, title);
        res = res && setMessageRingUri(0, context, ringUri, path, title);
        res = res && setAlarmRingUri(context, ringUri);
        return res;
    }
}
