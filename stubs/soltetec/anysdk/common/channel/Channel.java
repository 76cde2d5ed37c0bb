// Stand-in for the channel framework's base Channel class (outside framework, not served by any registry).
package soltetec.anysdk.common.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.HashMap;

import soltetec.anysdk.common.base.utils.AnyHashMap;
import soltetec.anysdk.common.base.utils.ContextUtils;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;

/**
 * Base of a channel adapter. The account, pay and exit entry points are abstract; lifecycle and
 * optional features default to doing nothing.
 */
public abstract class Channel {
    /**
     * The context the framework loaded the channel with; getDeviceID reads it.
     */
    private Context mContext;

    protected abstract void initChannel(HashMap<String, String> config);

    /**
     * What the framework does when it loads a channel: creates the named class and hands it the
     * context and the channel config.
     */
    public static Channel load(Context context, String className, HashMap<String, String> config) throws ReflectiveOperationException {
        Channel channel = (Channel) Class.forName(className).getDeclaredConstructor().newInstance();
        channel.mContext = context;
        channel.initChannel(config);
        return channel;
    }

    public abstract String getChannelID();

    /**
     * The Android id of the context the channel was loaded with, or "" when it has none.
     */
    public String getDeviceID() {
        return mContext == null ? "" : ContextUtils.getAndroidID(mContext);
    }

    public abstract void init(Activity activity, HashMap<String, Object> keepAnyParams, DPSCallBackListener callbackListener, DPSCallBackListener channelInitListener);

    public void initEnter(Activity activity, HashMap<String, Object> anyParams) {
    }

    public abstract void login(Activity activity, HashMap<String, Object> params, DPSCallBackListener channelAccountListener);

    public abstract void switchAccount(Activity activity, DPSCallBackListener channelAccountListener);

    public abstract void logout(Activity activity, DPSCallBackListener channelAccountListener);

    public abstract void exit(Activity activity, DPSCallBackListener callbackListener);

    public abstract void payInit(Activity activity, HashMap<String, Object> payInitParams);

    public abstract void pay(Activity activity, HashMap<String, Object> payParams, DPSCallBackListener payCallBackListener);

    public void reportData(Activity activity, AnyHashMap<String, Object> mapParams) {
    }

    public boolean isSupport(int methodFlag) {
        return false;
    }

    public void showBindPhone(Activity activity) {
    }

    public void checkRealNameAuth(Activity activity, DPSCallBackListener channelCallBackListener) {
    }

    public void showFloatView(Activity activity) {
    }

    /**
     * Reports success to listener; a null listener is ignored.
     */
    protected void handleOnSuccess(DPSCallBackListener listener, HashMap<String, Object> result) {
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    /**
     * Reports failure to listener; a null listener is ignored.
     */
    protected void handleOnFailure(DPSCallBackListener listener, int code, String msg) {
        if (listener != null) {
            listener.onFailed(code, msg);
        }
    }

    public void onAppAttachBaseContext(Application application, Context base) {
    }

    public void onAppCreate(Application application) {
    }

    public void onAppConfigurationChanged(Configuration newConfig) {
    }

    public void onAppTerminate() {
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }
}
