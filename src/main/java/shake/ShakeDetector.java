/*
 * Turns each accelerometer reading into a g-force magnitude and calls the listener when it passes
 * the threshold, dropping repeats inside the slop window. Events are ignored while no listener is
 * set; the caller registers this object with a SensorManager.
 */
package shake;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports a shake: an acceleration above 2.7 g, at most once every
 * 500 ms.
 */
public class ShakeDetector implements SensorEventListener {

    public interface ShakeListener {
        void showFeedbackDialog();
    }

    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    private static final long SHAKE_SLOP_TIME_MS = 500;

    private ShakeListener listener;
    private long shakeTimestamp;

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (listener == null || event.sensor == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        // Dividing by standard gravity expresses each axis in g, so the threshold compares against
        // multiples of Earth gravity.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // Near 1 at rest, whatever the orientation.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        // Example: a reading of (0, 0, 29.4) m/s² gives about 3.0 g, above 2.7, so a shake is
        // reported.
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            long now = System.currentTimeMillis();
            // A spike within 500 ms of the last reported one is dropped. The timestamp starts at
            // 0, so the first shake passes.
            if (shakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
                return;
            }
            shakeTimestamp = now;
            listener.showFeedbackDialog();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Accuracy does not change the shake check.
    }
}
