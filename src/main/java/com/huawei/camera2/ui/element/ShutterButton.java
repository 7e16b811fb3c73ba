/*
 * Gives an image button press feedback. The view registers itself as its own touch listener,
 * shrinks to 0.8 scale on press, and animates back to full size on release or cancel over 125 ms.
 * onTouch returns false on every path, so the event still reaches the view's normal handling, such
 * as click listeners.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import com.huawei.contactscamcard.HwLog;

/**
 * it's custom ImageView as Shutter Button for display custom effect </p>
 * in take picture
 */
public class ShutterButton extends ImageView implements View.OnTouchListener {
    /**
     * TAG
     */
    private static final String TAG = "ShutterButton";

    /**
     * Last started animator. It is cancelled before each new one, so the scale heads to the newest
     * target from wherever it stopped.
     */
    private ViewPropertyAnimator mAnimatorProperty;

    private float mTargetScale;

    public ShutterButton(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public ShutterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if ((v != null) && (event == null)) {
            HwLog.e(TAG, "onTouchEvent ignored, event is null");
            return false;
        }
        HwLog.i(TAG, "onTouchEvent with state " + event.getAction());
        // Moves and other actions fall through untouched, so only down, up and cancel change the
        // target scale.
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                startScaleAnimator(v, event);
                break;
            case MotionEvent.ACTION_DOWN:
                startScaleAnimator(v, event);
                break;
            case MotionEvent.ACTION_UP:
                startScaleAnimator(v, event);
                break;
            default:
                break;
        }
        return false;
    }

    private void startScaleAnimator(View v, MotionEvent event) {
        if (event == null) {
            return;
        }
        if (mAnimatorProperty != null) {
            mAnimatorProperty.cancel();
        }
        // Only a press shrinks the button. Up and cancel both restore 1.0, so an aborted touch
        // does not leave it shrunk.
        mTargetScale = (event.getAction() == MotionEvent.ACTION_DOWN) ? 0.8f : 1.0f;
        ensureScaleAnimator(v);
        mAnimatorProperty.start();
        HwLog.i(TAG, "animate start ");
    }

    private void ensureScaleAnimator(View v) {
        // Animates whichever view delivered the touch, normally this button.
        mAnimatorProperty = v.animate();
        mAnimatorProperty.scaleX(mTargetScale).scaleY(mTargetScale).setDuration(125);
    }

}
