/*
 * Ends the splash flow by calling the manager's callback onFinish when the SDK reports success;
 * only success is overridden here.
 */
package pelletix.pelletix.pelletix;

import com.talsaren.sdk.ZgSplashManager;
import com.talsaren.sdk.listener.CallBackListener;

public class SplashCallback extends CallBackListener {
    public final ZgSplashManager splashManager;
    public SplashCallback(ZgSplashManager splashManager) {
        this.splashManager = splashManager;
    }
    @Override
    public void onSuccess(Object t) {
        splashManager.callback.onFinish();
    }
}
