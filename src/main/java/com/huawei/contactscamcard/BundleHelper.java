/*
 * Reads values from a Bundle while catching runtime exceptions thrown during unparceling, logging
 * them and returning a fallback instead of letting them propagate. The array-list getters fall
 * back to the caller's list, getBooleanArray to an empty array and getLong to the given default,
 * used when the bundle is null or reading throws. For a present bundle with a missing key, the
 * list and array getters return the Bundle's own null, replacing the fallback.
 */
package com.huawei.contactscamcard;

import android.os.BadParcelableException;
import android.os.Bundle;

import java.util.ArrayList;

public class BundleHelper {
    /**
     * parcelableList doubles as the fallback, returned unchanged when the bundle is null or
     * reading throws.
     */
    public static ArrayList getParcelableArrayList(Bundle bundle, String key, ArrayList parcelableList){
        try {
            if (bundle != null) {
                parcelableList = bundle.getParcelableArrayList(key);
            }
        } catch (IndexOutOfBoundsException exp) {
            HwLog.e("BundleHelper", "[getParcelableArrayList] IndexOutOfBoundsException");
        } catch (BadParcelableException exp) {
            HwLog.e("BundleHelper", "[getParcelableArrayList] BadParcelableException");
        } catch (RuntimeException exp) {
            HwLog.e("BundleHelper", "[getParcelableArrayList] RuntimeException");
        }

        return parcelableList;
    }

    public static ArrayList<String> getStringArrayList(Bundle bundle, String key,
            ArrayList<String> value) {
        ArrayList<String> arrayList = value;
        try {
            if (bundle != null) {
                arrayList = bundle.getStringArrayList(key);
            }
        } catch (IndexOutOfBoundsException exp) {
            HwLog.e("BundleHelper", "[getStringArrayList] IndexOutOfBoundsException");
        } catch (BadParcelableException exp) {
            HwLog.e("BundleHelper", "[getStringArrayList] BadParcelableException");
        } catch (RuntimeException exp) {
            HwLog.e("BundleHelper", "[getStringArrayList] RuntimeException");
        }
        return arrayList;
    }

    public static boolean[] getBooleanArray(Bundle bundle, String key) {
        // The empty array is the result only for a null bundle or a thrown exception.
        boolean[] booleanArray = new boolean[0];
        try {
            if (bundle != null) {
                booleanArray = bundle.getBooleanArray(key);
            }
        } catch (IndexOutOfBoundsException exp) {
            HwLog.e("BundleHelper", "getBooleanArray catchd IndexOutOfBoundsException");
        } catch (BadParcelableException exp) {
            HwLog.e("BundleHelper", "getBooleanArray catchd BadParcelableException");
        } catch (RuntimeException exp) {
            HwLog.e("BundleHelper", "getBooleanArray catch RuntimeException ");
        }
        return booleanArray;
    }

    public static long getLong(Bundle bundle, String key, long defaultValue) {
        long value = defaultValue;

        try {
            if (bundle != null) {
                // Bundle.getLong itself returns defaultValue for a missing key or a value of
                // another type.
                value = bundle.getLong(key, defaultValue);
            }
        } catch (BadParcelableException exp) {
            HwLog.e("BundleHelper", "getLong catch bad parcelable exception");
        } catch (RuntimeException exp) {
            HwLog.e("BundleHelper", "getLong catch exception due to invalid value");
        }
        return value;
    }
}
