/*
 * Lets the user pick languages in a multi-choice dialog and stores the choice as a bit mask in the
 * default shared preferences. Item i of the 17-entry list maps to bit i of a long flag.
 * onCreateDialog reads the flag through BcrProfile to pre-check the items, and the multi-choice
 * listener updates checkedItems. The OK button writes the rebuilt flag under "key_lang". The item
 * states and the flag are saved in onSaveInstanceState and read back in onCreate, and every way
 * out of the dialog finishes the activity.
 */
package com.huawei.contactscamcard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.huawei.contactscamcard.bcr.BcrProfile;

public class LangDialogActivity extends BaseActivity {
    private static final String TAG = "BaseWindow";
    private SharedPreferences mPref;
    /**
     * Set to true once saved item states have been read back; it stops onCreate from showing the
     * dialog again and stops onCreateDialog from rebuilding checkedItems from preferences.
     */
    private boolean reCreate = false;
    private ClickListener mClickListener = new ClickListener();
    /**
     * One entry per dialog item, in the order of the items array; the multi-choice listener writes
     * to it and the OK handler reads it.
     */
    private boolean[] checkedItems;
    private long mLangFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPref = PreferenceManager.getDefaultSharedPreferences(this);
        // If either read throws, reCreate stays false, and a fresh dialog is built from the stored
        // preferences.
        if (savedInstanceState != null) {
            try {
                checkedItems = BundleHelper.getBooleanArray(savedInstanceState, "key_items_states");
                mLangFlag = BundleHelper.getLong(savedInstanceState, "key_flag_states", 0L);
                reCreate = true;
            } catch (IndexOutOfBoundsException e) {
                HwLog.e(TAG, "[onCreate] IndexOutOfBoundsException");
                reCreate = false;
            } catch (BadParcelableException e) {
                HwLog.e(TAG, "[onCreate] BadParcelableException");
                reCreate = false;
            } catch (RuntimeException e) {
                HwLog.e(TAG, "onCreate catch RuntimeException ");
            }
        }
        if (!reCreate) {
            // showDialog makes this a managed dialog, which the activity restores itself on
            // recreation, so it is only shown here on a fresh start.
            showDialog(1);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        String items[] = new String[]{getString(R.string.lang_english), getString(R.string.lang_chinese_simp),
                getString(R.string.lang_chinese_trad), getString(R.string.lang_japanese),
                getString(R.string.lang_korean), getString(R.string.lang_french), getString(R.string.lang_spanish),
                getString(R.string.lang_portuguese), getString(R.string.lang_german), getString(R.string.lang_italian),
                getString(R.string.lang_dutch), getString(R.string.lang_swedish), getString(R.string.lang_finnish),
                getString(R.string.lang_danish), getString(R.string.lang_norwegian), getString(R.string.lang_hungarian),
                getString(R.string.lang_russia)};
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is re-read from preferences every time the dialog is created, replacing any
        // value restored in onCreate.
        mLangFlag = BcrProfile.getLangFlag(pref, true);
        if (args == null && !reCreate) {
            checkedItems = new boolean[items.length];
            for (int i = 0; i < checkedItems.length; i++) {
                // Bit i checks item i: a stored flag of 5 (binary 101) checks items 0 and 2.
                checkedItems[i] = (mLangFlag & (1 << i)) != 0;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.lang_recognize)
                .setOnCancelListener(mClickListener).setPositiveButton(android.R.string.ok, mClickListener)
                .setNegativeButton(android.R.string.cancel, mClickListener);
        builder.setMultiChoiceItems(items, checkedItems, mMultiChoiceListener);
        return builder.create();
    }

    @Override
    public void finish() {
        super.finish();
        if (AppSplitScreenUtils.isFreedomWindowMode(this)) { // freeform multi-window
            // The exit animation is set after super.finish, with a separate slide-down animation
            // for freeform windows.
            overridePendingTransition(0, R.anim.slide_down_freewindow);
        } else {
            overridePendingTransition(0, R.anim.slide_down);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBooleanArray("key_items_states", checkedItems);
        outState.putLong("key_flag_states", mLangFlag);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving by user action, such as pressing Home, finishes the activity rather than keeping
        // it in the background.
        HelpUtils.finishActivitySafely(this);
    }

    public class ClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                for (int i = 0; i < checkedItems.length; i++) {
                    if (checkedItems[i]) {
                        // Only bits 0 to 16 are set or cleared, so any higher bits in the stored
                        // flag pass through unchanged; starting from flag 5 with item 1 also
                        // checked, the result is 7.
                        mLangFlag = mLangFlag | (1 << i);
                    } else {
                        mLangFlag = mLangFlag & ~(1 << i);
                    }
                }
                // The OK button is the only path that saves; apply writes the preference
                // asynchronously.
                mPref.edit().putLong("key_lang", mLangFlag).apply();
            }
            HelpUtils.finishActivitySafely(LangDialogActivity.this);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            HelpUtils.finishActivitySafely(LangDialogActivity.this);
        }
    }

    /**
     * Declared after onCreateDialog but, as a field initializer, it is set when the activity is
     * constructed, before any dialog exists.
     */
    private DialogInterface.OnMultiChoiceClickListener mMultiChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            // Negative positions are ignored, so they never index checkedItems.
            if (which >= 0) {
                checkedItems[which] = isChecked;
            }
        }
    };
}
