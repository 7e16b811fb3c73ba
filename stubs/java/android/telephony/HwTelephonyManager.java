// Stand-in for the phone maker's framework class HwTelephonyManager; answers from the platform's build (the modem's chip maker).
package android.telephony;

import android.os.Build;

public class HwTelephonyManager {
    private static final HwTelephonyManager INSTANCE = new HwTelephonyManager();

    public static HwTelephonyManager getDefault() {
        return INSTANCE;
    }

    public boolean isQcomPlatform() {
        return "QTI".equalsIgnoreCase(Build.SOC_MANUFACTURER);
    }
}
