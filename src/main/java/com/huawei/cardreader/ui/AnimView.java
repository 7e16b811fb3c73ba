/*
 * Draws a card-detection overlay over the camera preview. mBorders holds four x,y corners in
 * preview pixels, and these are scaled to the view. onDraw uses them for a white outline and then
 * for one layer chosen by playAnim: a black mask that closes in on the card, a tinted fill, or a
 * bitmap reveal. The closing mask redraws itself with postInvalidate for each frame until frame
 * 20, then reports through mAnimationCallback. changeIdleState clears the corners and the frame
 * count, and posts the idle hint to the TextView given to setDetectStateText.
 */
package com.huawei.cardreader.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.huawei.cardreader.preview.CardOverlayView;
import com.huawei.contactscamcard.HwLog;
import com.huawei.contactscamcard.R;

public class AnimView extends View implements CardOverlayView {

    private static final String TAG = "AnimView";
    private CardOverlayView.AnimCallback mAnimationCallback;

    /**
     * Drawing and hint state: 0 idle, 1 closing mask, 2 bitmap reveal, 3 tinted card;
     * updateStateText also maps 4 to a positioning hint.
     */
    private int playAnim = 0;
    private int previewHeight;
    /**
     * Frames of the closing mask drawn so far; it counts up to 20 and only changeIdleState resets
     * it.
     */
    private int currentAnimFrame = 0;
    /**
     * Eight values, corners 0 to 3 as x,y pairs in preview pixels; while null, onDraw draws
     * nothing.
     */
    private int[] mBorders;
    private Path path = new Path();
    private boolean mIsShowRect = false;
    private boolean mIsShowBorder = false;
    /**
     * Share of mDstBmp rows that drawEhance shows, from 0 to 1.
     */
    private float progress = 0.0f;
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    private Paint paint = new Paint();
    private Bitmap mSrcBmp;
    private Bitmap mDstBmp;
    private TextView mTextView;

    public AnimView(Context context) {
        this(context, null);
    }

    public AnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsShowBorder = false;
    }

    public void setDetectStateText(TextView textView) {
        mTextView = textView;
    }

    @Override
    public void changeIdleState() {
        // Resetting the frame lets the next mask start again from the view edges; postInvalidate
        // allows this call from a thread other than the UI thread.
        mBorders = null;
        playAnim = 0;
        currentAnimFrame = 0;
        postInvalidate();
        updateStateText();
    }

    /**
     * States 2 and any unmapped value hide the hint; the change is posted to the UI thread, so
     * mTextView must be set before any state change.
     */
    private void updateStateText() {
        final int textResId;
        switch (playAnim) {
            case 0:
                textResId = R.string.detect_state_idle;
                break;
            case 2:
                textResId = -1;
                break;
            case 3:
                textResId = R.string.detect_state_near;
                break;
            case 4:
                textResId = R.string.detect_state_position;
                break;
            default:
                textResId = -1;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (textResId != -1) {
                    mTextView.setVisibility(VISIBLE);
                    mTextView.setText(textResId);
                } else {
                    mTextView.setVisibility(GONE);
                }
            }
        });
    }

    @SuppressLint("AvoidMax/Min")
    private Point newPoint(float startX, float startY, float endX, float endY, int currentFrame) {
        // Linear step over 20 frames that stays at the end point from frame 20 on; frame 5 gives
        // fraction 0.25, so start x 1080 and end x 300 give 1080 - 780 * 0.25 = 885.
        float fraction = Math.min(currentFrame / 20.0F, 1.0F);
        float x = startX + (endX - startX) * fraction;
        float y = startY + fraction * (endY - startY);
        return new Point((int) x, (int) y);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mBorders == null) {
            return;
        }
        // The outline is drawn before the state layer, which may paint over it.
        if (mIsShowBorder) {
            drawBorder(canvas);
        }
        if (playAnim == 1) {
            drawFindCard(canvas);
        } else if (playAnim == 2) {
            drawEhance(canvas);
        } else if (playAnim == 3 && mIsShowRect) {
            drawRect(canvas);
        } else {
            HwLog.w(TAG, "onDraw: no playAnim matched, so ignore it.");
        }
    }

    private void drawBorder(Canvas canvas) {
        if (previewHeight == 0) {
            return;
        }

        paint.setStrokeWidth(3f);
        paint.setColor(Color.WHITE);

        // Scales by view width over preview height; width 1080 and previewHeight 1440 give 0.75,
        // so a corner x of 400 lands at 300. A previewHeight of 0 returns above instead of
        // dividing by it.
        float ratio = (float) getWidth() / previewHeight;
        canvas.drawLine(ratio * mBorders[0],
                ratio * mBorders[1],
                ratio * mBorders[2],
                ratio * mBorders[3],
                paint);

        canvas.drawLine(ratio * mBorders[2],
                ratio * mBorders[3],
                ratio * mBorders[4],
                ratio * mBorders[5],
                paint);

        canvas.drawLine(ratio * mBorders[4],
                ratio * mBorders[5],
                ratio * mBorders[6],
                ratio * mBorders[7],
                paint);

        canvas.drawLine(ratio * mBorders[6],
                ratio * mBorders[7],
                ratio * mBorders[0],
                ratio * mBorders[1],
                paint);

    }

    private void drawFindCard(Canvas canvas) {
        if (previewHeight == 0) {
            return;
        }

        int viewWidth = getWidth();
        float ratio = (float) getWidth() / previewHeight;

        // Each draw advances one frame, so the animation speed follows the redraw rate.
        currentAnimFrame++;

        path.reset();

        float previewWidth = viewWidth;
        float previewHeightOnView = getHeight();

        // The view's top-right, bottom-right, bottom-left and top-left corners move towards card
        // corners 0 to 3.
        Point point = newPoint(previewWidth, 0, ratio * mBorders[0], ratio * mBorders[1], currentAnimFrame);
        path.moveTo(point.x, point.y);
        point = newPoint(previewWidth, previewHeightOnView, ratio * mBorders[2], ratio * mBorders[3], currentAnimFrame);
        path.lineTo(point.x, point.y);
        point = newPoint(0, previewHeightOnView, ratio * mBorders[4], ratio * mBorders[5], currentAnimFrame);
        path.lineTo(point.x, point.y);
        point = newPoint(0, 0, ratio * mBorders[6], ratio * mBorders[7], currentAnimFrame);
        path.lineTo(point.x, point.y);
        path.close();

        canvas.save();
        // DIFFERENCE clipping keeps the black fill outside the moving quadrilateral.
        canvas.clipPath(path, Region.Op.DIFFERENCE);

        canvas.drawColor(Color.BLACK);
        canvas.restore();

        // Completion is reported only at frame 20, and redraws stop there; mAnimationCallback must
        // be set by then.
        if (currentAnimFrame == 20) {
            mAnimationCallback.onAnimComplete();
        } else if (currentAnimFrame < 20) {
            postInvalidate();
        } else {
            HwLog.w(TAG, "drawFindCard: currentAnimFrame > MAX_FRAME, so ignore it.");
        }
    }

    private void drawRect(Canvas canvas) {
        if (previewHeight == 0) {
            return;
        }

        float ratio = (float) getWidth() / previewHeight;
        path.reset();
        Point point = new Point((int) (ratio * mBorders[0]), (int) (ratio * mBorders[1]));
        path.moveTo(point.x, point.y);
        point.set((int) (ratio * mBorders[2]), (int) (ratio * mBorders[3]));
        path.lineTo(point.x, point.y);
        point.set((int) (ratio * mBorders[4]), (int) (ratio * mBorders[5]));
        path.lineTo(point.x, point.y);
        point.set((int) (ratio * mBorders[6]), (int) (ratio * mBorders[7]));
        path.lineTo(point.x, point.y);
        path.close();

        canvas.save();

        // Only the inside of the card quadrilateral is filled.
        canvas.clipPath(path);
        canvas.drawColor(0x88C0FF3E);

        canvas.restore();
    }

    private void drawEhance(Canvas canvas) {
        canvas.drawColor(Color.DKGRAY);

        // Centres the bitmap; when it is larger than the view, the offset is clamped to 0, so it
        // sits at the top-left and is cut off on the right or bottom.
        int left = (getWidth() - mSrcBmp.getWidth()) / 2;
        int top = (getHeight() - mSrcBmp.getHeight()) / 2;

        if (left < 0) {
            left = 0;
        }
        if (top < 0) {
            top = 0;
        }

        dstRect.set(left, top, left + mSrcBmp.getWidth(), top + mSrcBmp.getHeight());
        canvas.drawBitmap(mSrcBmp, null, dstRect, paint);

        // Rows are counted from mSrcBmp's size; with height 800 and progress 0.5, the first 400
        // rows of mDstBmp cover the first 400 rows drawn.
        srcRect.set(0, 0, mSrcBmp.getWidth(), (int) (mSrcBmp.getHeight() * progress));
        dstRect.set(left, top, left + mSrcBmp.getWidth(),
                top + (int) (mSrcBmp.getHeight() * progress));
        canvas.drawBitmap(mDstBmp, srcRect, dstRect, paint);
    }
}
