package com.huawei.cardreader.state;

import android.app.Activity;
import android.util.Size;

public interface IcardUiState {

    /**
     * Show thumb operations of the UI interface.
     * @param activity Current activity.
     * @param thumbParameter Thumb params for creating the thumb UI.
     */
    void showThumb(Activity activity ,ThumbParameter thumbParameter);

    /**
     * Mode change operations of the UI interface.
     * @param mode Current business mode.
     */
    void onModeChange(String mode);

    /**
     * Resume operations of the UI interface.
     */
    void onResume();

    /**
     * Pause operations of the UI interface.
     */
    void onPause();

    /**
     * Back pressed operations of the UI interface.
     * @return Whether back pressed is handled.
     */
    boolean onBackPressed();

    /**
     * Capture data passed to showThumb. The byte array is copied in setData and again on every
     * getData call, so holders never share it. setData needs a non-null array, and getData needs
     * setData to have been called first.
     */
    class ThumbParameter {
        private String mPath;
        private boolean mIsRequestPrise;
        private byte[] mData;
        private Size mSize;
        /**
         * Kept apart from mSize. Only single-mode recognition reads it.
         */
        private int mHeight;

        public String getPath() {
            return mPath;
        }

        public void setPath(String path) {
            mPath = path;
        }

        public boolean isRequestPrise() {
            return mIsRequestPrise;
        }

        public void setRequestPrise(boolean requestPrise) {
            mIsRequestPrise = requestPrise;
        }

        public byte[] getData() {
            byte[] data = new byte[mData.length];
            System.arraycopy(mData, 0, data, 0, mData.length);
            return data;
        }

        public void setData(byte[] data) {
            mData = new byte[data.length];
            System.arraycopy(data, 0, mData, 0, data.length);
        }

        public Size getSize() {
            return mSize;
        }

        public void setSize(Size size) {
            mSize = size;
        }

        public int getHeight() {
            return mHeight;
        }

        public void setHeight(int camHeight) {
            mHeight = camHeight;
        }
    }
}
