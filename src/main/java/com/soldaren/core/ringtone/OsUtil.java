/*
 * Identifies the device family from read-only system properties and Build fields, with thin
 * wrappers over SystemPropertiesProxy for string and int reads. The ROM checks pass an empty
 * default and treat any non-empty property value as a match. The device checks either combine a
 * ROM check with a case-insensitive Build.MANUFACTURER comparison or use that comparison alone.
 */
package com.soldaren.core.ringtone;

import android.os.Build;
import android.text.TextUtils;

/**
 * 操作系统判断工具类
 */

public class OsUtil {

	public static String RO_MIUI = "ro.miui.ui.version.name";//小米
	public static String RO_EMUI = "ro.build.version.emui";//华为
	public static String RO_VIVO = "ro.vivo.os.version";//vivo
	public static String RO_OPPO = "ro.build.version.opporom";//oppo
	public static String RO_QIKU = "ro.qiku.product.type";//qihoo
	public static String RO_SMARTISAN = "ro.smartisan.version";//smartisan
	/**
	 * Unlike the other keys, this one is compared against an exact value in isGionee rather than
	 * tested for presence.
	 */
	public static String RO_GIONEE = "ro.product.name";//金立

	/**
	 * 获取系统属性
	 */
	public static String getSystemProperties(String key, String defaultValue) {
		return SystemPropertiesProxy.get(key, defaultValue);
	}

	public static int getSystemPropertiesInt(String key, int defaultValue) {
		return SystemPropertiesProxy.getInt(key,defaultValue);
	}

	public static boolean isEmui() {
		return !TextUtils.isEmpty(getSystemProperties(RO_EMUI, ""));//根据系统版本号判断，如果获取到的版本号不为空则是华为
	}

	public static boolean isMiui() {
		return !TextUtils.isEmpty(getSystemProperties(RO_MIUI, ""));//根据系统版本号判断，如果获取到的版本号不为空则是小米
	}

	public static boolean isFuntouchOs() {
		return !TextUtils.isEmpty(getSystemProperties(RO_VIVO, ""));//根据系统版本号判断，如果获取到的版本号不为空则是vivo
	}

	public static boolean isColorOs() {
		return !TextUtils.isEmpty(getSystemProperties(RO_OPPO, ""));//根据系统版本号判断，如果获取到的版本号不为空则是oppo
	}

	public static boolean isQiku() {
		String manufacturer = Build.MANUFACTURER;
		// Matches on the property, on manufacturer qiku in any letter case, or on manufacturer
		// exactly 360; a null manufacturer skips both name tests.
		return !TextUtils.isEmpty(getSystemProperties(RO_QIKU, ""))
				|| (manufacturer != null && (manufacturer.equalsIgnoreCase("qiku") || manufacturer.equals("360")));//依据系统属性或制造商判断
	}

	public static boolean isSmartisanOs() {
		return !TextUtils.isEmpty(getSystemProperties(RO_SMARTISAN, "")) || "smartisan".equalsIgnoreCase(Build.MANUFACTURER);//依据系统属性或制造商判断
	}

	public static boolean isHuawei(){
		// A manufacturer string matching in any letter case is enough even when isEmui finds no
		// property.
		return isEmui() || "huawei".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isXiaomi(){
		return isMiui() || "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isVivo(){
		return isFuntouchOs() || "vivo".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isOppo(){
		return isColorOs() || "oppo".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isMeizu(){
		// The display test is case-sensitive while the manufacturer test ignores case; a null
		// Build.DISPLAY skips straight to the manufacturer test.
		return (Build.DISPLAY != null && Build.DISPLAY.contains("FLYME")) || "meizu".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isOnePlus(){
		return "oneplus".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isSamsung(){
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isNubia(){
		return "nubia".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isMeitu(){
		return "meitu".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isLenovo(){
		return "lenovo".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isTcl(){
		return "tcl".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isGionee(){
		// Matches only when the product name, or else the manufacturer, equals the word exactly,
		// ignoring case.
		return "gionee".equalsIgnoreCase(getSystemProperties(RO_GIONEE, "")) || "gionee".equalsIgnoreCase(Build.MANUFACTURER);
	}

}
