package com.soldaren.core.ringtone;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Reads the hidden android.os.SystemProperties through reflection.
 */
class SystemPropertiesProxy {
    private static Method getMethod;
    private static HashMap<String, String> valueMap = new HashMap<>();

    private SystemPropertiesProxy() {
    }

    /**
     * Get the value for the given key as an integer.
     *
     * @return the parsed value if the key has one, otherwise def
     */
    static int getInt(String key, int def) {
        // The default is passed in as a string, so an unset key parses back to def. A non-numeric
        // value throws NumberFormatException from parseInt.
        String str = get(key, String.valueOf(def));
        if (str != null) {
            final int rv = Integer.parseInt(str);
            return rv;
        }
        return def;
    }

    /**
     * Get the value for the given key, caching values that were found.
     *
     * @return the value, or def if it could not be read
     */
    static String get(String key, String def) {
        // Any non-null result is cached per key for the life of the process. Later calls return it
        // without reading the property or looking at def.
        String rv = valueMap.get(key);
        if (rv != null) return rv;

        try {
            Object obj = getMethod().invoke(null, key, def);
            if (obj != null) {
                rv = (String) obj;
                valueMap.put(key, rv);
                return rv;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * Resolved lazily once. A lookup failure propagates to get, which logs it and returns def.
     */
    private static Method getMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (getMethod == null) {
            synchronized (SystemPropertiesProxy.class) {
                if (getMethod == null) {
                    Class<?> c = Class.forName("android.os.SystemProperties");
                    getMethod = c.getMethod("get", String.class, String.class);
                }
            }
        }
        return getMethod;
    }
}
