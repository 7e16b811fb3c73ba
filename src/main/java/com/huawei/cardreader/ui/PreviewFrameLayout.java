/*
 * On tablets, shrinks the measured content box to the largest area with the stored width-to-height
 * ratio. On other devices, passes the full offered size straight to FrameLayout. Both public
 * setters ignore non-positive values and request a new layout only when the ratio actually
 * changes.
 */
package com.huawei.cardreader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.cardreader.util.CardUtil;
import com.huawei.contactscamcard.HwLog;

import java.math.BigDecimal;
import java.math.MathContext;

public class PreviewFrameLayout extends FrameLayout {

    /**
     * Starts at 4/3, but the constructor's call flips it, so a newly built layout holds 0.75.
     */
    private double mAspectRatio = new BigDecimal(4).divide(new BigDecimal(3), MathContext.DECIMAL128).doubleValue();

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAspectRatioInternal(mAspectRatio, true);
    }

    private double getAspect() {
        return mAspectRatio;
    }

    private void setAspect(double aspect) {
        mAspectRatio = aspect;
    }

    public void setAspectRatio(double aspectRatio) {
        setAspectRatioInternal(aspectRatio, true);
    }

    public void setAspectTableRatio(double aspectRatio) {
        setAspectRatioTableInternal(aspectRatio, true);
    }

    private void setAspectRatioTableInternal(double aspectRatio, boolean inverse) {
        // A zero or negative ratio is only logged, and the current ratio stays as it was.
        if (aspectRatio <= 0.0) {
            HwLog.i("PreviewFrameLayout", "setAspectRatioTableInternal IllegalArgumentException");
            return;
        }
        if (!CardUtil.doubleEqual(getAspect(), aspectRatio)) {
            setAspect(aspectRatio);
            requestLayout();
        }
    }

    private void setAspectRatioInternal(double aspectRatio, boolean inverse) {
        if (aspectRatio <= 0.0) {
            HwLog.i("PreviewFrameLayout", "setAspectRatioInternal IllegalArgumentException");
            return;
        }

        // Values above 1 are inverted, so this path never stores a ratio over 1; for example, 16/9
        // becomes 0.5625.
        if (inverse && aspectRatio > 1) {
            aspectRatio = 1 / aspectRatio;
        }

        if (!CardUtil.doubleEqual(getAspect(), aspectRatio)) {
            setAspect(aspectRatio);
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int previewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int previewHeight = MeasureSpec.getSize(heightMeasureSpec);

        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();

        previewWidth -= hPadding;
        previewHeight -= vPadding;

        // On tablets, 1000x600 at ratio 0.75 gives width 450 (600 * 0.75), and 400x800 gives
        // height 533 (400 / 0.75 + .5, truncated).
        if (!CardUtil.isTablet()) {
            // noop
        } else if (previewWidth > previewHeight * mAspectRatio) {
            previewWidth = (int) (previewHeight * mAspectRatio + .5);
        } else {
            previewHeight = (int) (previewWidth / mAspectRatio + .5);
        }

        // Padding is added back so the exact specs cover the padded size.
        previewHeight += vPadding;
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(previewWidth + hPadding, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.EXACTLY));
    }
}
