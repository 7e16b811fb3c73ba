package com.huawei.cardreader.ui;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Feeds touch events to a SlideGestureDetector and passes the slides it finds on to the
 * OnSlideListener.
 */
public class GestureRecognizer implements SlideGestureDetector.OnSlideGestureListener {

    private final SlideGestureDetector mDetector;

    private OnSlideListener mListener;

    public GestureRecognizer(Context context) {
        mDetector = new SlideGestureDetector(context, this);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    @Override
    public boolean onSlide(float velocityX, float velocityY) {
        return mListener.onSlide(velocityX, velocityY);
    }
}
