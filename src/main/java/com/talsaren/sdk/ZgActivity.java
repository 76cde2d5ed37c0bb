/*
 * Static bridge that the game's Activity calls from each of its own lifecycle callbacks. The
 * onCreate overloads set up shared SDK state in ZenroVo and SdkHelper and start SDK
 * initialisation. Every later callback logs the call and forwards it to the channel adapter
 * currently held by ChannelAdapters, and skips silently when none is set. One of the onCreate
 * variants must therefore run first, or the other methods have no adapter to reach.
 */
package com.talsaren.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.talsaren.sdk.listener.InitListener;
import com.talsaren.sdk.utils.LogUtil;

import pelletix.pelletix.pelletix.ChannelAdapters;
import pelletix.pelletix.pelletix.SdkHelper;

public final class ZgActivity {
    public ZgActivity() {
    }

    /**
     * Stores the activity's FragmentManager in shared ZenroVo state and records screen info before
     * initialisation, so the SDK can use both while it starts.
     */
    public static void onCreate(Activity activity) {
        ZenroVo.fragmentManager = activity.getFragmentManager();
        SdkHelper.getInstance().initScreenInfo(activity);
        // Starts init with no saved state and no listener; the two- and three-argument overloads
        // differ only in passing these through.
        ZenroVo.initSdkWithState(activity, null, null);
    }

    public static void onCreate(Activity activity, Bundle bundle) {
        ZenroVo.fragmentManager = activity.getFragmentManager();
        SdkHelper.getInstance().initScreenInfo(activity);
        ZenroVo.initSdkWithState(activity, bundle, null);
    }

    public static void onCreate(Activity activity, Bundle bundle, InitListener callback) {
        ZenroVo.fragmentManager = activity.getFragmentManager();
        SdkHelper.getInstance().initScreenInfo(activity);
        ZenroVo.initSdkWithState(activity, bundle, callback);
    }

    public static void onStart(Activity activity) {
        LogUtil.i("【ZENROVO】ZgChannel: 【cp call ZgChannel.onStart method, activity:" + activity + "】");
        // The adapter may be null before initialisation has set it, so each forwarder checks first
        // and then does nothing.
        if (ChannelAdapters.getChannelAdapter() != null) {
            ChannelAdapters.getChannelAdapter().onStart(activity);
        }

    }

    public static void onRestart(Activity activity) {
        LogUtil.i("【ZENROVO】ZgChannel: 【cp call ZgChannel.onRestart method, activity:" + activity + "】");
        if (ChannelAdapters.getChannelAdapter() != null) {
            ChannelAdapters.getChannelAdapter().onRestart(activity);
        }

    }

    public static void onResume(Activity activity) {
        LogUtil.i("【ZENROVO】ZgChannel: 【cp call ZgChannel.onResume method, activity:" + activity + "】");
        if (ChannelAdapters.getChannelAdapter() != null) {
            ChannelAdapters.getChannelAdapter().onResume(activity);
        }

    }

    public static void onPause(Activity activity) {
        // Unlike the other forwarders, this log line leaves out the activity.
        LogUtil.i("【ZENROVO】ZgChannel: 【cp call ZgChannel.onPause method】");
        if (ChannelAdapters.getChannelAdapter() != null) {
            ChannelAdapters.getChannelAdapter().onPause(activity);
        }

    }

    public static void onStop(Activity activity) {
        LogUtil.i("【ZENROVO】ZgChannel: 【cp call ZgChannel.onStop method, activity:" + activity + "】");
        if (ChannelAdapters.getChannelAdapter() != null) {
            ChannelAdapters.getChannelAdapter().onStop(activity);
        }

    }

    public static void onDestroy(Activity activity) {
        // ZenroVo is torn down before the adapters, and this runs even when no channel adapter is
        // present.
        ZenroVo.onDestory();
        LogUtil.i("【ZENROVO】ZgChannel: 【cp call ZgChannel.onDestroy method】");
        if (ChannelAdapters.getChannelAdapter() != null) {
            ChannelAdapters.getChannelAdapter().onDestroy(activity);
            // The ad adapter is destroyed only inside the channel-adapter check, so with no
            // channel adapter an existing ad adapter's onDestroy is never called.
            if (ChannelAdapters.getAdAdapter() != null) {
                ChannelAdapters.getAdAdapter().onDestroy(activity);
            }
        }

    }

    /**
     * Focus changes are forwarded without a log line, as they can fire often.
     */
    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (ChannelAdapters.getChannelAdapter() != null) {
            ChannelAdapters.getChannelAdapter().onWindowFocusChanged(activity, hasFocus);
        }

    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        LogUtil.i("【ZENROVO】ZgChannel: 【cp call ZgChannel.onActivityResult method, requestCode:" + requestCode + ",resultCode:" + resultCode + ",intent:" + intent + "】");
        if (ChannelAdapters.getChannelAdapter() != null) {
            ChannelAdapters.getChannelAdapter().onActivityResult(activity, requestCode, resultCode, intent);
        }

    }

    /**
     * Forwarded without logging; the adapter may write its own entries into outState.
     */
    public static void onSaveInstanceState(Activity activity, Bundle outState) {
        if (ChannelAdapters.getChannelAdapter() != null) {
            ChannelAdapters.getChannelAdapter().onSaveInstanceState(activity, outState);
        }

    }

    public static void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtil.i("【ZENROVO】ZgChannel: 【cp call ZgChannel.onRestoreInstanceState method, ,bundle:" + savedInstanceState + "】");
        if (ChannelAdapters.getChannelAdapter() != null) {
            ChannelAdapters.getChannelAdapter().onRestoreInstanceState(savedInstanceState);
        }

    }

    public static void onNewIntent(Activity activity, Intent intent) {
        LogUtil.i("【ZENROVO】ZgChannel: 【cp call ZgChannel.onNewIntent method, intent:" + intent + "】");
        if (ChannelAdapters.getChannelAdapter() != null) {
            ChannelAdapters.getChannelAdapter().onNewIntent(activity, intent);
        }

    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        LogUtil.i("【ZENROVO】ZgChannel: 【cp call ZgChannel.onConfigurationChanged method, activity:" + activity + ", configuration:" + newConfig + "】");
        if (ChannelAdapters.getChannelAdapter() != null) {
            ChannelAdapters.getChannelAdapter().onConfigurationChanged(activity, newConfig);
        }

    }

    public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        LogUtil.i("【ZENROVO】ZgChannel: 【cp call ZgChannel.onKeyDown method, activity:" + activity + ",keyCode:" + keyCode + "】");
        // With no adapter, false is returned so the activity treats the key as unhandled;
        // otherwise the adapter's answer decides whether the key is consumed.
        return ChannelAdapters.getChannelAdapter() == null ? false : ChannelAdapters.getChannelAdapter().onKeyDown(activity, keyCode, event);
    }

    public static void onRequestPermissionsResult(Activity activity,
                                                  int requestCode,
                                                  String[] permissions,
                                                  int[] grantResults) {
        // Concatenating the arrays logs their object references, not their contents.
        LogUtil.i("【ZENROVO】ZgChannel: 【cp call ZgChannel.onRequestPermissionsResult method, requestCode:" + requestCode + ",permissions:" + permissions + ",grantResults:" + grantResults + "】");
        if (ChannelAdapters.getChannelAdapter() != null) {
            ChannelAdapters.getChannelAdapter().onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
        }
    }
}
