/*
 * Shows a short success or failure toast when a ringtone task finishes.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.widget.Toast;

import com.zenbedor.konking.R;

import java.lang.ref.WeakReference;

final class SimpleCallback implements Callback {
    /**
     * Holds the context weakly so a pending task does not keep it alive; once it is collected,
     * both callbacks do nothing.
     */
    private WeakReference<Context> contextRef;

    SimpleCallback(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void onComplete(int ringType, int successType) {
        Context context = contextRef.get();
        if (context != null)
            Toast.makeText(context, R.string.core_ringtone_set_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError() {
        Context context = contextRef.get();
        if (context != null)
            Toast.makeText(context, R.string.core_ringtone_set_fail, Toast.LENGTH_SHORT).show();
    }
}
