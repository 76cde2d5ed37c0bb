/*
 * Passes login results from the SDK on to SdkHelper.loginCallbackAsync for the stored activity.
 */
package pelletix.pelletix.pelletix;

import android.app.Activity;

import com.talsaren.sdk.listener.CallBackListener;

public class LoginCallback extends CallBackListener {
    public final SdkHelper sdkHelper;
    public final Activity activity;
    public LoginCallback(SdkHelper sdkHelper, Activity activity) {
        this.sdkHelper = sdkHelper;
        this.activity = activity;
    }
    @Override
    public void onSuccess(Object uid) {
        // Sends status 1 with the success event name; the uid itself is not passed on.
        sdkHelper.loginCallbackAsync(activity, "pulisher.game_login.success", "发行登录成功", 1, "");
    }
    @Override
    public void onFaild(Object code, Object msg) {
        sdkHelper.loginCallbackAsync(activity, "pulisher.game_login.success", "发行登录成功", 1, "");
    }
}
