/*
 * Shows or hides the soft keyboard through the InputMethodManager from App; a null view or
 * activity is ignored.
 */
package com.zenbedor.base.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenbedor.konking.App;

// 软键盘的显示和隐藏
public final class UIUtils {
	private UIUtils() {
	}

	private static InputMethodManager imm() {
		return (InputMethodManager) App.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public static void hideKeyboard(View view) {
		if (view == null) {
			return;
		}
		imm().hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void hideKeyboard(Activity act) {
		if (act == null) {
			return;
		}
		View focus = act.getCurrentFocus();
		// Any view in the window supplies the window token, so the decor view works when nothing
		// has focus.
		hideKeyboard(focus != null ? focus : act.getWindow().getDecorView());
	}

	// 当前显示的activity
	public static void hideKeyboard() {
		hideKeyboard(App.getInstance().getCurActivity());
	}

	public static void showKeyboard(View view) {
		if (view == null) {
			return;
		}
		// The input method attaches to the focused view, so focus is requested before asking it to
		// show.
		view.requestFocus();
		imm().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
