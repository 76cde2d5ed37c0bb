/*
 * Passes on one provider result to a weakly held CallBackListener. Both methods claim the
 * AtomicBoolean with compareAndSet, so whichever of onSuccess or onFailure runs first wins, and
 * later calls from any thread are logged and dropped. Failures go out with code 1008529, and
 * successes go through OaidHelper.cacheAndNotifyOaid.
 */
package sdk.internal.core.oaid;

import com.talsaren.sdk.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * MSA联盟OAID回调，用于MSA联盟特殊处理。
 *
 * 防止重复调用的保护机制。
 */
public final class MsaOaidCallback implements OaidCallback {
    /**
     * Supplied by the caller, so callbacks sharing one flag give only one answer between them.
     */
    public final AtomicBoolean called;
    public final WeakReference callbackRef;

    public MsaOaidCallback(AtomicBoolean called, WeakReference ref) {
        this.called = called;
        this.callbackRef = ref;
    }
    public void onFailure(String msg) {
        if (!this.called.compareAndSet(false, true)) {
            LogUtil.e("【ZENROVO】ImeiOaidProviderHelper: MSA oaid onfaild already called, ignore duplicate");
            return;
        }
        LogUtil.e( "【ZENROVO】ImeiOaidProviderHelper: Get MSA oaid failed: " + msg);
        OaidHelper.notifyFailure( this.callbackRef, "1008529" , msg);
    }

    public void onSuccess(String packageName, HashMap<String, String> oaidValues) {
        if (!this.called.compareAndSet(false, true)) {
            LogUtil.e("【ZENROVO】ImeiOaidProviderHelper: MSA oaid onSucceed already called, ignore duplicate");
            return;
        }
        // A null map yields a null oaid, which cacheAndNotifyOaid reports as an empty success.
        String oaid = oaidValues != null ? oaidValues.get("oaid") : null;
        LogUtil.i("【ZENROVO】ImeiOaidProviderHelper: Get MSA oaid success: " + oaid);
        OaidHelper.cacheAndNotifyOaid(this.callbackRef, oaid);
    }
}
