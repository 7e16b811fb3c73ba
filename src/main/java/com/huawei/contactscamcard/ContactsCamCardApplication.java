/*
 * Stores the application context in a static field when the process creates the application, so
 * code without a Context, such as CommonUtils.report, can reach it through getContext.
 */
package com.huawei.contactscamcard;

import android.app.Application;
import android.content.Context;

public class ContactsCamCardApplication extends Application {
    private static Context sAppContext;

    private static synchronized void setAppContext(Context context) {
        if (context == null) {
            HwLog.e("ContactsCamCardApplication", "Contacts AppContext is NULL");
        }
        sAppContext = context;
    }

    public static Context getContext() {
        return sAppContext;
    }

    @Override
    public void onCreate() {
        setAppContext(getApplicationContext());
        super.onCreate();
    }
}
