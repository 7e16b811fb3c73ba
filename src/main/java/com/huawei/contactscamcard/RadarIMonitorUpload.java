package com.huawei.contactscamcard;

import android.util.Log;

/**
 * Fault reports through the monitor path, one event id per fault kind.
 */
public class RadarIMonitorUpload {
    private static final int EVENT_INIT_BCRSDK = 1720;
    private static final int EVENT_BCR_RECOGNIZE = 1721;

    public static void captureInitBCRSDKException(String id, String desc, Exception e) {
        report(EVENT_INIT_BCRSDK, id, desc, e);
    }

    public static void captureBCRRecognizeException(String id, String desc, Exception e) {
        report(EVENT_BCR_RECOGNIZE, id, desc, e);
    }

    /**
     * The exception may be null.
     */
    private static void report(int eventId, String id, String desc, Exception e) {
        HwLog.e("RadarIMonitorUpload", "event:" + eventId + ' ' + id + ' ' + desc
                + (e == null ? "" : '\n' + Log.getStackTraceString(e)));
    }
}
