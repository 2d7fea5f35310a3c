package com.daltaro.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The {@code TiltDetector} tracks the tilt of the user's phone and fires a callback
 * up when the callback should slide.
 */
public class TiltDetector
{
    /**
     * The interface used to get tilt callbacks.
     */
    public interface TiltListener
    {
        void onTiltChanged(boolean isTilted);
    }

    private TiltListener callback;
    private Context context;

    private boolean listening = false;
    private SensorManager sensorManager;
    private Sensor sensor;
    private SensorTiltListener sensorListener;

    /**
     * Create a {@code TiltDetector} with a callback and context.
     */
    public TiltDetector(TiltListener callback, Context context)
    {
        this.callback = callback;
        // Only the application context is kept, so an Activity is not held on to.
        this.context = context.getApplicationContext();
    }

    /**
     * Turn the tilt detector on and off.
     */
    public void setListening(boolean shouldListen)
    {
        // Guarded by the listening flag, so repeated calls do not register twice. The flag is set
        // even if registration failed inside startListening().
        if (shouldListen && !listening)
        {
            startListening();
            listening = true;
        }
        else if ((!shouldListen) && listening)
        {
            stopListening();
            listening = false;
        }
    }

    /**
     * Starts listening for tilt events.  This will also lazy initialize the sensors used
     * in the event that this has never been called before.
     */
    private void startListening()
    {
        try
        {
            if (sensorManager == null)
            {
                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
                sensorListener = new SensorTiltListener();
            }

            // On a device without a rotation vector sensor, sensor is null and registration fails;
            // the exception is caught and printed.
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stops listening for tilt events.
     */
    private void stopListening()
    {
        if (sensorManager != null)
        {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    /**
     * Tilt state starts unknown (null), so the first reading that lands outside the 30–60° band
     * always fires a callback.
     */
    private class SensorTiltListener implements SensorEventListener
    {
        private Boolean tilted;

        @Override
        public void onSensorChanged(SensorEvent sensorEvent)
        {
            if (sensorEvent.sensor == sensor)
            {
                // Some devices report 5 rotation values; only the first 4 are passed on for the
                // matrix conversion.
                if (sensorEvent.values.length > 4)
                {
                    float[] truncatedRotationVector = new float[4];
                    System.arraycopy(sensorEvent.values, 0, truncatedRotationVector, 0, 4);

                    processRotation(truncatedRotationVector);
                }
                else
                {
                    processRotation(sensorEvent.values);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }

        private void processRotation(float[] rotationVector)
        {
            float[] rotationMatrix = new float[9];
            SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);

            // Re-map the axes for a phone held in portrait.
            float[] remappedPortraitMatrix = new float[9];

            // Remapping X to X and Y to Z gives a device held upright in portrait.
            SensorManager.remapCoordinateSystem(rotationMatrix,
                    SensorManager.AXIS_X,
                    SensorManager.AXIS_Z,
                    remappedPortraitMatrix);

            float[] orientation = new float[3];
            SensorManager.getOrientation(remappedPortraitMatrix, orientation);

            // Ignore readings while the pitch is beyond 60 degrees
            final float PITCH_MAX = 1.0471972f;
            // Readings are skipped while the phone is pitched past ±60° (π/3 rad), when roll is
            // not a reliable measure.
            if (Math.abs(orientation[1]) > PITCH_MAX)
            {
                return;
            }

            // Radians to degrees: 0.5 rad × 57.2958 ≈ 28.6°.
            float roll = orientation[2] * 57.2958f;

            // A roll past 60 degrees reports false, a roll back under 30 degrees reports true
            if ((tilted == null || tilted) && Math.abs(roll) > 60)
            {
                tilted = false;
                if (callback != null)
                    callback.onTiltChanged(tilted);
            }
            else if (tilted == null || !tilted)
            {
                if (Math.abs(roll) < 30)
                {
                    tilted = true;
                    if (callback != null)
                        callback.onTiltChanged(tilted);
                }

            }
        }
    }


}
