/*
 * Base for the card UI states. It keeps the frame reader and state changer passed in and takes the
 * activity from the changer at construction. By default showThumb and onModeChange only log that
 * the call reached a state that does not handle it.
 */
package com.huawei.cardreader.state;

import android.app.Activity;

import com.huawei.cardreader.preview.PreviewFrameReader;
import com.huawei.contactscamcard.HwLog;

public abstract class CardUIState implements IcardUiState{

    protected PreviewFrameReader mFrameReader;
    protected ICardStateChanger mStateChanger;
    protected Activity mActivity;

    public CardUIState(ICardStateChanger stateChanger,PreviewFrameReader frameReader) {
        mStateChanger = stateChanger;
        mActivity = mStateChanger.getActivity();
        mFrameReader = frameReader;
    }

    @Override
    public void showThumb(Activity activity,ThumbParameter thumbParameter) {
        HwLog.i("CardUIState", "call showThumb in wrong state : " + getClassName());
    }

    @Override
    public void onModeChange(String mode) {
        HwLog.i("CardUIState", "call onModeChange in wrong state : " + getClassName() + " mode : " + mode);
    }

    protected String getClassName(){
        return getClass().getSimpleName();
    }
}
