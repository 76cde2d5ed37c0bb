/*
 * Callback interface whose one method receives a single int value.
 */
package app.core.common.callback;

public interface IntCallback {
    void onValue(int value);
}
