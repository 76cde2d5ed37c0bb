/*
 * Registers the five sensor types with Robolectric's shadow sensor manager, starts Motion and
 * feeds events straight to its listener. It then reads the results from Device's static last
 * arrays. The first magnetic reading fixes the reference yaw and later yaw is stored relative to
 * it; the interval throttles updates, and stop unregisters Motion from every sensor.
 */
package org.prirotix.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Motion hands sensor values to the engine's Device bridge. */
@RunWith(RobolectricTestRunner.class)
public class MotionTest {

    private static final int[] TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE,
            Sensor.TYPE_GRAVITY, Sensor.TYPE_LINEAR_ACCELERATION};

    private SensorManager manager;

    /**
     * Delivers synchronously to every registered listener, so Device can be checked on the very
     * next line.
     */
    private void send(int type, float... values) {
        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(manager.getDefaultSensor(type)).setValues(values).build());
    }

    @Test
    public void sensorEventsReachTheEngineRelativeToTheFirstYawAtTheSetInterval() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(manager);
        for (int type : TYPES) {
            shadow.addSensor(ShadowSensor.newInstance(type));
        }
        Motion motion = new Motion(activity);
        assertTrue(motion.isAvailable());
        // Interval 0 lets every event through; setting 3600 later holds back the next one.
        motion.setInterval(0);
        motion.start();
        for (int type : TYPES) {
            assertTrue(shadow.hasListener(motion, manager.getDefaultSensor(type)));
        }

        send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        // An accelerometer reading alone produces no orientation, so yaw is still 0.
        assertEquals("no reference yaw yet", 0f, Device.lastOrientation[0], 1e-4f);
        send(Sensor.TYPE_MAGNETIC_FIELD, -30, -30, -40); // heading 135 degrees becomes the reference
        assertArrayEquals(new float[] {0, 0, 0}, Device.lastOrientation, 1e-4f);
        send(Sensor.TYPE_MAGNETIC_FIELD, 30, -30, -40); // heading -135: -270 relative wraps to 90
        // The relative angle of -270 degrees wraps to 90 and is stored negated and in radians,
        // giving -π/2.
        assertEquals(-Math.PI / 2, Device.lastOrientation[0], 1e-4);

        send(Sensor.TYPE_GYROSCOPE, 0.1f, 0.2f, 0.3f);
        assertArrayEquals(new float[] {0.1f, 0.2f, 0.3f}, Device.lastRotationRate, 1e-6f);
        send(Sensor.TYPE_GRAVITY, 9.81f, 0, -4.905f);
        // Gravity is divided by 9.81 and negated: 9.81 gives -1 and -4.905 gives 0.5.
        assertArrayEquals(new float[] {-1f, 0f, 0.5f}, Device.lastGravity, 1e-6f);
        send(Sensor.TYPE_LINEAR_ACCELERATION, 1.962f, 0, -9.81f);
        // Linear acceleration is divided by 9.81 but keeps its sign: 1.962 gives 0.2 and -9.81
        // gives -1.
        assertArrayEquals(new float[] {0.2f, 0f, -1f}, Device.lastLinearAcceleration, 1e-6f);

        motion.setInterval(3600);
        send(Sensor.TYPE_GYROSCOPE, 9, 9, 9);
        // The values from the earlier gyroscope event remain, showing that the 9, 9, 9 event was
        // dropped.
        assertArrayEquals(new float[] {0.1f, 0.2f, 0.3f}, Device.lastRotationRate, 1e-6f);
        motion.stop();
        assertFalse(shadow.hasListener(motion));
    }
}
