/*
 * Robolectric tests of the language picker and two small app helpers. The picker keeps its choice
 * in default shared preferences as a long bit mask under key_lang, where bit i stands for list
 * item i of 17, and key_islang_init marks that a choice exists. OK writes the checked items back,
 * the negative button and cancel leave the stored mask alone, a first start checks the locale's
 * language, and a recreated screen keeps checks not yet confirmed. The last two tests cover
 * BaseActivity's window mode callback and HtmlUtil.getFolderName.
 */
package com.huawei.contactscamcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WindowConfiguration;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.huawei.contactscamcard.bcr.ViewImageActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall h1200dp screen lets the list lay out all 17 rows as children, which the child count and
 * click() rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp", shadows = ViewImageActivityTest.ShadowManagedDialogs.class)
public class LangDialogActivityTest {
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void okStoresCheckedLanguages() {
        // English and Chinese (Traditional), and a bit beyond the 17 languages
        prefs.edit().putBoolean("key_islang_init", true).putLong("key_lang", 5L | 1L << 20).commit();
        // The dialog is read back from the latest shown alert dialog, not from the activity.
        ActivityController<LangDialogActivity> controller = Robolectric.buildActivity(LangDialogActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        assertEquals(17, list.getChildCount());
        assertEquals("Russian", list.getItemAtPosition(16));
        for (int i = 0; i < 17; i++) {
            // The stored 5 has bits 0 and 2 set, so only items 0 and 2 start checked.
            assertEquals("item " + i, i == 0 || i == 2, list.isItemChecked(i));
        }
        // Unchecking item 0 clears bit 0 and checking item 16 sets bit 16: 5 | 1 << 20 becomes 4 |
        // 1 << 16 | 1 << 20, so bit 20, beyond the list, survives the save.
        click(list, 0);
        click(list, 16);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4L | 1L << 16 | 1L << 20, prefs.getLong("key_lang", 0L));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void cancelLeavesLanguagesAsTheyWere() {
        prefs.edit().putBoolean("key_islang_init", true).putLong("key_lang", 5L).commit();
        Activity activity = Robolectric.buildActivity(LangDialogActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is checked and then the negative button is pressed, so the mask stays 5 and the
        // screen finishes.
        click(dialog.getListView(), 1);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5L, prefs.getLong("key_lang", 0L));
        assertTrue(activity.isFinishing());

        Activity again = Robolectric.buildActivity(LangDialogActivity.class).setup().get();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog.getListView(), 1);
        // Cancelling the dialog also discards the change and finishes its screen.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5L, prefs.getLong("key_lang", 0L));
        assertTrue(again.isFinishing());
    }

    @Test
    public void firstStartChecksTheLocalesLanguage() {
        // German locale with nothing stored yet: items 0 and 8 are checked, the locale's language
        // being item 8 of this list.
        RuntimeEnvironment.setQualifiers("+de");
        Robolectric.buildActivity(LangDialogActivity.class).setup();
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < 17; i++) {
            assertEquals("item " + i, i == 0 || i == 8, list.isItemChecked(i));
        }
        assertTrue(prefs.getBoolean("key_islang_init", false));
        // 1 | 1 << 8 = 257 is stored, with the init flag, without the user pressing OK.
        assertEquals(1L | 1L << 8, prefs.getLong("key_lang", 0L));
    }

    @Test
    public void recreationKeepsUnconfirmedChecks() {
        prefs.edit().putBoolean("key_islang_init", true).putLong("key_lang", 1L).commit();
        ActivityController<LangDialogActivity> controller = Robolectric.buildActivity(LangDialogActivity.class).setup();
        // Item 3 is checked but not confirmed, so the stored mask is still 1 when the screen is
        // recreated.
        click(ShadowAlertDialog.getLatestAlertDialog().getListView(), 3);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getListView().isItemChecked(3));
        assertFalse(controller.get().isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming after recreation stores 1 | 1 << 3 = 9, so the check survived.
        assertEquals(1L | 1L << 3, prefs.getLong("key_lang", 0L));
    }

    @Test
    public void windowModeChangeIsToldOnEnteringAndLeavingFreedomMode() {
        WindowModeActivity activity = Robolectric.buildActivity(WindowModeActivity.class).setup().get();
        Configuration config = activity.getResources().getConfiguration();
        int normal = config.windowConfiguration.getWindowingMode();
        // Freeform twice, then the starting mode: the repeated freeform gives no second report, so
        // only true and then false are recorded.
        for (int mode : new int[] {WindowConfiguration.WINDOWING_MODE_FREEFORM,
                WindowConfiguration.WINDOWING_MODE_FREEFORM, normal}) {
            config.windowConfiguration.setWindowingMode(mode);
            activity.onConfigurationChanged(config);
        }
        assertEquals(Arrays.asList(true, false), activity.mModes);
    }

    @Test
    public void htmlFileFoundInNoLanguageFolderGivesTheDefaultFolder() {
        // A file found in no language folder gives the empty folder name.
        assertEquals("", HtmlUtil.getFolderName(RuntimeEnvironment.getApplication(), "", "absent.html"));
    }

    /** A screen of the app's that records each window mode change it is told of. */
    public static class WindowModeActivity extends BaseActivity {
        final List<Boolean> mModes = new ArrayList<>();

        @Override
        protected void onWindowModeChanged(boolean isEnterFreedomWindowMode) {
            mModes.add(isEnterFreedomWindowMode);
        }
    }

    /**
     * Turns an adapter position into a child index by taking away the first visible position, then
     * clicks that row as a user would.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
    }
}
