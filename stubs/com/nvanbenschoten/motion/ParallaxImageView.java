package com.nvanbenschoten.motion;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the parallax image library (not served here): an ImageView whose image shifts with
 * the device's tilt, read from the accelerometer, by up to a tenth of its size.
 */
public class ParallaxImageView extends ImageView implements SensorEventListener {
    private static final float SHIFT = 0.1f;
    private final SensorManager sensorManager;

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /** Starts following the tilt. */
    public void a() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /** Stops following the tilt. */
    public void b() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = Math.max(-1f, Math.min(1f, event.values[0] / SensorManager.GRAVITY_EARTH));
        float y = Math.max(-1f, Math.min(1f, event.values[1] / SensorManager.GRAVITY_EARTH));
        scrollTo((int) (x * getWidth() * SHIFT), (int) (-y * getHeight() * SHIFT));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
