// Stand-in for the phone maker's framework class HiViewEx; reports events to the platform's event log.
package com.huawei.android.app;

import android.util.EventLog;

public class HiViewEx {
    public static int report(HiEventEx event) {
        return EventLog.writeEvent(event.mEventId, event.mAppInfo);
    }
}
