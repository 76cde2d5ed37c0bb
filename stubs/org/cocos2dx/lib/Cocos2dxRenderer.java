// Stand-in for the Cocos2d-x engine's Cocos2dxRenderer native key entry (engine Java layer, not served by any registry).
package org.cocos2dx.lib;

/**
 * Records key events instead of handing them to native code, so the game side can see them.
 */
public class Cocos2dxRenderer {
    public static int lastKeyCode = -1;
    public static boolean lastKeyPressed;
    public static int keyEventCount;

    public static void onNativeKeyEvent(int keyCode, boolean isPressed) {
        lastKeyCode = keyCode;
        lastKeyPressed = isPressed;
        keyEventCount++;
    }
}
