/*
 * Builds an android.app.AlertDialog from values collected by chained Builder calls. Nothing
 * touches the dialog until create, which applies only the parts that were set: a null title,
 * message, view or button text is skipped, and so is an icon id of 0. show calls create, so each
 * call yields a new dialog.
 */
package com.zenbedor.base.uilib;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's alert dialog: an android.app.AlertDialog built through a Builder with the same
 * chained calls. The Builder keeps what it is given and applies it when the dialog is created.
 */
public class AlertDialog extends android.app.AlertDialog {

	/**
	 * Protected, so dialogs come only from the Builder or from a subclass.
	 */
	protected AlertDialog(Context context) {
		super(context);
	}

	/**
	 * Holds settings only; the same Builder can create several dialogs, each with the values set
	 * so far.
	 */
	public static class Builder {
		private Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private int mIconId = 0;
		private View mView;
		private CharSequence mPositiveText;
		private DialogInterface.OnClickListener mPositiveListener;
		private CharSequence mNegativeText;
		private DialogInterface.OnClickListener mNegativeListener;
		private CharSequence mNeutralText;
		private DialogInterface.OnClickListener mNeutralListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setIcon(int iconId) {
			mIconId = iconId;
			return this;
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		// A null listener still shows the button; a click on it only closes the dialog.
		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mNeutralText = text;
			mNeutralListener = listener;
			return this;
		}

		public AlertDialog create() {
			AlertDialog dialog = new AlertDialog(mContext);
			if (mTitle != null)
				dialog.setTitle(mTitle);
			if (mMessage != null)
				dialog.setMessage(mMessage);
			if (mIconId != 0)
				dialog.setIcon(mIconId);
			if (mView != null)
				dialog.setView(mView);
			// A button appears only when its text is non-null.
			if (mPositiveText != null)
				dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
			if (mNegativeText != null)
				dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
			if (mNeutralText != null)
				dialog.setButton(BUTTON_NEUTRAL, mNeutralText, mNeutralListener);
			return dialog;
		}

		/**
		 * Creates and shows a fresh dialog on each call, and returns it so the caller can dismiss
		 * it later.
		 */
		public AlertDialog show() {
			AlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
