/*
 * Static entry point that builds RingtoneClient instances and answers current-ring and dual-SIM
 * queries. The generic with() leaves the client without a task, so ringType() must be called
 * before start(). Each other with* variant presets a ring type and its own task, so a later
 * ringType() call on such a client throws IllegalStateException. Queries are forwarded to the
 * RingtoneManagerWrapper singleton, whose handler is picked once per process.
 */
package com.soldaren.core.ringtone;

import android.content.Context;

public final class RingtoneHelper {

    private RingtoneHelper() {
    }

    /**
     * No task yet: ringType() installs a CommonRingtoneTask, and start() throws until that
     * happens.
     */
    public static RingtoneClient with(Context context) {
        return new RingtoneClient(context);
    }

    public static RingtoneClient withRingtone(Context context) {
        return new RingtoneClient(context, new PhoneRingTask(), RingtoneClient.TYPE_RINGTONE);
    }

    public static RingtoneClient withMessage(Context context) {
        return new RingtoneClient(context, new MessageRingTask(), RingtoneClient.TYPE_MESSAGE);
    }

    public static RingtoneClient withAlarm(Context context) {
        return new RingtoneClient(context, new AlarmRingTask(), RingtoneClient.TYPE_ALARM);
    }

    public static RingtoneClient withAll(Context context) {
        return new RingtoneClient(context, new AllRingTask(), RingtoneClient.TYPE_ALL);
    }

    public static RingtoneClient withContacts(Context context) {
        return new RingtoneClient(context, new ContactsRingTask(), RingtoneClient.TYPE_CONTACTS);
    }

    /**
     * Returns false when the selected handler does not implement IDuoRingtoneSetter.
     */
    public static boolean duoSimRingtoneEnable(Context ctx){
        return RingtoneManagerWrapper.getInstance().canSetDuoSimRingtone(ctx);
    }

    public static boolean duoSimMessageRingEnable(Context ctx){
        return RingtoneManagerWrapper.getInstance().canSetDuoSimMessageRing(ctx);
    }

    public static RingInfo fetchRingtoneInfo(int simId, Context ctx){
        return RingtoneManagerWrapper.getInstance().fetchRingtoneInfo(simId, ctx);
    }

    public static RingInfo fetchMessageRingInfo(int simId, Context ctx){
        return RingtoneManagerWrapper.getInstance().fetchMessageRingInfo(simId, ctx);
    }

    public static RingInfo fetchAlarmRingInfo(Context ctx) {
        return RingtoneManagerWrapper.getInstance().fetchAlarmRingInfo(ctx);
    }

}
