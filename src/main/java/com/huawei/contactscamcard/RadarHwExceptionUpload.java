package com.huawei.contactscamcard;

import android.util.Log;

/**
 * Fault reports for devices that have the original exception interface.
 */
public class RadarHwExceptionUpload {
    /**
     * Logs the fault under its module, event and id; the exception may be null.
     */
    public static void uploadLogExt(String msg, Exception e, int module, int event, int id) {
        HwLog.e("RadarHwExceptionUpload", "module:" + module + " event:" + event + " id:" + id + ' ' + msg
                + (e == null ? "" : '\n' + Log.getStackTraceString(e)));
    }
}
