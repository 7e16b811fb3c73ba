/*
 * Declares an activity with no members of its own, relying entirely on Activity's defaults.
 */
package com.huawei.contactscamcard;

import android.app.Activity;

class EmptyLicenseActivity extends Activity {}
