package com.huawei.cardreader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.contactscamcard.R;

/**
 * Capture mode switcher holding the texts single_text and multiple_text; the current mode's text
 * is selected, the other one dimmed. A slide towards the other mode switches to it and tells the
 * hosting activity, when it is a ModeChangeListener. Each shutter bar holds its own switcher, so
 * they all share one mode.
 */
public class CardSwitcher extends LinearLayout {

    private static final String SINGLE = "single";

    private static final String MULTIPLE = "multiple";

    private static String sCurrentMode = SINGLE;

    /**
     * Set by enableMode: the only mode a slide may still choose. null leaves both free.
     */
    private String mEnabledMode;

    public CardSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the shared mode without telling anyone; attached switchers show it when they attach.
     */
    public static void setCurrent(String mode) {
        sCurrentMode = mode;
    }

    public String getCurrentMode() {
        return sCurrentMode;
    }

    /**
     * Shows the mode, and with isNotify tells the activity when it differs from the current one.
     */
    public void setCurrentMode(String mode, boolean isNotify) {
        boolean isChanged = !mode.equals(sCurrentMode);
        sCurrentMode = mode;
        showMode();
        if (isNotify && isChanged && getContext() instanceof ModeChangeListener) {
            ((ModeChangeListener) getContext()).onModeChange(mode);
        }
    }

    public boolean isHorizontal() {
        return getOrientation() == HORIZONTAL;
    }

    // A slide with positive velocity (right, or down for "up") reaches single, which comes first.
    public boolean slideLeft() {
        return slideTo(MULTIPLE);
    }

    public boolean slideRight() {
        return slideTo(SINGLE);
    }

    public boolean slideUp() {
        return slideTo(SINGLE);
    }

    public boolean slideDown() {
        return slideTo(MULTIPLE);
    }

    /**
     * Keeps this switcher on the mode: from now on slides to any other mode are refused.
     */
    public void enableMode(String mode) {
        mEnabledMode = mode;
        setCurrentMode(mode, false);
    }

    public void setChildImportantForAccessibility(int mode) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setImportantForAccessibility(mode);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showMode();
    }

    /**
     * A disabled (hidden) switcher, the current mode and a mode other than the enabled one give
     * false.
     */
    private boolean slideTo(String mode) {
        if (!isEnabled() || mode.equals(sCurrentMode) || (mEnabledMode != null && !mEnabledMode.equals(mode))) {
            return false;
        }
        setCurrentMode(mode, true);
        return true;
    }

    private void showMode() {
        showText(R.id.single_text, SINGLE);
        showText(R.id.multiple_text, MULTIPLE);
    }

    private void showText(int id, String mode) {
        View text = findViewById(id);
        text.setSelected(mode.equals(sCurrentMode));
        text.setAlpha(text.isSelected() ? 1.0f : 0.5f);
    }
}
