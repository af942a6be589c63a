/*
 * Detects HarmonyOS 5 or later by reading the hw_sc.build.platform.version system property through
 * reflection on android.os.SystemProperties and parsing its major number.
 */
package com.zenbedor.konking;

import java.lang.reflect.Method;

public class HarmonyOsUtils {

    public static boolean isHarmonyOs5OrAbove() {
        String version = getHarmonyVersion();
        try {
            if (version == null || version.isEmpty()) {
                return false;
            }

            // "HarmonyOS 5.0.1" becomes "5.0.1", giving 5 and true; "4.2.0" gives false, and text
            // with no dot or a non-numeric major also gives false.
            String versionCode = version.replace("HarmonyOS", "").trim();
            int index = versionCode.indexOf(".");
            if (index > 0) {
                String s = versionCode.substring(0, index);
                int num = Integer.parseInt(s);
                if (num >= 5) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getHarmonyVersion() {
        return getSystemProperty("hw_sc.build.platform.version", "");
    }

    private static String getSystemProperty(String propName, String defaultValue) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // The method is static, so the receiver passed to invoke is ignored; any reflection
            // failure returns the default.
            return (String) get.invoke(c, propName, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
