package com.huawei.cardreader.ui;

/**
 * Told by CardSwitcher when the capture mode ("single" or "multiple") changes.
 */
public interface ModeChangeListener {
    void onModeChange(String mode);
}
