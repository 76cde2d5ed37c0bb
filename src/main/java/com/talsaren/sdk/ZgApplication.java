/*
 * Boots the SDK while the Android application starts: attachBaseContext installs a process-wide
 * crash handler and copies manifest meta-data into static ZenroVo fields, and only after that
 * hands control to channel code. When ChannelAdapters reports an adapter, each lifecycle step
 * first runs the matching method of a channel Application named in meta-data, found by reflection,
 * and then calls the adapter. The channel Application instance lives in the static
 * ChannelAdapters.channelApplication field. Whichever lifecycle step runs first creates it, and
 * the later step reuses that same instance.
 */
package com.talsaren.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.talsaren.sdk.utils.LogUtil;

import java.lang.reflect.Method;

import pelletix.pelletix.pelletix.ChannelAdapters;
import sdk.internal.core.helper.CrashCatchHandler;

/**
 * SDK 初始化 Application
 */
public class ZgApplication extends Application {


    /**
     * Order matters: the crash handler is installed and the manifest config is read before any
     * channel code runs. Uncaught exceptions from channel startup then reach the crash handler,
     * and the ZenroVo fields are already filled.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // 注册全局崩溃捕获，并保留原有的默认处理器
        if (CrashCatchHandler.instance == null) {
            synchronized (CrashCatchHandler.class) {
                if (CrashCatchHandler.instance == null) {
                    CrashCatchHandler.instance = new CrashCatchHandler();
                }
            }
        }
        // The singleton is refreshed on every call: it gets this application as its context and
        // the handler that was default just before, which would otherwise be lost once it is
        // replaced on the next line.
        CrashCatchHandler crashHandler = CrashCatchHandler.instance;
        crashHandler.context = this;
        crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        initCoreConfig();

        LogUtil.i("【ZENROVO】ZgChannel: 【cp call ZgChannel.attachBaseContext method】");
        // Without an adapter, neither the channel Application nor the adapter gets this lifecycle
        // step; only the crash handler and core config are set up.
        if (ChannelAdapters.getChannelAdapter() != null) {
            initMetaDataConfigAttachBaseContext();
            ChannelAdapters.getChannelAdapter().attachBaseContext(this, this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.i("【ZENROVO】ZgChannel: 【cp call ZgChannel.appCreate method】");
        if (ChannelAdapters.getChannelAdapter() != null) {
            initMetaDataConfigAppCreate();
            ChannelAdapters.getChannelAdapter().appCreate(this);
        }

    }

    private void initMetaDataConfigAttachBaseContext() {
        // 执行渠道 Application 的 attachBaseContext 方法
        String channelApplicationName = ZenroVo.getApplicationMataData(this).getString("channelApplicationName", "");
        // An absent or empty channelApplicationName means no channel Application is created or
        // called.
        if (!TextUtils.isEmpty(channelApplicationName)) {
            // The instance is created once and kept in a static field, so the later onCreate step
            // works on the same object.
            if(ChannelAdapters.channelApplication == null) {
                ChannelAdapters.channelApplication = ChannelAdapters.createInstance(channelApplicationName);
            }
            Log.i("【ZENROVO】ZgChannel", "initMetaDataConfigAttachBaseContext channelApplication: " + ChannelAdapters.channelApplication);

            if (ChannelAdapters.channelApplication != null) {
                Class clazz = ChannelAdapters.channelApplication.getClass();
                try {
                    // getDeclaredMethod only searches the runtime class itself, not its
                    // superclasses. If that class does not declare attachBaseContext,
                    // NoSuchMethodException is caught below, logged, and startup continues.
                    Method method = clazz.getDeclaredMethod("attachBaseContext", Context.class);
                    // attachBaseContext is protected in ContextWrapper, so reflection must make it
                    // accessible before calling it.
                    method.setAccessible(true);
                    // This application is passed as the base context, so the channel instance's
                    // Context calls resolve through this application rather than a context of its
                    // own.
                    method.invoke(ChannelAdapters.channelApplication, this);
                    Log.i("【ZENROVO】ZgChannel", "initMetaDataConfigAttachBaseContext success");
                } catch (Exception ex) {
                    Log.e("【ZENROVO】ZgChannel", "initMetaDataConfigAttachBaseContext failed, ex:" + ex.toString());
                }
            }
        }
    }

    private void initMetaDataConfigAppCreate() {
        // 执行渠道 Application 的 onCreate 方法
        String channelApplicationName = ZenroVo.getApplicationMataData(this).getString("channelApplicationName", "");
        if (!TextUtils.isEmpty(channelApplicationName)) {
            if(ChannelAdapters.channelApplication == null) {
                ChannelAdapters.channelApplication = ChannelAdapters.createInstance(channelApplicationName);
            }
            Log.i("【ZENROVO】ZgChannel", "initMetaDataConfigAppCreate channelApplication:" + ChannelAdapters.channelApplication);

            if (ChannelAdapters.channelApplication != null) {
                Class clazz = ChannelAdapters.channelApplication.getClass();
                try {
                    // Application.onCreate is public, but getDeclaredMethod still finds it only if
                    // the channel class declares its own override.
                    Method method = clazz.getDeclaredMethod("onCreate");
                    method.setAccessible(true);
                    method.invoke(ChannelAdapters.channelApplication);
                    Log.i("【ZENROVO】ZgChannel", "initMetaDataConfigAppCreate success");
                } catch (Exception ex) {
                    Log.e("【ZENROVO】ZgChannel", "initMetaDataConfigAppCreate failed, ex:" + ex.toString());
                }
            }
        }
    }

    /**
     * Missing int keys read as 0, and missing string keys take the defaults written beside them,
     * so a partial manifest still fills every field.
     */
    private void initCoreConfig() {
        // 从AndroidManifest.xml中读取配置
        Bundle metaData = ZenroVo.getApplicationMataData(this);
        // Without meta-data, every ZenroVo field below keeps its previous value.
        if (metaData == null) {
            Log.e("【ZENROVO】ZgApplication", "initCoreConfig: metaData 为空，无法初始化核心参数配置");
        } else {
            ZenroVo.topGameId = metaData.getInt("topGameId", 0);
            ZenroVo.gameId = metaData.getInt("gameId", 0);
            ZenroVo.channelId = metaData.getInt("channelId", 0);
            // zgChannelName takes precedence, and channelName is read only when zgChannelName is
            // absent or empty.
            String channelName = metaData.getString("zgChannelName");
            if(TextUtils.isEmpty(channelName)) {
                channelName = metaData.getString("channelName");
            }
            ZenroVo.channelName = channelName;
            if (!TextUtils.isEmpty(channelName)) {
                // Every hyphen is stripped. For example, channelName "foo-bar" gives
                // com.talsaren.sdk.foobar.Adapter.
                ZenroVo.channelFullName = "com.talsaren.sdk." + ZenroVo.channelName.replace("-", "") + ".Adapter";
            } else {
                ZenroVo.channelFullName = "";
                Log.e("【ZENROVO】ZgApplication", "initCoreConfig: channelName 为空，渠道类全路径初始化失败");
            }
            // The ad adapter class name is fixed and does not depend on the channel.
            ZenroVo.channelAdFullName = "com.talsaren.sdk.ad.AdAdapter";

            // 加载SharedPreferences对象
            ZenroVo.sharedPreferences = getSharedPreferences("ZG_LOGINFO", Context.MODE_PRIVATE);

            // 其他配置
            ZenroVo.mainActivity = metaData.getString("mainActivity", "");
            // Used only when the manifest has no msaOaidVer entry.
            ZenroVo.oaidVer = metaData.getString("msaOaidVer", "1_0_25");
            ZenroVo.isDebug = metaData.getBoolean("isDebug", false);

            // 隐私配置
            ZenroVo.isPrivacyRequired = metaData.getBoolean("isShowPrivacy", true);
            // Absent keys keep whatever default ZenroVo already holds.
            ZenroVo.privacyUseragreement = metaData.getString("userAgreementUrl", ZenroVo.privacyUseragreement);
            ZenroVo.privacyPrivacypolicy = metaData.getString("privacyUrl", ZenroVo.privacyPrivacypolicy);
            // This built-in privacy text applies only when the manifest has no privacyList entry.
            ZenroVo.showPrivacyList = metaData.getString("privacyList", "存储权限：实现账号、图片的缓存和使用，图片的保存和分享；" +
                    "@@@@设备信息：读取设备唯一标识用于保护账号安全和福利发放；");

            // 第三方SDK信息
            ZenroVo.thirdSdkList = metaData.getString("thirdSdkList", "");

            // 是否使用广告：是-yes,否-no, 默认为no
            ZenroVo.withAD = metaData.getString("zgWithAD", "no");

        }
    }
}
