package com.huawei.contactscamcard;

import android.content.Intent;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Parcelable;

/**
 * IntentHelper  wrapper the method to handle intent
 */
public class IntentHelper {
    private static final String TAG = "IntentHelper";

    /**
     * wrapper Intent.getBooleanExtra
     * @param intent the intent to handle
     * @param name the key of Boolean value getting from intent
     * @param defaultValue default Value
     * @return the boolean value
     */
    public static boolean getBooleanExtra(Intent intent, String name, boolean defaultValue) {
        boolean value = defaultValue;
        if (null != intent) {
            try {
                // BadParcelableException is a RuntimeException, so its catch must come first. The
                // reverse order does not compile.
                value = intent.getBooleanExtra(name, defaultValue);
            } catch (BadParcelableException e) {
                HwLog.e(TAG, "getBooleanExtra catchd BadParcelableException ");
            } catch (RuntimeException e) {
                HwLog.e(TAG, "getBooleanExtra catchd RuntimeException ");
            }
        }
        return value;
    }

    /**
     * wrapper Intent.getStringExtra
     * @param intent the intent to handle
     * @param name the key of String value getting from intent
     * @return the String value
     */
    public static String getStringExtra(Intent intent, String name) {
        String value = null;
        if (null != intent) {
            try {
                value = intent.getStringExtra(name);
            } catch (BadParcelableException e) {
                HwLog.e(TAG, "getStringExtra catchd BadParcelableException ");
            } catch (RuntimeException e) {
                HwLog.e(TAG, "getStringExtra catchd RuntimeException ");
            }
        }
        return value;
    }

    /**
     * wrapper Intent.getIntExtra
     * @param intent the intent to handle
     * @param name the key of int value getting from intent
     * @param defaultValue default Value
     * @return the int value
     */
    public static int getIntExtra(Intent intent, String name, int defaultValue) {
        int value = defaultValue;
        if (null != intent) {
            try {
                value = intent.getIntExtra(name, defaultValue);
            } catch (BadParcelableException e) {
                HwLog.e(TAG, "getIntExtra catchd BadParcelableException ");
            } catch (RuntimeException e) {
                HwLog.e(TAG, "getIntExtra catchd RuntimeException ");
            }
        }
        return value;
    }

    /**
     * wrapper Intent.getData
     * @param intent the intent to handle
     * @return the Data
     */
    public static Uri getData(Intent intent) {
        // The null check sits inside the try here, unlike the other getters. The result is the
        // same: null when intent is null.
        Uri data = null;
        try {
            if (null != intent) {
                data = intent.getData();
            }
        } catch (BadParcelableException e) {
            HwLog.e(TAG, "getDataBytes catchd BadParcelableException");
        } catch (RuntimeException e) {
            HwLog.e(TAG, "getDataBytes catchd RuntimeException ");
        }
        return data;
    }

    /**
     * wrapper Intent.getParcelableExtra
     *
     * @param intent the intent to handle
     * @param name   the key of Parcelable value getting from intent
     * @param cls    get parcelable class
     * @return the T value
     */
    public static <T extends Parcelable> T getParcelableExtra(Intent intent,
            String name, Class cls) {
        T value = null;
        // A null cls returns null without reading the extra.
        if (null != intent && null != cls) {
            try {
                Parcelable read = intent.getParcelableExtra(name);
                // isInstance is false for a missing extra or a different type, so the caller gets
                // null rather than a ClassCastException. The cast is checked only against cls, so
                // cls must match T.
                if (cls.isInstance(read)) {
                    // noinspection unchecked
                    value = (T) read;
                }
            } catch (BadParcelableException e) {
                HwLog.e(TAG, "getParcelableExtra catch BadParcelableException");
            } catch (RuntimeException e) {
                HwLog.e(TAG, "getParcelableExtra catch RuntimeException ");
            }
        }
        return value;
    }
}
