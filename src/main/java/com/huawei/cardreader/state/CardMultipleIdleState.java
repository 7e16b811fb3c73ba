/*
 * Idle state for multiple-card capture. It reacts only to mode switches, leaves back press
 * unhandled, and does nothing on resume or pause.
 */
package com.huawei.cardreader.state;

import com.huawei.cardreader.preview.PreviewFrameReader;

public class CardMultipleIdleState extends CardUIState {

    public CardMultipleIdleState(ICardStateChanger stateChanger,PreviewFrameReader frameReader) {
        super(stateChanger,frameReader);
    }

    @Override
    public void onModeChange(String mode) {
        if ("multiple".equals(mode)) {
            return;
        }
        // Only "single" triggers a change, by asking the changer for code 0; any other mode string
        // is ignored.
        if ("single".equals(mode)) {
            mStateChanger.changeState(0);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
