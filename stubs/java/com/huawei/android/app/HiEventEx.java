// Stand-in for the phone maker's framework class HiEventEx; an event for HiViewEx, with the app's info from its context.
package com.huawei.android.app;

import android.content.Context;

public class HiEventEx {
    final int mEventId;
    String mAppInfo = "";

    public HiEventEx(int eventId) {
        mEventId = eventId;
    }

    public HiEventEx putAppInfo(Context context) {
        mAppInfo = context == null ? "" : context.getPackageName();
        return this;
    }
}
