/*
 * Hands off to the contacts app by first starting its card save service with the "updateCard"
 * action and then opening its camcard contact screen. Both intents target the contacts package
 * named by a system property, defaulting to the stock contacts package.
 */
package com.huawei.contactscamcard;

import android.app.Activity;
import android.content.Intent;

import com.huawei.contactscamcard.hwsdk.SystemPropertiesF;

public class CCardContracts {

    /**
     * Resolved once when the class loads; later property changes are not seen.
     */
    public static final String CONTACT_PACKAGE_NAME = SystemPropertiesF.get("ro.packagename.contacts",
            "com.android.contacts");

    public static void startCCardActivity(Activity activity) {
        Intent service = new Intent();
        service.setPackage(CONTACT_PACKAGE_NAME);
        service.setClassName(CONTACT_PACKAGE_NAME, "com.android.contacts.hap.camcard.bcr.CCSaveService");
        service.setAction("updateCard");
        // The service is started before the activity, both through ComponentStartHelper with a
        // caller tag.
        ComponentStartHelper.startService(activity, service, "CCardContractsstartCCardActivity");
        Intent intent = new Intent("com.huawei.android.intent.action.CAMCARD_CONTACT");
        intent.setPackage(CONTACT_PACKAGE_NAME);
        ComponentStartHelper.startActivity(activity, intent, "CCardContractsstartCCardActivity");
    }
}
