package com.huawei.contactscamcard.hwsdk;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * Reads system properties through the framework's SystemPropertiesEx.
 */
public class SystemPropertiesF {
    /**
     * An absent property reads as "".
     */
    public static String get(String key) {
        return SystemPropertiesEx.get(key, "");
    }

    public static String get(String key, String def) {
        return SystemPropertiesEx.get(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemPropertiesEx.getBoolean(key, def);
    }
}
