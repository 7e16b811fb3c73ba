// Stand-in for the maker's route service class GrsApp; the brand comes from the platform's build.
package com.huawei.hms.framework.network.grs;

import android.os.Build;

import java.util.Locale;

public class GrsApp {
    private static final GrsApp INSTANCE = new GrsApp();

    public static GrsApp getInstance() {
        return INSTANCE;
    }

    /**
     * The device's brand as a path prefix, e.g. "brand/" for the separator "/".
     */
    public String getBrand(String separator) {
        return Build.BRAND.toLowerCase(Locale.ENGLISH) + separator;
    }
}
