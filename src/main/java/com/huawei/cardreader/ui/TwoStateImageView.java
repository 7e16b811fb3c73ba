/*
 * Image view that shows its enabled state through opacity: fully opaque when enabled, about 40
 * percent opaque when disabled.
 */
package com.huawei.cardreader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TwoStateImageView extends ImageView {

    private boolean mIsFilterEnabled = true;

    public TwoStateImageView(Context context) {
        this(context, null);
    }

    public TwoStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mIsFilterEnabled) {
            // Alpha uses the 0-255 scale here, so 255 * 0.4 truncates to 102, and the branch below
            // sets the final value.
            setAlpha((int) (255 * 0.4));
            if (enabled) {
                setAlpha(255);
            } else {
                setAlpha((int) (255 * 0.4));
            }
        }
    }
}
