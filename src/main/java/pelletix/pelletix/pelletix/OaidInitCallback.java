/*
 * Continues SDK initialisation after an OAID lookup: success and failure both log the outcome and
 * then call SdkHelper.initWithListener with the same helper, activity, bundle and listener. A
 * failed lookup therefore never stops init.
 */
package pelletix.pelletix.pelletix;

import android.app.Activity;
import android.os.Bundle;

import com.talsaren.sdk.listener.CallBackListener;
import com.talsaren.sdk.listener.InitListener;
import com.talsaren.sdk.utils.LogUtil;

public class OaidInitCallback extends CallBackListener {
    public final SdkHelper sdkHelper;
    public final Activity activity;
    public final Bundle bundle;
    public final InitListener listener;
    public OaidInitCallback(SdkHelper sdkHelper, Activity activity, Bundle bundle, InitListener listener) {
        this.sdkHelper = sdkHelper;
        this.activity = activity;
        this.bundle = bundle;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object oaid) {
        // A null oaid is logged as the text null instead of calling toString on it.
        LogUtil.i("【ZENROVO】ZenroVoHelper: initSdk, get oaid success:" + (null == oaid ? "null" : oaid.toString()));
        SdkHelper.initWithListener(sdkHelper, activity, bundle, listener);
    }

    @Override
    public void onFaild(Object errorCode, Object message) {
        // errorCode is joined to the text directly, while message is checked for null before
        // toString.
        LogUtil.e("【ZENROVO】ZenroVoHelper: initSdk, get oaid failed, errorCode:" + errorCode + ", errorMsg:" + (null == message ? "null" : message.toString()));
        SdkHelper.initWithListener(sdkHelper, activity, bundle, listener);
    }
}
