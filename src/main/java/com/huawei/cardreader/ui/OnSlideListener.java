package com.huawei.cardreader.ui;

/**
 * Receives the slides GestureRecognizer finds, as velocities in pixels per second.
 */
public interface OnSlideListener {
    /**
     * @return whether the slide was used
     */
    boolean onSlide(float velocityX, float velocityY);
}
