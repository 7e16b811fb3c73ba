package com.huawei.contactscamcard;

import android.content.Context;

import com.huawei.fileprotect.HwSfpPolicyManager;

/**
 * Data Labeling
 */
public class DataLabelUtils {
    private static HwSfpPolicyManager sPolicyManager = HwSfpPolicyManager.getDefault();

    /**
     * set the S2 security level label on the given path
     * @param context Context
     * @param path path
     */
    public static void setMediumLevelDataLabel(Context context, final String path) {
        // No label is set when the EMUI SDK level is below 25.
        if (!CommonUtils.isOverEmuiVersionEleven()) {
            return;
        }
        // Any failure is logged and swallowed, so labeling never interrupts the caller.
        try {
            sPolicyManager.setLabel(context, path, "SecurityLevel", "S2", 0);
        } catch (Exception e) {
            HwLog.e("DataLabelUtils", "setS2Label exception");
        }
    }
}
