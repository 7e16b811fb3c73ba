// Stand-in for the phone maker's framework class BuildEx; answers from the platform's system properties.
package com.huawei.android.os;

import android.os.SystemProperties;

public class BuildEx {
    public static class VERSION {
        public static final int EMUI_SDK_INT = SystemProperties.getInt("ro.build.hw_emui_api_level", 0);
    }
}
