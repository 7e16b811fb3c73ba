/*
 * Switches the card UI state by integer code and provides the host activity.
 */
package com.huawei.cardreader.state;

import android.app.Activity;

public interface ICardStateChanger {
    void changeState(int code);

    Activity getActivity();
}
