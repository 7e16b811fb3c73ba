package com.huawei.contactscamcard.grs;

/**
 * Web page addresses for the device's region.
 */
public class GrsUtil {
    /**
     * No route service answers on this device, so the given default address is the page's
     * address.
     */
    public static String getGrsHtml(String url) {
        return url;
    }
}
