/*
 * Subclass of ProgressDialog with no changes, so it behaves exactly like the platform dialog.
 */
package com.zenbedor.base.uilib;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog. Callers use the ProgressDialog API on it.
 */
public class BaseProgressDialog extends ProgressDialog {

	public BaseProgressDialog(Context context) {
		super(context);
	}
}
