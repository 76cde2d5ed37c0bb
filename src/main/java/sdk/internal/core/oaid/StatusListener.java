/*
 * Receives integer status codes forwarded by the shared dispatcher.
 */
package sdk.internal.core.oaid;

public interface StatusListener {
    void onStatus(int code);
}
