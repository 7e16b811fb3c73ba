/*
 * Reads device system properties once at class load into static constants (region, LCD density,
 * curved-side and notch configuration, EMUI SDK level) and answers queries from them; getRealDpi
 * is the exception and rereads its property on each call. It also keeps process-wide safe-inset
 * and horizontal-padding values that stay null or 0 until their setters run, so callers must set
 * them before reading. The remaining helpers scale dimensions between densities, send HiView
 * events with the application context, and test whether a package is installed.
 */
package com.huawei.contactscamcard;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.text.TextUtils;

import com.huawei.android.app.HiEventEx;
import com.huawei.android.app.HiViewEx;
import com.huawei.android.os.BuildEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.contactscamcard.hwsdk.SystemPropertiesF;

public class CommonUtils {
    /**
     * true,region=CN; false,region label not exist or not CN
     */
    private static final boolean IS_CHINA_AREA = "CN".equalsIgnoreCase(SystemPropertiesEx.get("ro.product.locale.region", ""));

    /**
     * 0 when the property is absent, in which case getNewPxDpi returns 0 for every input.
     */
    public static final int SRC_DPI = SystemPropertiesEx.getInt("ro.sf.lcd_density", 0);

    /**
     * Curved screen tag
     */
    public static final boolean IS_CURVED_SIDE = !TextUtils.isEmpty(SystemPropertiesF.get("ro.config.hw_curved_side_disp"));

    private static final String NOTCH_SIZE = SystemPropertiesEx.get("ro.config.hw_notch_size", "");

    private static Rect sSafeInsets = null;

    private static int sHorizontalSafePadding = 0;

    private static Context sContext;

    public static int getRealDpi() {
        // A persisted density override takes precedence; without it the build-time LCD density is
        // used.
        return SystemPropertiesEx.getInt("persist.sys.dpi", SRC_DPI);
    }

    private static boolean sIsNewVersion = true;

    static {
        // EMUI SDK levels below 25 mark the device as older; isOverEmuiVersionEleven only reports
        // this cached result.
        if (BuildEx.VERSION.EMUI_SDK_INT < 25) {
            sIsNewVersion = false;
        }
    }

    public static boolean isOverEmuiVersionEleven() {
        return sIsNewVersion;
    }

    public static int getNewPxDpi(int id, Context context, int srcDpi) {
        if (context == null || srcDpi == 0) {
            return 0;
        }
        // Scales the resource's pixel size from srcDpi to SRC_DPI with truncating integer
        // division, e.g. 48 px at srcDpi 480 with SRC_DPI 320 gives 48*320/480 = 32; the zero
        // check above prevents division by zero.
        return (context.getResources().getDimensionPixelSize(id) * SRC_DPI) / srcDpi;
    }

    /**
     * is china area
     * @return is china area
     */
    public static boolean isChinaArea() {
        return IS_CHINA_AREA;
    }

    /**
     * report an event to HiView.
     * @param phoneId - offset added to the base event id
     */
    public static void report(int phoneId) {
        int eventId = phoneId + (990480000);
        try {
            HiEventEx event = new HiEventEx(eventId);
            // Relies on ContactsCamCardApplication.onCreate having already stored the application
            // context.
            event.putAppInfo(ContactsCamCardApplication.getContext());
            HiViewEx.report(event);
        } catch (NoExtAPIException e) {
            HwLog.e("CommonUtils", "HiVeiwEx.report() api not exist.");
        }
    }

    public static boolean isNotchScreen() {
        // Any non-empty notch-size property counts as a notch screen.
        return !("".equals(NOTCH_SIZE));
    }

    public static void setSafeInsets(Rect safeInsets) {
        sSafeInsets = safeInsets;
    }

    public static Rect getSafeInsets() {
        return sSafeInsets;
    }

    public static void setHorizontalSafePadding(int padding) {
        sHorizontalSafePadding = padding;
    }

    public static int getHorizontalSafePadding() {
        return sHorizontalSafePadding;
    }

    /**
     * whether target package installed or not
     * @param context context
     * @param packageName packageName
     * @return boolean
     */
    public static boolean isPackageInstalled(final Context context, final String packageName) {
        if (context == null) {
            return false;
        }
        try {
            // A missing package surfaces as NameNotFoundException, which is logged and yields
            // false.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            if (info != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            HwLog.w("CommonUtils", packageName + " is not installed.");
        }
        return false;
    }


    /**
     * 判断输入字符是否为汉字
     * @param ch 输入字符
     * @return 字符是否为汉字
     */
    public static boolean isChinese(char ch) {
        // 根据字节码判断
        return ch >= '\u4E00' && ch <= '\u9FA5';
    }
}
