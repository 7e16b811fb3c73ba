package com.huawei.contactscamcard;

import android.util.Log;

import com.huawei.contactscamcard.hwsdk.SystemPropertiesF;

public final class HwLog {
    /**
     * Whether debug log is enabled.
     */
    public static final boolean HWDBG = getDebugFlags();

    /**
     * Whether flow (info) log is enabled.
     */
    public static final boolean HWFLOW = getFlowFlags();

    /**
     * The check level of debug
     *
     * @param tag check tag
     * @param msg debug message
     */
    public static void d(String tag, String msg) {
        // Debug and info output depend on flags read once at class load; property changes take
        // effect only in a new process.
        if (HWDBG) {
            // All output uses one Android log tag, with the caller's tag prefixed to the message.
            Log.d("ContactsCamcard", tag + ' ' + msg);
        }
    }

    /**
     * The info level of debug
     *
     * @param tag check tag
     * @param msg debug message
     */
    public static void i(String tag, String msg) {
        if (HWFLOW) {
            Log.i("ContactsCamcard", tag + ' ' + msg);
        }
    }

    /**
     * The warn level of debug
     *
     * @param tag warn  tag
     * @param msg debug message
     */
    public static void w(String tag, String msg) {
        // Warnings and errors are always logged, whatever the flags.
        Log.w("ContactsCamcard", tag + ' ' + msg);
    }

    /**
     * The error level of debug
     *
     * @param tag check tag
     * @param msg debug message
     */
    public static void e(String tag, String msg) {

        Log.e("ContactsCamcard", tag + ' ' + msg);
    }

    /**
     *get hw contact log level
     * {@link #HWDBG}
     * @return 【true】For open 【false】for closed
     */
    static boolean getDebugFlags() {
        final String hwLogLable = "ro.config.hw_log";
        final String hwLogCscLable = "ro.config.hw_module_log";
        boolean hwDbg = SystemPropertiesF.getBoolean(hwLogLable, false);
        boolean hwDbgCsc = SystemPropertiesF.getBoolean(hwLogCscLable, false);
        // On when ro.config.hw_log is set, or when module logging is set and the CSP tag is
        // loggable at DEBUG.
        hwDbg = hwDbg || (hwDbgCsc && Log.isLoggable("CSP", Log.DEBUG));
        return hwDbg;
    }

    /**
     *get hw contact log level
     * {@link #HWFLOW}
     * @return 【true】For open 【false】for closed
     */
    static boolean getFlowFlags() {
        final String hwFlowLogLable = "ro.debuggable";
        final String hwLogCscLable = "ro.config.hw_module_log";
        final String hwTestLable = "persist.sys.huawei.debug.on";
        boolean flowCsc = SystemPropertiesF.getBoolean(hwLogCscLable, false);
        // On for a debuggable build or when the persist debug property is set; otherwise needs
        // module logging plus CSP loggable at INFO.
        boolean hwFlow = SystemPropertiesF.getBoolean(hwFlowLogLable, false)
                || SystemPropertiesF.getBoolean(hwTestLable, false);
        hwFlow = hwFlow || (flowCsc && Log.isLoggable("CSP", Log.INFO));
        return hwFlow;
    }
}
