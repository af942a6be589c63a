/*
 * Setter contract returning a boolean per sound. Call and message setters take a SIM slot, file
 * path and title, the alarm setter only a Uri, and one setter a contact id string.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;

interface IRingtoneSetter {
	boolean setRingtoneUri(int simSlot, Context context, Uri uri, String strFilePath, String title);
	boolean setMessageRingUri(int simSlot, Context context, Uri uri, String strFilePath, String title);
	boolean setAlarmRingUri(Context context,Uri uri);
	boolean setAllRingUri(Context context,Uri uri, String strFilePath, String title);
	boolean setRingUriByContactId(Context context,String strId,Uri uri);
}
