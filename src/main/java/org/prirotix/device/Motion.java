/*
 * Combines accelerometer and magnetometer readings into Euler angles, keeps the latest gyroscope,
 * gravity and linear-acceleration samples, and passes all four arrays to
 * Device.handleNativeOnMotion no more often than the configured interval. The caller builds it
 * with an Activity, checks isAvailable, calls start to register for all five sensors and calls
 * stop to unregister. onSensorChanged runs for every sample from any of them. The arrays are
 * reused between callbacks, so each forward carries the newest value of every sensor rather than
 * one sample per call. Yaw is reported relative to the first non-zero heading seen after start.
 */
package org.prirotix.device;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the motion sensors and forwards orientation, rotation rate, gravity and
 * linear acceleration to native code.
 */
public class Motion implements SensorEventListener {
  /**
   * Accuracy changes are ignored; readings are used whatever accuracy they report.
   */
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }
  /**
   * Standard gravity in m/s², used to express gravity and linear acceleration in units of g.
   */
  private static final float EARCH_G = 9.81F;

  /**
   * getDefaultSensor returns null for a type the device lacks, so isAvailable should be checked
   * before start.
   */
  public Motion(Activity mActivity) {
    this.mActivity = mActivity;
    mSensorManager = (SensorManager) mActivity.getSystemService(mActivity.SENSOR_SERVICE);
    // 加速
    mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    // 线性加速
    mLineAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
    // 陀螺仪
    mGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    // 磁场
    mCompass = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    // 重力
    mGravity = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
  }

  /**
   * True only when the manager exists and all five sensor types have a default sensor; a missing
   * manager or any exception gives false.
   */
  public boolean isAvailable() {
    boolean aAvailable = true;
    try {
      if (mSensorManager != null) {
        aAvailable = aAvailable && mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
        aAvailable = aAvailable && mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
        aAvailable = aAvailable && mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
        aAvailable = aAvailable && mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null;
        aAvailable = aAvailable && mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION) != null;
        return aAvailable;
      }
    } catch (Exception e) {
    }
    return false;
  }

  public void start() {
    // Each start takes a new reference yaw
    mInitYaw = Float.MAX_VALUE;
    // Reset together with mInitYaw so that the next non-zero heading is captured again.
    isFirstEulor = false;
    try {
      // All five sensors use the game-rate delay; the rate of forwarding is throttled separately
      // by mInterval.
      mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
      mSensorManager.registerListener(this, mCompass, SensorManager.SENSOR_DELAY_GAME);
      mSensorManager.registerListener(this, mGyroscope, SensorManager.SENSOR_DELAY_GAME);
      mSensorManager.registerListener(this, mGravity, SensorManager.SENSOR_DELAY_GAME);
      mSensorManager.registerListener(this, mLineAccelerometer, SensorManager.SENSOR_DELAY_GAME);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Unregisters this listener from every sensor at once; the cached arrays keep their last values.
   */
  public void stop() {
    try {
      mSensorManager.unregisterListener(this);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * pInterval is in seconds, because onSensorChanged compares it with elapsed nanoseconds
   * multiplied by NS2S.
   */
  public void setInterval(double pInterval) {
    try {
      mInterval = pInterval;
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public double getInterval() {
    return mInterval;
  }

  public void onSensorChanged(SensorEvent event) {
    // Set only for accelerometer or magnetometer samples, the two inputs to the orientation.
    boolean hasChange = false;
    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
      accelerometerValues[0] = event.values[0];
      accelerometerValues[1] = event.values[1];
      accelerometerValues[2] = event.values[2];
      hasChange = true;
    }

    if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
      compassFieldValues[0] = event.values[0];
      compassFieldValues[1] = event.values[1];
      compassFieldValues[2] = event.values[2];
      hasChange = true;
    }

    if (hasChange == true) {
      float[] R;
      R = new float[9];
      // R is rebuilt from the latest stored pair, so a sample from either sensor recomputes the
      // orientation using the other sensor's last value.
      SensorManager.getRotationMatrix(R, null, accelerometerValues,
              compassFieldValues);
      // Fills eulorValues with azimuth, pitch and roll in radians; the azimuth at index 0 is
      // rewritten below.
      SensorManager.getOrientation(R, eulorValues);
      // The first non-zero yaw becomes the reference; later yaws are reported relative to it
      if (mInitYaw == Float.MAX_VALUE && isFirstEulor == false && eulorValues[0] != 0) {
        mInitYaw = (float) Math.toDegrees(eulorValues[0]);
        eulorValues[0] = 0;
        isFirstEulor = true;
      } else if (mInitYaw == Float.MAX_VALUE) {
        // Until a reference is captured, yaw is reported as 0.
        eulorValues[0] = 0;
      } else {
        float yaw = (float) Math.toDegrees(eulorValues[0]);
        yaw = yaw - mInitYaw;
        // Wraps the difference into [-180, 180]: with reference 170° and heading -170°, -340
        // becomes 20°.
        if (yaw < -180f) {
          yaw += 360f;
        } else if (yaw > 180f) {
          yaw -= 360f;
        }

        // Goes back to radians with the sign flipped, so 20° is sent as about -0.349.
        eulorValues[0] = (float) Math.toRadians(yaw) * -1;
      }
    }

    if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
      gyroscopeValues[0] = event.values[0];
      gyroscopeValues[1] = event.values[1];
      gyroscopeValues[2] = event.values[2];
    }
    // 获取重力
    if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
      // Negated and divided by EARCH_G, so a device lying flat that reports 9.81 on z sends -1.0.
      gravityValues[0] = (float) (-1.0 * event.values[0] / EARCH_G);
      gravityValues[1] = (float) (-1.0 * event.values[1] / EARCH_G);
      gravityValues[2] = (float) (-1.0 * event.values[2] / EARCH_G);
    }
    // 获取线性加速度
    if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
      // Scaled to g without a sign change: 4.905 m/s² becomes 0.5.
      lineAccelerValues[0] = event.values[0] / EARCH_G;
      lineAccelerValues[1] = event.values[1] / EARCH_G;
      lineAccelerValues[2] = event.values[2] / EARCH_G;
    }
    long curTime = System.nanoTime();
    // An event from any sensor forwards once at least mInterval seconds have passed; with the
    // default 0.1 s and samples 20 ms apart, every fifth event is forwarded.
    if ((curTime - mLastCallBackTime) * NS2S >= mInterval) {
      Device.handleNativeOnMotion(eulorValues, gyroscopeValues, gravityValues, lineAccelerValues);
      // The time is read again after the native call, so the next interval starts when that call
      // returns.
      mLastCallBackTime = System.nanoTime();
    }

  }

  private SensorManager mSensorManager;
  private Activity mActivity;
  private double mInterval = 0.1f;
  private static final float NS2S = 1.0f / 1000000000.0f;
  private long mLastCallBackTime = 0;
  private Sensor mAccelerometer;
  private Sensor mGyroscope;
  private Sensor mCompass;
  private Sensor mGravity;
  private Sensor mLineAccelerometer;

  /**
   * These arrays are overwritten in place, and the native call receives the same array objects
   * every time.
   */
  private final float[] accelerometerValues = new float[3];

  // 磁场数据
  private final float[] compassFieldValues = new float[3];
  private final float[] gyroscopeValues = new float[3];
  private final float[] gravityValues = new float[3];
  private final float[] lineAccelerValues = new float[3];



  // 欧拉角
  private final float[] eulorValues = new float[3];

  /**
   * Float.MAX_VALUE means no reference yaw has been taken yet; because the field is static, all
   * Motion instances share it.
   */
  private static float mInitYaw = Float.MAX_VALUE;
  private boolean isFirstEulor = false;

}
