package com.huawei.cardreader.ui;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.huawei.cardreader.util.CardUtil;
import com.huawei.contactscamcard.AppSplitScreenUtils;

/**
 * Follows one gesture from down to up or cancel. It asks the listener whether a quick, long enough
 * move counts as a slide.
 */
public class SlideGestureDetector {

    private static final boolean IS_FOLD_SCREEN = CardUtil.isFoldScreen();

    private Context mContext;

    /**
     * down event that started the current gesture
     */
    private MotionEvent currentDownEvent;

    /**
     * gestures structure
     */
    private final OnSlideGestureListener slideGestureListener;

    /**
     * tracks the velocity of the current gesture
     */
    private VelocityTracker velocityTracker = null;

    private boolean mIsFoldedState = false;

    public SlideGestureDetector(Context context, OnSlideGestureListener onSlideGestureListener) {
        mContext = context;
        slideGestureListener = onSlideGestureListener;

        boolean isFreedomWindowMode = false;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            isFreedomWindowMode = AppSplitScreenUtils.isFreedomWindowMode(activity);
        }

        // Computed once here, so later fold or window-mode changes are not picked up. Only in this
        // state is the slide distance measured vertically.
        mIsFoldedState = IS_FOLD_SCREEN && CardUtil.isSquareScreen(context) && !isFreedomWindowMode;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (currentDownEvent != null) {
                    // Release the earlier copy before replacing it, so each gesture keeps only one
                    // copy.
                    currentDownEvent.recycle();
                }
                // events need to be saved and bound to the next event
                currentDownEvent = MotionEvent.obtain(event);
                // acquire a VelocityTracker and bind it to the current event action
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves after up or cancel, or before any down, are ignored because the tracker is
                // null then.
                if (velocityTracker == null) {
                    break;
                }
                velocityTracker.addMovement(event);
                float moveRange;
                if (mIsFoldedState) {
                    moveRange = Math.abs(event.getY() - currentDownEvent.getY());
                } else {
                    moveRange = Math.abs(event.getX() - currentDownEvent.getX());
                }
                long elapsedTime = event.getEventTime() - currentDownEvent.getEventTime();
                // The move must exceed 100 px within 500 ms of the down. For example, 150 px at
                // 300 ms qualifies, while 150 px at 600 ms does not.
                if (moveRange > 100 && elapsedTime < 500) {
                    // confirm the lower limit of the slide. Otherwise the slide gesture measured would be very sensitive.
                    // compute the current velocity in pixels per second
                    velocityTracker.computeCurrentVelocity(1000);
                    // let the listener decide whether this is a slide
                    if (slideGestureListener.onSlide(
                            velocityTracker.getXVelocity(), velocityTracker.getYVelocity())) {
                        // dispatch a cancel event to the activity

                        MotionEvent cancelEvent = MotionEvent.obtain(event);
                        // Sending a cancel to the activity stops the views that saw the down from
                        // also handling this gesture.
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        if (mContext instanceof Activity) {
                            Activity activity = (Activity) mContext;
                            activity.dispatchTouchEvent(cancelEvent);
                        }
                        cancelEvent.recycle();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // recycle the resources
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            default:
                break;
        }
        // Every event is reported as consumed, whether or not a slide was recognised.
        return true;
    }

    public interface OnSlideGestureListener {

        /**
         * enforce on slide detection
         *
         * @param velocityX the velocity along the x axis
         * @param velocityY the velocity along the y axis
         * @return whether the gesture was handled as a slide
         */
        boolean onSlide(float velocityX, float velocityY);
    }
}
