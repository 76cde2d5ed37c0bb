/*
 * Bridges the ChannelAdapter contract to the 8U channel SDK, passing each lifecycle,
 * activity-result, intent, login, logout, purchase and log callback straight to the matching
 * static Sdk8U method. Callbacks with empty bodies, such as permission results, configuration
 * changes and saved state, do nothing for this channel. Key presses reach Sdk8U only when
 * onKeyDown appears in SUPPORTED_METHODS and Sdk8U reports exit-dialog support.
 */
package com.talsaren.sdk.p8u;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.talsaren.sdk.ChannelAdapter;
import com.talsaren.sdk.entity.PurchaseInfo;
import com.talsaren.sdk.entity.ReportingLogInfo;
import com.talsaren.sdk.listener.LoginListener;
import com.talsaren.sdk.listener.LogoutListener;

public class Adapter extends ChannelAdapter {

    /**
     * Names checked by isMethodSupported; removing "onKeyDown" stops key events from reaching
     * Sdk8U.
     */
    private static final String[] SUPPORTED_METHODS = {"onKeyDown"};

    /**
     * No base-context work is needed for this channel.
     */
    @Override
    public void attachBaseContext(Context context) {
    }

    @Override
    public void appCreate(Context context) {
        Sdk8U.appCreate(context);
    }

    @Override
    public void activityCreate(Activity activity) {
        Sdk8U.activityCreate(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        Sdk8U.onDestroy(activity);
    }

    @Override
    public void onPause(Activity activity) {
        Sdk8U.onPause(activity);
    }

    @Override
    public void onStart(Activity activity) {
        Sdk8U.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        Sdk8U.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        Sdk8U.onResume(activity);
    }

    @Override
    public void onStop(Activity activity) {
        Sdk8U.onStop(activity);
    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // Both checks must pass; otherwise false reports the key as not handled here.
        if (isMethodSupported("onKeyDown") && Sdk8U.isSupportExitDialog()) {
            return Sdk8U.onKeyDown(activity, keyCode, event);
        }
        return false;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Sdk8U.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent data) {
        Sdk8U.onNewIntent(activity, data);
    }

    /**
     * Permission results are not forwarded to Sdk8U.
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onLoginSucc(Activity activity) {
    }

    @Override
    public void onPurchase(Activity activity, int money) {
    }

    @Override
    public void gamePurchase(Activity activity, PurchaseInfo bean) {
        Sdk8U.gamePurchase(activity, bean);
    }

    @Override
    public void gameLogin(Activity activity, LoginListener listener) {
        Sdk8U.gameLogin(activity, listener);
    }

    @Override
    public void gameLogout(Activity activity, LogoutListener listener) {
        Sdk8U.gameLogout(activity, listener);
    }

    @Override
    public void gameLog(Activity activity, ReportingLogInfo bean) {
        Sdk8U.gameLog(activity, bean);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public void setAppLogoutListener(Activity activity, LogoutListener listener) {
        Sdk8U.setAppLogoutListener(activity, listener);
    }

    @Override
    public void appLogout(Activity activity) {
        Sdk8U.appLogout(activity);
    }

    /**
     * Case-sensitive linear match against SUPPORTED_METHODS; a null name matches nothing and gives
     * false.
     */
    private boolean isMethodSupported(String methodName) {
        for (String supportedMethod : SUPPORTED_METHODS) {
            if (supportedMethod.equals(methodName)) {
                return true;
            }
        }
        return false;
    }

}
