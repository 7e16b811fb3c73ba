/*
 * Contract for a preview overlay that returns to idle and reports finished animations.
 */
package com.huawei.cardreader.preview;

public interface CardOverlayView {
    void changeIdleState();
    public interface AnimCallback {
        void onAnimComplete();
    }
}
