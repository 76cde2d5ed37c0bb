// Stand-in for the game engine's Device native bridge (engine Java layer, not served by any registry).
package org.prirotix.device;

/**
 * Keeps copies of the motion values last handed to native code (null until the first call).
 */
public class Device {
    public static float[] lastOrientation;
    public static float[] lastRotationRate;
    public static float[] lastGravity;
    public static float[] lastLinearAcceleration;

    public static void handleNativeOnMotion(float[] orientation, float[] rotationRate, float[] gravity, float[] linearAcceleration) {
        lastOrientation = copy(orientation);
        lastRotationRate = copy(rotationRate);
        lastGravity = copy(gravity);
        lastLinearAcceleration = copy(linearAcceleration);
    }

    private static float[] copy(float[] values) {
        return values == null ? null : values.clone();
    }
}
