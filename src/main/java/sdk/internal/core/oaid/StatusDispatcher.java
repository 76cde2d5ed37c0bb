/*
 * Keeps one lazily created shared dispatcher that forwards integer status codes to a single
 * settable listener.
 */
package sdk.internal.core.oaid;

public class StatusDispatcher {
    public StatusListener callback;
    public static StatusDispatcher instance = null;

    public static synchronized StatusDispatcher getInstance() {
        if (instance == null) {
            instance = new StatusDispatcher();
        }
        return instance;
    }

    public void dispatchStatus(int code) {
        // Codes sent before a listener is assigned are dropped, not queued.
        if (callback != null) {
            callback.onStatus(code);
        }
    }
}
