/*
 * Adds nothing to its parent and passes the context straight to the superclass constructor.
 */
package sdk.internal.core.oaid;

import android.content.Context;

public final class DefaultOaidProvider extends MiitOaidProvider {
    public DefaultOaidProvider(Context context) {
        super(context);
    }
}
