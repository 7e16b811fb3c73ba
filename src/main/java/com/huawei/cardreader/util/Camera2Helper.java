/*
 * Drives the back camera through camera2 and delivers JPEG bytes to the delegate. Opening the
 * camera and the TextureView's surface becoming available can happen in either order, and
 * createPreviewSession runs after each, so the session starts once both mCameraDevice and
 * mSurfaceTexture are set. One session feeds three surfaces: the view, the YUV frame reader under
 * the repeating preview request, and the JPEG picture reader, which only takePicture targets. The
 * delegate must be set before onStart, because openCamera and choosePreviewSize can call it.
 * onDestory ends the helper; the image thread it quits is started only in the constructor, so the
 * helper cannot be reused after that.
 */
package com.huawei.cardreader.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaActionSound;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.huawei.contactscamcard.HwLog;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Runs the back camera through camera2: the preview goes to the TextureView and, as JPEG frames,
 * to the delegate's onImageAvailable; takePicture hands a still JPEG to onAsyncImageDetected.
 * Camera and session callbacks run on the main thread, image callbacks on a background thread.
 * The still has the preview size, which the screen reads back through getPreviewSize.
 */
public class Camera2Helper {
    private static final String TAG = "Camera2Helper";

    /**
     * JPEG quality (0 to 100) for the converted preview frames only; stills arrive already
     * compressed by the camera.
     */
    private static final int FRAME_JPEG_QUALITY = 90;

    private final TextureView mTextureView;

    private final Activity mActivity;

    private final CameraManager mCameraManager;

    /**
     * Camera state, session and capture callbacks all run here, so the fields they set are read
     * and written on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Both readers' listeners run on this thread, so the YUV-to-JPEG conversion and the delegate's
     * image callbacks stay off the main thread.
     */
    private final HandlerThread mImageThread = new HandlerThread("Camera2Helper");

    private final MediaActionSound mSound = new MediaActionSound();

    /**
     * Called from the main thread for permission and size reports, and from the image thread for
     * frames and stills.
     */
    private ICamera2HelperDelegate mDelegate;

    private CameraDevice mCameraDevice;

    private CameraCaptureSession mCaptureSession;

    /**
     * Reused by updatePreview, triggerFocus and setFlashMode; it holds the current flash and
     * focus-trigger settings. It is null until the first session is built.
     */
    private CaptureRequest.Builder mPreviewRequestBuilder;

    /**
     * Null until the view's surface is available and again after it is destroyed;
     * createPreviewSession waits on it.
     */
    private SurfaceTexture mSurfaceTexture;

    /**
     * Still JPEGs of takePicture.
     */
    private ImageReader mPictureReader;

    /**
     * YUV preview frames, passed on as JPEG.
     */
    private ImageReader mFrameReader;

    /**
     * Also sizes both ImageReaders and the texture buffer; null until openCamera finds a camera
     * and a fitting size.
     */
    private Size mPreviewSize;

    /**
     * Kept apart from the request builder so that a session built later starts with the flash
     * already chosen.
     */
    private int mFlashMode = CameraMetadata.FLASH_MODE_OFF;

    /**
     * Between openCamera and the device's first callback, so that onStart does not open it twice.
     */
    private boolean mIsOpening = false;

    private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            mSurfaceTexture = texture;
            // Returns at once if the camera has not been chosen yet, because the transform needs
            // mPreviewSize.
            configureTransform(width, height);
            createPreviewSession();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            mSurfaceTexture = null;
            // Returning true lets the TextureView release the texture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            mIsOpening = false;
            mCameraDevice = camera;
            // Starts the session only if the view's surface is already there; otherwise the
            // texture callback does it.
            createPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            HwLog.w(TAG, "camera disconnected");
            releaseCamera(camera);
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            HwLog.e(TAG, "camera error " + error);
            releaseCamera(camera);
        }
    };

    private final ImageReader.OnImageAvailableListener mPictureListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // acquireNextImage rather than the latest, so that no still is dropped; the reader
            // holds at most two.
            Image image = reader.acquireNextImage();
            if (image == null) {
                return;
            }
            // A JPEG image has one plane, holding the compressed bytes.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] jpeg = new byte[buffer.remaining()];
            buffer.get(jpeg);
            // The bytes were copied out first, so the image can be closed before the delegate
            // runs, freeing its slot in the reader.
            image.close();
            onPictureTaken(jpeg);
        }
    };

    private final ImageReader.OnImageAvailableListener mFrameListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // acquireLatestImage drops older queued frames, so a slow conversion skips frames
            // instead of stalling the reader; null when none is queued.
            Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            byte[] jpeg = toJpeg(image);
            // Closed only after toJpeg, which reads its planes.
            image.close();
            onPreviewFrame(jpeg);
        }
    };

    public Camera2Helper(TextureView textureView, Activity activity) {
        mTextureView = textureView;
        mActivity = activity;
        mCameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        // The listener must be in place before the view's texture becomes available, or
        // createPreviewSession is never triggered from that side.
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        // Started here so that openCamera can take its looper for the reader handlers.
        mImageThread.start();
    }

    public void setDelegate(ICamera2HelperDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Opens the camera, or when it is open, starts its preview again.
     */
    public void onStart() {
        // An open device only needs its repeating request set again; while an open is pending,
        // nothing is done.
        if (mCameraDevice != null) {
            updatePreview();
        } else if (!mIsOpening) {
            openCamera();
        }
    }

    public void onDestory() {
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
            mCaptureSession = null;
        }
        mImageThread.quitSafely();
        // Both readers are created together in openCamera, so checking one covers the other.
        if (mPictureReader != null) {
            mPictureReader.close();
            mFrameReader.close();
        }
        mSound.release();
    }

    /**
     * Locks the focus and captures a still JPEG, which arrives through onAsyncImageDetected. The
     * focus stays locked until unlockFocus.
     */
    public void takePicture() {
        if (mCaptureSession == null) {
            HwLog.w(TAG, "takePicture: no capture session");
            return;
        }
        try {
            // The focus trigger goes out on the preview request first, so the still capture is
            // queued after it.
            triggerFocus(CameraMetadata.CONTROL_AF_TRIGGER_START);
            CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            // Only the picture reader is targeted, so this frame does not reach the view or the
            // frame reader.
            builder.addTarget(mPictureReader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            builder.set(CaptureRequest.FLASH_MODE, mFlashMode);
            // No capture callback is passed; the result arrives through mPictureListener.
            mCaptureSession.capture(builder.build(), null, mMainHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            HwLog.e(TAG, "takePicture failed");
        }
    }

    /**
     * Lets the focus follow the scene again and goes on with the preview.
     */
    public void unlockFocus() {
        if (mCaptureSession == null) {
            return;
        }
        try {
            // The builder's trigger is already back to idle, so the repeating request restarted
            // below does not trigger again.
            triggerFocus(CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
        } catch (CameraAccessException | IllegalStateException e) {
            HwLog.e(TAG, "unlockFocus failed");
        }
        updatePreview();
    }

    public void openFlash() {
        setFlashMode(CameraMetadata.FLASH_MODE_TORCH);
    }

    public void closeFlash() {
        setFlashMode(CameraMetadata.FLASH_MODE_OFF);
    }

    public void playMusic() {
        // Only plays the sound; it is not tied to takePicture.
        mSound.play(MediaActionSound.SHUTTER_CLICK);
    }

    /**
     * Turns and scales the preview so that the camera's landscape buffer fills a view of this size
     * upright in the display's current rotation.
     */
    public void configureTransform(int viewWidth, int viewHeight) {
        if (mPreviewSize == null) {
            return;
        }
        int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // Width and height are swapped because the buffer is landscape while this rect is compared
        // with the view upright.
        RectF bufferRect = new RectF(0, 0, mPreviewSize.getHeight(), mPreviewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // For a 1920x1080 view with a 1440x1080 preview: max(1080/1080, 1920/1440) = 1.333, so
            // the preview covers the view and its overflow is cropped.
            float scale = Math.max((float) viewHeight / mPreviewSize.getHeight(),
                    (float) viewWidth / mPreviewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            // ROTATION_90 has the value 1 and ROTATION_270 the value 3, giving -90 and 90 degrees
            // respectively.
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (rotation == Surface.ROTATION_180) {
            matrix.postRotate(180, centerX, centerY);
        }
        mTextureView.setTransform(matrix);
    }

    /**
     * The size of preview frames and stills; null until the camera has been chosen.
     */
    public Size getPreviewSize() {
        return mPreviewSize;
    }

    public CameraDevice getCameraDevice() {
        return mCameraDevice;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Package-private and called on the image thread, so the delegate receives stills there.
     */
    void onPictureTaken(byte[] jpeg) {
        mDelegate.onAsyncImageDetected(jpeg, this);
    }

    void onPreviewFrame(byte[] jpeg) {
        mDelegate.onImageAvailable(jpeg, this);
    }

    private void openCamera() {
        try {
            String cameraId = getBackCameraId();
            if (cameraId == null) {
                HwLog.e(TAG, "openCamera: no back camera");
                return;
            }
            // Chosen before the readers are made, since their sizes come from it.
            mPreviewSize = choosePreviewSize(mCameraManager.getCameraCharacteristics(cameraId));
            if (mPreviewSize == null) {
                HwLog.e(TAG, "openCamera: no preview size fits");
                return;
            }
            // Readers are made only on the first open; a later reopen after a disconnect keeps the
            // existing ones.
            if (mPictureReader == null) {
                Handler imageHandler = new Handler(mImageThread.getLooper());
                mPictureReader = ImageReader.newInstance(mPreviewSize.getWidth(), mPreviewSize.getHeight(),
                        ImageFormat.JPEG, 2);
                mPictureReader.setOnImageAvailableListener(mPictureListener, imageHandler);
                mFrameReader = ImageReader.newInstance(mPreviewSize.getWidth(), mPreviewSize.getHeight(),
                        ImageFormat.YUV_420_888, 2);
                mFrameReader.setOnImageAvailableListener(mFrameListener, imageHandler);
            }
            // Set before the call so that an onStart arriving before onOpened does not open a
            // second time; the catch blocks clear it.
            mIsOpening = true;
            mCameraManager.openCamera(cameraId, mStateCallback, mMainHandler);
        } catch (CameraAccessException e) {
            mIsOpening = false;
            HwLog.e(TAG, "openCamera failed");
        } catch (SecurityException e) {
            mIsOpening = false;
            mDelegate.onCameraPermissionNotAccepted(this);
        }
    }

    /**
     * The next onStart opens the camera again.
     */
    private void releaseCamera(CameraDevice camera) {
        // Clearing the flag and the device lets the next onStart call openCamera.
        mIsOpening = false;
        camera.close();
        mCameraDevice = null;
        mCaptureSession = null;
    }

    private String getBackCameraId() throws CameraAccessException {
        for (String cameraId : mCameraManager.getCameraIdList()) {
            // The first camera reporting LENS_FACING_BACK wins; a camera with no facing value is
            // skipped.
            Integer facing = mCameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                return cameraId;
            }
        }
        return null;
    }

    /**
     * A 4:3 size near 1440x1080. Tablets take a 16:9 size instead; when none fits, they keep the
     * 4:3 size and report it, so that the screen lays the preview out in that ratio.
     */
    private Size choosePreviewSize(CameraCharacteristics characteristics) {
        Size size = CardUtil.getBestSize(characteristics, CardUtil.getOptimalPreviewSize(), SurfaceTexture.class);
        if (!CardUtil.isTablet()) {
            return size;
        }
        // Tablets pick from the sizes a SurfaceTexture can take, filtered by TABLE_RATIO.
        Size tableSize = CardUtil.getOptimalPreviewSize(characteristics.get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(SurfaceTexture.class),
                CardUtil.TABLE_RATIO);
        if (tableSize != null) {
            return tableSize;
        }
        mDelegate.onTablePreviewSizeUnMatch(size);
        return size;
    }

    /**
     * Needs the open camera and the view's texture; whichever comes second starts the session.
     */
    private void createPreviewSession() {
        if (mCameraDevice == null || mSurfaceTexture == null) {
            return;
        }
        try {
            // The texture buffer gets the preview size, which configureTransform assumes when it
            // maps the buffer onto the view.
            mSurfaceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            Surface surface = new Surface(mSurfaceTexture);
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewRequestBuilder.addTarget(surface);
            mPreviewRequestBuilder.addTarget(mFrameReader.getSurface());
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE, mFlashMode);
            // Every surface any later request targets must be listed here, including the picture
            // reader that only takePicture uses.
            mCameraDevice.createCaptureSession(Arrays.asList(surface, mFrameReader.getSurface(),
                    mPictureReader.getSurface()), new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            mCaptureSession = session;
                            // The repeating preview starts only once the session is configured.
                            updatePreview();
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            HwLog.e(TAG, "preview session configure failed");
                        }
                    }, mMainHandler);
        } catch (CameraAccessException e) {
            HwLog.e(TAG, "createPreviewSession failed");
        }
    }

    private void updatePreview() {
        if (mCaptureSession == null) {
            return;
        }
        try {
            // A new repeating request replaces the previous one, which is how flash and focus
            // changes reach the running preview.
            mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mMainHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            HwLog.e(TAG, "updatePreview failed");
        }
    }

    /**
     * Sends the focus trigger once with the preview request, which then goes on without it.
     */
    private void triggerFocus(int trigger) throws CameraAccessException {
        // A trigger acts once; left in the builder, every later build of the repeating request
        // would fire it again, so it is reset to idle right after the single capture.
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, trigger);
        mCaptureSession.capture(mPreviewRequestBuilder.build(), null, mMainHandler);
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
    }

    /**
     * The torch lights through the repeating preview request; stills keep the same mode.
     */
    private void setFlashMode(int flashMode) {
        // Stored even before a session exists, so the next createPreviewSession applies it.
        mFlashMode = flashMode;
        if (mPreviewRequestBuilder != null) {
            mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE, flashMode);
            updatePreview();
        }
    }

    /**
     * YUV_420_888 to NV21 (the Y rows, then V and U interleaved at half size), compressed as JPEG
     * so that BitmapFactory can read it.
     */
    private static byte[] toJpeg(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer yBuffer = planes[0].getBuffer();
        // Full-size Y plus two quarter-size chroma planes: 640x480 gives 307200 + 2 * 76800 =
        // 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        int pos = 0;
        for (int row = 0; row < height; row++) {
            // The row stride can exceed the width, so each row is positioned separately and only
            // width bytes are copied.
            yBuffer.position(row * planes[0].getRowStride());
            yBuffer.get(nv21, pos, width);
            pos += width;
        }
        // Chroma has half the resolution in both directions, so there are height/2 rows of width/2
        // pairs.
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                // With a row stride of 640 and a pixel stride of 2, row 1, column 2 reads offset
                // 640 + 4 = 644.
                int offset = row * planes[1].getRowStride() + col * planes[1].getPixelStride();
                // NV21 puts V before U, so plane 2 is written first.
                nv21[pos++] = planes[2].getBuffer().get(offset);
                nv21[pos++] = planes[1].getBuffer().get(offset);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // No strides are passed, so YuvImage reads the array as tightly packed, which the loops
        // above produce.
        new YuvImage(nv21, ImageFormat.NV21, width, height, null)
                .compressToJpeg(new Rect(0, 0, width, height), FRAME_JPEG_QUALITY, out);
        return out.toByteArray();
    }
}
