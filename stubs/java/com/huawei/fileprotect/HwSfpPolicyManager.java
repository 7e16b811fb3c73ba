// Stand-in for the phone maker's framework class HwSfpPolicyManager; labels a file with an extended attribute through the platform.
package com.huawei.fileprotect;

import android.content.Context;
import android.system.ErrnoException;
import android.system.Os;

import java.nio.charset.StandardCharsets;

public class HwSfpPolicyManager {
    private static final HwSfpPolicyManager INSTANCE = new HwSfpPolicyManager();

    public static HwSfpPolicyManager getDefault() {
        return INSTANCE;
    }

    public int setLabel(Context context, String path, String labelName, String labelValue, int flag)
            throws ErrnoException {
        Os.setxattr(path, "user." + labelName, labelValue.getBytes(StandardCharsets.UTF_8), flag);
        return 0;
    }
}
