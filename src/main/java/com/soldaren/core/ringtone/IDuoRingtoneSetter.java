/*
 * Contract for writing separate call ringtones for SIM slots 1 and 2, and for reporting whether
 * that is supported; the setters may throw.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;

interface IDuoRingtoneSetter {
	boolean setSim1RingtoneUri(Context context, Uri uri, String strFilePath, String title) throws Exception;

	boolean setSim2RingtoneUri(Context context, Uri uri, String strFilePath, String title) throws Exception;

	boolean duoRingtoneEnable(Context context);
}
