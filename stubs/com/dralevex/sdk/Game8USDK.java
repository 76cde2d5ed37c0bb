// Stand-in for the 8U channel SDK's main entry point (outside SDK, not served by any registry).
package com.dralevex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dralevex.sdk.beans.OrderInfo;
import com.dralevex.sdk.beans.RoleInfo;
import com.dralevex.sdk.debug.DebugAdapter;
import com.dralevex.sdk.interfaces.ISdkResultListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Channel SDK entry point. Results are reported synchronously to the listener set with
 * setSDKListener. Lifecycle calls only log.
 */
public class Game8USDK {

    private static final String TAG = "Game8USDK";

    /**
     * Billing stand-in switch, touched only by tests. While false (the default) every pay call
     * answers onPayFailed; when true it answers onPaySuccess.
     */
    public static volatile boolean paid = false;

    /**
     * The last order handed to pay, kept for tests to inspect.
     */
    public static volatile OrderInfo lastOrder;

    private static final Game8USDK INSTANCE = new Game8USDK();

    private ISdkResultListener listener;
    private String appId;
    private boolean initialized;
    /**
     * Error of the last init, or null when it succeeded.
     */
    private String initError;
    /**
     * True while an init result has not yet reached a listener. init may run before
     * setSDKListener, so the result is kept until a listener is there.
     */
    private boolean initResultPending;

    private Game8USDK() {
    }

    public static Game8USDK getInstance() {
        return INSTANCE;
    }

    public void onCreate(Activity activity) {
        Log.i(TAG, "onCreate: " + activity);
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy: " + activity);
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "onPause: " + activity);
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart: " + activity);
    }

    public void onRestart(Activity activity) {
        Log.i(TAG, "onRestart: " + activity);
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume: " + activity);
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop: " + activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
    }

    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent: " + intent);
    }

    /**
     * An empty app id fails, any other succeeds. The result goes to the current listener, or to
     * the next one set if there is none yet.
     */
    public synchronized void init(String appId, Activity activity) {
        this.appId = appId;
        if (TextUtils.isEmpty(appId)) {
            initialized = false;
            initError = "appId is empty";
        } else {
            initialized = true;
            initError = null;
        }
        Log.i(TAG, "init: appId=" + appId + ", initialized=" + initialized);
        initResultPending = true;
        deliverInitResult();
    }

    public synchronized void setSDKListener(ISdkResultListener listener) {
        this.listener = listener;
        deliverInitResult();
    }

    synchronized ISdkResultListener getSDKListener() {
        return listener;
    }

    private void deliverInitResult() {
        if (!initResultPending || listener == null) {
            return;
        }
        initResultPending = false;
        if (initialized) {
            listener.onInitSuccess();
        } else {
            listener.onInitFailed(initError);
        }
    }

    /**
     * Opens the account dialog. The chosen account comes back through MultiSDK as a login or an
     * account switch.
     */
    public void login(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            Log.e(TAG, "login: activity is null or finishing");
            ISdkResultListener current = getSDKListener();
            if (current != null) {
                current.onLoginFailed("activity is null or finishing");
            }
            return;
        }
        new DebugAdapter().showLoginDialog(activity);
    }

    public void showFloatWindow(Activity activity) {
        Log.i(TAG, "showFloatWindow: " + activity);
    }

    /**
     * Billing stand-in: answers onPayFailed with the cp order id unless {@link #paid} is true.
     */
    public void pay(OrderInfo orderInfo, Activity activity) {
        lastOrder = orderInfo;
        ISdkResultListener current = getSDKListener();
        if (current == null) {
            Log.e(TAG, "pay: no listener set");
            return;
        }
        if (orderInfo == null) {
            current.onPayFailed(null, "orderInfo is null");
            return;
        }
        String cpOrderId = orderInfo.getCpOrderId();
        Log.i(TAG, "pay: cpOrderId=" + cpOrderId + ", uid=" + orderInfo.getUid()
                + ", money=" + orderInfo.getMoney() + ", productId=" + orderInfo.getProductId());
        if (!paid) {
            current.onPayFailed(cpOrderId, "order not paid");
            return;
        }
        // The channel order id is derived from the order itself.
        String seed = orderInfo.getAppId() + ":" + orderInfo.getUid() + ":" + cpOrderId + ":"
                + orderInfo.getTime();
        String orderId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString()
                .replace("-", "");
        current.onPaySuccess(orderId, cpOrderId, orderInfo.getExtString());
    }

    public void setRoleInfo(RoleInfo roleInfo, int type, Activity activity) {
        ISdkResultListener current = getSDKListener();
        if (current == null) {
            Log.e(TAG, "setRoleInfo: no listener set");
            return;
        }
        if (roleInfo == null) {
            current.onSetRoleInfoFailed("roleInfo is null");
            return;
        }
        Log.i(TAG, "setRoleInfo: type=" + type + ", roleId=" + roleInfo.getRoleId()
                + ", serverId=" + roleInfo.getServerId());
        current.onSetRoleInfoSuccess();
    }

    public void logout(Activity activity) {
        Log.i(TAG, "logout");
        MultiSDK.getInstance().clearAccount();
        ISdkResultListener current = getSDKListener();
        if (current != null) {
            current.onLogoutSuccess();
        }
    }

    public void exit(Activity activity) {
        Log.i(TAG, "exit");
        ISdkResultListener current = getSDKListener();
        if (current != null) {
            current.onExitSuccess();
        }
    }

    /**
     * The channel has no quit dialog of its own, so the game shows one.
     */
    public boolean isSupportExitDialog() {
        return false;
    }
}
