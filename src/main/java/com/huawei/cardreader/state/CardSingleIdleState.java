/*
 * Idle state for single-card capture: a captured frame is saved and handed straight to single
 * recognition, and "multiple" is the only mode switch it reacts to.
 */
package com.huawei.cardreader.state;

import android.app.Activity;

import com.huawei.cardreader.preview.PreviewFrameReader;
import com.huawei.cardreader.util.CardUtil;

public class CardSingleIdleState extends CardUIState{

    public CardSingleIdleState(ICardStateChanger stateChanger,PreviewFrameReader frameReader){
        super(stateChanger,frameReader);
    }

    @Override
    public void onModeChange(String mode) {
        if("single".equals(mode)) {
            return;
        }
        // Only "multiple" asks the changer for code 1; other strings are ignored.
        if("multiple".equals(mode)){
            mStateChanger.changeState(1);
        }
    }

    @Override
    public void showThumb(Activity activity, ThumbParameter thumbParameter) {
        if (thumbParameter == null) {
            return;
        }

        // Recognition starts whether or not saveData succeeds, using the same path plus the flag
        // and height from the parameter.
        CardUtil.saveData(thumbParameter.getPath(), thumbParameter.getData(), activity);
        CardUtil.startSingleRecognize(activity, thumbParameter.getPath(),thumbParameter.isRequestPrise(),thumbParameter.getHeight());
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
