/*
 * Converts between dp, sp and pixels using the app's display metrics.
 */
package com.zenbedor.base.uilib;

import android.util.DisplayMetrics;

import com.zenbedor.konking.App;

/**
 * Unit conversions with the screen density of the application.
 */
public class ScreenUtility {

	private static DisplayMetrics getMetrics() {
		return App.getInstance().getResources().getDisplayMetrics();
	}

	public static int dip2px(float dip) {
		// Adding 0.5 before the cast rounds to the nearest value for positive input: 7dp at
		// density 1.5 is 10.5, which gives 11.
		return (int) (dip * getMetrics().density + 0.5f);
	}

	public static float px2dip(float px) {
		return px / getMetrics().density;
	}

	public static int sp2px(float sp) {
		return (int) (sp * getMetrics().scaledDensity + 0.5f);
	}
}
