/*
 * Contract for writing separate message sounds for SIM slots 1 and 2, and for reporting whether
 * that is supported; the setters may throw.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;

interface IDuoMessageRingSetter {
	boolean setSim1MessageRingUri(Context context, Uri uri, String strFilePath, String title) throws Exception;

	boolean setSim2MessageRingUri(Context context, Uri uri, String strFilePath, String title) throws Exception;

	boolean duoMessageRingEnable(Context context);
}
