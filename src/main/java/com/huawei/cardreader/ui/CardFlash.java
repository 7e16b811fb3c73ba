/*
 * Lays out a torch button, an icon and a label, that switch the camera flash on and off. A tap on
 * either child flips mIsOpen and calls turnOnFlashMode. That method resets the icon, asks the host
 * CardCamera's Camera2Helper to open or close the flash, and then sets the label and icon for the
 * new state.
 */
package com.huawei.cardreader.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.cardreader.CardCamera;
import com.huawei.cardreader.util.Camera2Helper;
import com.huawei.contactscamcard.HwLog;
import com.huawei.contactscamcard.R;

/**
 * CardFlash support flash light on and off.
 */
public class CardFlash extends RelativeLayout {

    private static final String TAG = "CardFlash";

    /**
     * Icons paired by index with the views array in resetFlashButtonState; both must keep the same
     * length.
     */
    private static final int[] BUTTON_COLOR_RES = {R.drawable.ic_turn_light_on};

    private ImageView mFlashTorch;
    private TextView mFlashTorchText;

    /**
     * Whether the flash should be on; taps flip it and every turnOnFlashMode call overwrites it.
     */
    private boolean mIsOpen = false;

    public CardFlash(Context context) {
        super(context);
    }

    public CardFlash(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardFlash(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Camera2Helper getCamera2Helper() {
        // Only a CardCamera host supplies the helper; any other context gets null.
        Context context = getContext();
        if (context instanceof CardCamera) {
            return ((CardCamera) context).getCamera2Helper();
        }
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so they are looked up here; either one may be
        // missing.
        mFlashTorch = findViewById(R.id.flash_always_on);
        mFlashTorchText = findViewById(R.id.card_flash_on_text);
        if (mFlashTorch != null) {
            mFlashTorch.setOnClickListener(mFlashListener);
            mFlashTorch.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        if (mFlashTorchText != null) {
            mFlashTorchText.setOnClickListener(mFlashListener);
            mFlashTorchText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    /**
     * Set by the field initializer during construction, so it is already there when
     * onFinishInflate attaches it.
     */
    private OnClickListener mFlashListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                HwLog.e(TAG, "onClick: view is null");
                return;
            }
            // Starts from off, so the first tap turns the flash on.
            mIsOpen = !mIsOpen;
            turnOnFlashMode(mIsOpen);
        }
    };

    /**
     * turn on flash light of camera.
     *
     * @param flash true for turn on and false for turn off
     */
    public void turnOnFlashMode(boolean flash) {
        mIsOpen = flash;
        // The reset runs first, and the icon it sets is then replaced by the on or off icon below.
        resetFlashButtonState();

        Camera2Helper helper = getCamera2Helper();
        // Without a helper the camera calls are skipped, but the label and icon still change.
        if (flash) {
            if (helper != null) {
                helper.openFlash();
            }

            if (mFlashTorchText != null) {
                mFlashTorchText.setText(R.string.card_turn_light_off);
            }
            if (mFlashTorch != null) {
                mFlashTorch.setImageDrawable(getResources().getDrawable(R.drawable.ic_turn_light_off));
            }
        } else {
            if (helper != null) {
                helper.closeFlash();
            }

            if (mFlashTorchText != null) {
                mFlashTorchText.setText(R.string.card_turn_light_on);
            }
            if (mFlashTorch != null) {
                mFlashTorch.setImageDrawable(getResources().getDrawable(R.drawable.ic_turn_light_on));
            }
        }
    }

    private void resetFlashButtonState() {
        // Each icon in BUTTON_COLOR_RES is tinted white and put on the view at the same index, and
        // that view's selected state is cleared; a null drawable is logged and skipped.
        ImageView[] views = {mFlashTorch};
        for (int i = 0; i < BUTTON_COLOR_RES.length; i++) {
            Drawable drawable = getResources().getDrawable(BUTTON_COLOR_RES[i]);
            if (drawable == null) {
                HwLog.e(TAG, "resetFlashButtonState drawable is null");
                continue;
            }
            drawable.setTint(Color.WHITE);
            if (views[i] != null) {
                views[i].setImageDrawable(drawable);
                views[i].setSelected(false);
            }
        }
    }
}
