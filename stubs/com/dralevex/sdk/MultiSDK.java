// Stand-in for the 8U channel SDK's account dispatcher (outside SDK, not served by any registry).
package com.dralevex.sdk;

import android.util.Log;

import com.dralevex.sdk.beans.UserInfo;
import com.dralevex.sdk.interfaces.ISdkResultListener;

/**
 * Routes an account chosen in the account dialog to the listener set on Game8USDK. With no
 * account logged in (the first of a run, or the first after logout) it is a login, otherwise an
 * account switch.
 */
public class MultiSDK {

    private static final String TAG = "MultiSDK";

    private static final MultiSDK INSTANCE = new MultiSDK();

    private UserInfo currentUser;

    private MultiSDK() {
    }

    public static MultiSDK getInstance() {
        return INSTANCE;
    }

    public void onSwitchAccountSuccess(UserInfo userInfo) {
        boolean firstAccount;
        synchronized (this) {
            firstAccount = currentUser == null;
            currentUser = userInfo;
        }
        ISdkResultListener listener = Game8USDK.getInstance().getSDKListener();
        if (listener == null) {
            Log.e(TAG, "onSwitchAccountSuccess: no listener set, uid=" + userInfo.getUid());
            return;
        }
        if (firstAccount) {
            listener.onLoginSuccess(userInfo);
        } else {
            listener.onSwitchAccountSuccess(userInfo);
        }
    }

    /**
     * The account dialog was closed without choosing an account.
     */
    public void onAccountCancel() {
        ISdkResultListener listener = Game8USDK.getInstance().getSDKListener();
        if (listener == null) {
            return;
        }
        boolean loggedIn;
        synchronized (this) {
            loggedIn = currentUser != null;
        }
        if (loggedIn) {
            listener.onSwitchAccountCancel();
        } else {
            listener.onLoginCancel();
        }
    }

    synchronized void clearAccount() {
        currentUser = null;
    }
}
