/*
 * Turns accelerometer readings into a device rotation angle and tells registered listeners when it
 * changes. onResume registers the sensor listener at the rate given to the constructor, and
 * onPause unregisters it. Each reading is converted by calcAngle and dropped when the device lies
 * too flat. It is passed on only if it differs from the last reported angle and passes the jump
 * filter in isValidAngle. Listeners are called in the order they were added, on the thread that
 * delivers sensor events, and onDestroy clears them.
 */
package com.huawei.cardreader.control;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.huawei.contactscamcard.HwLog;

import java.util.ArrayList;
import java.util.List;

public class OrientationController
{

    /**
     * TAG
     */
    private static final String TAG = "OrientationController";



    private SensorManager mSensorManager;

    private Sensor mSensor;

    /**
     * Guards against registering or unregistering twice when lifecycle calls repeat.
     */
    private boolean mEnabled = false;

    private SensorEventListener mSensorEventListener;

    private List<OrientationChangedLisenter> mLisenters;

    /**
     * -1 until the first reading, which is accepted whatever its angle.
     */
    private int mOrientation = -1;

    /**
     * Sampling delay handed to registerListener; SENSOR_DELAY_NORMAL by default.
     */
    private int mRate;

    public OrientationController(Context context)
    {
        this(context,SensorManager.SENSOR_DELAY_NORMAL);
    }

    public OrientationController(Context context, int rate)
    {
    	Object sensorService = context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorService instanceof SensorManager) {
			mSensorManager = (SensorManager) sensorService;
		}
        mLisenters = new ArrayList<OrientationChangedLisenter>(1);
        mRate = rate ;
        // Without a sensor service or an accelerometer, both sensor and listener stay null, and
        // onResume and onPause only log.
        mSensor = mSensorManager != null ? mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
        mSensorEventListener = mSensor != null ? new SensorEventListenerImpl() : null;
    }

    public void onResume()
    {
        if (mSensor == null)
        {
            HwLog.w(TAG, "Cannot detect sensors. Not enabled");
            return;
        }

        if (!mEnabled)
        {
            HwLog.d(TAG, "OrientationEventListener enabled");
            if (mSensorManager != null) {
				mSensorManager.registerListener(mSensorEventListener, mSensor, mRate);
			}
            mEnabled = true;
        }
    }

    public void onPause()
    {
        if (mSensor == null)
        {
            HwLog.w(TAG, "Cannot detect sensors. Invalid disable");
            return;
        }

        if (mEnabled)
        {
            HwLog.d(TAG, "OrientationEventListener disabled");
            if (mSensorManager != null) {
				mSensorManager.unregisterListener(mSensorEventListener);
			}
            mEnabled = false;
        }
    }

    public void onDestroy()
    {
        // Call onPause first: the manager reference is dropped here, so the listener could no
        // longer be unregistered afterwards.
        mSensorManager = null;
        mLisenters.clear();
    }

    private void onOrientationChanged(int orientation)
    {
        for (OrientationChangedLisenter lisenter : mLisenters)
        {
            lisenter.onOrientationChanged(orientation);
        }
    }

    public void addOrientationLisenter(OrientationChangedLisenter lisenter)
    {
        // Duplicates are ignored, so a listener is notified once per change.
        if (!mLisenters.contains(lisenter))
        {
            mLisenters.add(lisenter);
        }
    }

    public interface OrientationChangedLisenter
    {
        public void onOrientationChanged(int currentOrientation);
    }

    private class SensorEventListenerImpl implements SensorEventListener
    {
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
            // do nothing
        }
        /**
         * Counts rejected large jumps since the last reset; an accepted angle or a flat reading
         * sets it back to 0.
         */
        private int retryNum = 0;
        public void onSensorChanged(SensorEvent event)
        {
            // Only three-axis readings are used.
            if (event == null || event.values == null || event.values.length != 3) {
                HwLog.w(TAG, "onSensorChanged: param is invalid");
                return;
            }

            // At rest the accelerometer reads the reaction to gravity, so the values are negated
            // to point along gravity.
            float xG = -event.values[0];
            float yG = -event.values[1];
            float zG = -event.values[2];

            int angle = calcAngle(AngleOrientation.COORDINATE_Z, xG, yG, zG);

            // -1 means the device is too flat for a usable angle, and no change is reported.
            if (angle == -1) {
            	retryNum = 0;
                return;
            }

            // An unchanged angle neither notifies listeners nor resets the retry count.
            if (angle != mOrientation ) {
            	if(isValidAngle(angle,mOrientation)) {
                    retryNum = 0;
                    mOrientation = angle;
                    onOrientationChanged(mOrientation);
				} 
            	return;
			}
        }

        private boolean isValidAngle(int newAngle,int oldAngle) {
        	// Once ten jumps have been rejected without a reset, the next differing angle is
        	// accepted, so a real large turn is reported late rather than never.
        	if(retryNum >= 10 || oldAngle == -1) {
        		return true;
        	}
            int diff = Math.abs(newAngle - oldAngle);
            // Measures the gap around the circle: old 350 and new 10 give diff 340, shortest 20,
            // accepted; old 0 and new 90 give 90, rejected.
            int shortestDiff = diff > 180 ? 360 - diff : diff;
            if (shortestDiff > 45) {
            	retryNum ++;
            	return false;
            }
            return true;
        }

        private int calcAngle(AngleOrientation type, float xG, float yG, float zG) {
            float x, y, z;
            switch (type) {
                case COORDINATE_X:
                    x = yG;
                    y = xG;
                    z = zG;
                    break;
                case COORDINATE_Y:
                    x = xG;
                    y = yG;
                    z = zG;
                    break;
                case COORDINATE_Z:
                    // For COORDINATE_Z, the device y reading takes the z slot that feeds atan2,
                    // and the device z reading becomes the tilt-test value.
                    x = xG;
                    y = zG;
                    z = yG;
                    break;
                default:
                    x = 0f;
                    y = 0f;
                    z = 0f;
                    break;
            }

            int result = -1;
            // Requires gravity in the screen plane to be at least half its part along the screen
            // normal; a device lying flat, e.g. values (0, 0, 9.8), fails the test and yields -1.
            if ((4 * (x * x + z * z)) >= y * y) {
                // 57.29578 converts radians to degrees. Upright values (0, 9.8, 0) give atan2(9.8,
                // 0) = 90 degrees and a result of 0. Values (9.8, 0, 0) give 180 degrees and a
                // result of -90, which wraps to 270.
                float rad = (float) Math.atan2(-z, x);
                result = 90 - Math.round(rad * 57.29578F);
                // The loops wrap the result into 0..359.
                while (result >= 360) {
                    result -= 360;
                }
                while (result < 0) {
                    result += 360;
                }
            }
            return result;
        }
    }

    enum AngleOrientation {
        COORDINATE_X,
        COORDINATE_Y,
        COORDINATE_Z,
    }
}
