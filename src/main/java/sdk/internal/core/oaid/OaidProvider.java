package sdk.internal.core.oaid;

import android.content.Context;

/**
 * A source of the OAID that reports its result through a callback.
 */
public interface OaidProvider {

    void requestOaid(Context context, OaidCallback callback);

    /**
     * Return whether if this implementation is available.
     *
     * @return whether if this implementation is available.
     */
    boolean isAvailable();
}
