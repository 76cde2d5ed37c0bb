/*
 * Base class that each distribution channel extends to plug its SDK into the game. Lifecycle,
 * login, logout, logging and purchase hooks are abstract, so every subclass must supply them.
 * Optional features default to no-ops or neutral values, so the base class reports them as
 * unsupported unless a subclass overrides them. The one built-in behaviour is reward video, which
 * runs through ZenroVo's order creation and check. The adapter's result reaches the caller's
 * RewardVideoListener.
 */
package com.talsaren.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.talsaren.sdk.entity.PurchaseInfo;
import com.talsaren.sdk.entity.ReportingLogInfo;
import com.talsaren.sdk.entity.RewardVideoOrder;
import com.talsaren.sdk.entity.ShareInfo;
import com.talsaren.sdk.listener.CallBackListener;
import com.talsaren.sdk.listener.Listener;
import com.talsaren.sdk.listener.LoginListener;
import com.talsaren.sdk.listener.LogoutListener;
import com.talsaren.sdk.listener.RewardVideoListener;
import com.talsaren.sdk.listener.ShareListener;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class ChannelAdapter {
    public ChannelAdapter() {
    }

    /**
     * The Application argument is dropped, so subclasses that need it must override this overload
     * rather than the one-argument form.
     */
    public void attachBaseContext(Context base, Application app) {
        this.attachBaseContext(base);
    }

    public abstract void attachBaseContext(Context context);

    /**
     * The saved-state Bundle is discarded, so a subclass that only implements
     * activityCreate(Activity) never sees restored state.
     */
    public void activityCreate(Activity activity, Bundle savedInstanceState) {
        this.activityCreate(activity);
    }

    public abstract void activityCreate(Activity activity);

    public abstract void appCreate(Context context);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onWindowFocusChanged(Activity activity, boolean hasFocus);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onSaveInstanceState(Activity activity, Bundle outState);

    public abstract void onRestoreInstanceState(Bundle savedInstanceState);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onConfigurationChanged(Activity activity, Configuration newConfig);

    public abstract boolean onKeyDown(Activity activity, int keyCode, KeyEvent event);

    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    public abstract void gameLogin(Activity activity, LoginListener loginListener);

    public abstract void onLoginSucc(Activity activity);

    public abstract void gameLogout(Activity activity, LogoutListener logoutListener);

    public abstract void gameLog(Activity activity, ReportingLogInfo reportingLogInfo);

    public abstract void gamePurchase(Activity activity, PurchaseInfo purchaseInfo);

    public void share(Activity activity, ShareInfo info, ShareListener listener) {
    }

    public void openCommunity(Activity activity) {
    }

    public void openReview(Activity activity) {
    }

    /**
     * Returns an empty string, and showYxq returns false, so callers see this feature as absent
     * unless a subclass overrides both.
     */
    public String getYxqIcon(Activity activity) {
        return "";
    }

    public boolean showYxq(Activity activity) {
        return false;
    }

    public void openYxq(Activity activity) {
    }

    public void callExtendMethod(Activity activity, String name, HashMap<String, String> kvs, CallBackListener<String> listener) {
    }

    /**
     * Reports every feature name as unsupported by default, including null or unknown names.
     */
    public boolean isSupport(String featureName) {
        return false;
    }

    public abstract void setAppLogoutListener(Activity activity, LogoutListener logoutListener);

    public abstract void appLogout(Activity activity);

    public void logoff(Activity activity) {
    }

    /**
     * Returning null means no extra purchase data; callers must handle null unless a subclass
     * overrides this.
     */
    public JSONObject getPurchaseExtInfo(PurchaseInfo info) {
        return null;
    }

    /**
     * Default reward-video flow. The game's ad flag is checked first, then an order is created
     * through ZenroVo, and exactly one of onAdReward or onAdFailed is called per branch.
     */
    public void showRewardVideo(Activity activity, RewardVideoOrder order, RewardVideoListener listener) {
        if (!ZenroVo.isWithAD()) {
            // Code -1 with a fixed message reports that the current game does not support ad
            // video; the original order is returned as given.
            listener.onAdFailed(-1, "当前游戏不支持广告视频", order);
        } else {
            ZenroVo.createRewardVideoOrder(order, new Listener() {
                public void onSuccess(Object obj) {
                    // The listener reports with the order carried in the OrderContext returned by
                    // ZenroVo, not with the order passed in, so fields set during creation reach
                    // the caller.
                    ZgRewardVideoOrder.OrderContext oc = (ZgRewardVideoOrder.OrderContext)obj;
                    // The order is checked before the reward is reported, so onAdReward fires only
                    // after checkRewardVideoOrder has returned normally.
                    ZenroVo.checkRewardVideoOrder(oc.order);
                    listener.onAdReward(oc.order);
                }

                public void onFailed(int code, String msg, Object obj) {
                    // Failures also unwrap an OrderContext from obj, so ZenroVo must pass one in
                    // the failure case as well as the code and message.
                    ZgRewardVideoOrder.OrderContext oc = (ZgRewardVideoOrder.OrderContext)obj;
                    listener.onAdFailed(code, msg, oc.order);
                }
            });
        }

    }

    public abstract void onPurchase(Activity activity, int purchaseResult);
}
