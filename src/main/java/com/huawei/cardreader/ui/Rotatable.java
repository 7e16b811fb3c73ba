/*
 * Contract for views that turn to a given orientation, optionally animated.
 */
package com.huawei.cardreader.ui;

public interface Rotatable {

    void setOrientation(int orientation, boolean animation);
}
