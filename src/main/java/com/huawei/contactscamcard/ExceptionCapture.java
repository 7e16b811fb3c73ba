package com.huawei.contactscamcard;

import java.util.LinkedList;

public class ExceptionCapture {
    /**
     * To distinguish the interface is original or self define
     * false, it's self define
     * true, it's original.
     */
    private static boolean isOriginalAvailable = false;

    /**
     * Read by appendScene; each step is written as a number.
     */
    private static final LinkedList<Integer> SCENE_STEPS = new LinkedList<>();

    /**
     * Sets the flag the capture methods read; until this has run they always take the
     * RadarIMonitorUpload path. Once true it is never reset.
     */
    public static boolean isOriginalInterfaceAvailable() {
        if (getClass("android.util.HwLogException") != null) {
            isOriginalAvailable = true;
        }
        return isOriginalAvailable;
    }

    /**
     * Undivided class loading
     *
     * @param className full class name
     * @return class if it was loaded
     */
    public static Class<?> getClass(final String className) {
        // Returns null when the class cannot be loaded; the log text names HwLogException whatever
        // className is.
        Class<?> clz = null;
        try {
            clz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            HwLog.e("ExceptionCapture", "HwLogException not found");
        }
        return clz;
    }

    /**
     * Error Reporting
     * module 0x43==67, event 0x64==100, id 1720
     *
     * @param id exception id
     * @param e the exception
     */
    public static void captureInitBCRSDKException(final String id, final Exception e) {
        if (isOriginalAvailable) {
            RadarHwExceptionUpload.uploadLogExt(appendScene(id), e,
                    67,
                    100,
                    1720);
        } else {
            // This path receives the id separately, with "reproduce:" plus the scene steps as the
            // description.
            RadarIMonitorUpload.captureInitBCRSDKException(id, appendScene("reproduce:"), e);
        }
    }

    /**
     * Error Reporting
     * module 0x43==67, event 0x64==100, id 1721
     *
     * @param id exception id
     * @param e the exception
     */
    public static void captureBCRRecognizeException(final String id, final Exception e) {
        if (isOriginalAvailable) {
            RadarHwExceptionUpload.uploadLogExt(appendScene(id), e,
                    67,
                    100,
                    1721);
        } else {
            RadarIMonitorUpload.captureBCRRecognizeException(id, appendScene("reproduce:"), e);
        }
    }

    /**
     * Builds the id, a space, then the steps joined with "-", e.g. id "E1" with steps 3 and 5
     * gives "E1 3-5". With no steps the trailing space stays; a null id leaves only the steps.
     */
    private static String appendScene(String id) {
        // analysis scene
        boolean isFirst = true;
        StringBuilder sb = new StringBuilder();
        if (id != null) {
            sb.append(id);
            sb.append(" ");
        } else {
            sb.append("");
        }
        for (int i : SCENE_STEPS) {
            if (!isFirst) {
                sb.append("-");
            }
            sb.append(i);
            isFirst = false;
        }

        return sb.toString();
    }
}
