// Stand-in for the phone maker's framework class HwCutoutUtil; answers from the view's window insets and the display.
package huawei.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

public class HwCutoutUtil {
    /**
     * A fit is needed when the view's window lies over a display cutout.
     */
    public static boolean needDoCutoutFit(View view, Context context) {
        WindowInsets insets = view.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    public static int getDisplayRotate(Context context) {
        return context.getSystemService(WindowManager.class).getDefaultDisplay().getRotation();
    }

    public static boolean isNavigationBarExist(Context context) {
        Resources system = Resources.getSystem();
        int id = system.getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && system.getBoolean(id);
    }
}
