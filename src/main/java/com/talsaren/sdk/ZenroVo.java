/*
 * Static entry point of the game SDK, keeping process-wide configuration and session state in
 * public static fields that every caller shares. Most game-facing calls forward to the SdkHelper
 * singleton or to the channel and ad adapters held by ChannelAdapters. Initialization branches on
 * whether the helper has already succeeded: a repeat call goes straight to channel setup, and a
 * first call starts OAID setup with a callback. Adapter-forwarding methods need a non-null
 * activity and do nothing when no adapter is registered. Event reports are stamped with the
 * helper's current role, and reward videos are gated by the withAD flag.
 */
package com.talsaren.sdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.talsaren.sdk.entity.InfoBean;
import com.talsaren.sdk.entity.PurchaseInfo;
import com.talsaren.sdk.entity.ReportingLogInfo;
import com.talsaren.sdk.entity.RewardVideoOrder;
import com.talsaren.sdk.entity.ShareInfo;
import com.talsaren.sdk.entity.UserInfo;
import com.talsaren.sdk.entity.YxqInfo;
import com.talsaren.sdk.listener.CallBackListener;
import com.talsaren.sdk.listener.InitListener;
import com.talsaren.sdk.listener.Listener;
import com.talsaren.sdk.listener.LogoutListener;
import com.talsaren.sdk.listener.RewardVideoListener;
import com.talsaren.sdk.listener.ShareListener;
import com.talsaren.sdk.listener.UserListener;
import com.talsaren.sdk.utils.CommonUtils;
import com.talsaren.sdk.utils.LogUtil;

import java.util.Date;
import java.util.HashMap;

import pelletix.pelletix.pelletix.ChannelAdapters;
import pelletix.pelletix.pelletix.OaidInitCallback;
import pelletix.pelletix.pelletix.SdkHelper;
import sdk.internal.core.helper.SdkGlobals;
import sdk.internal.core.helper.EventReporter;
import sdk.internal.core.helper.YxqHelper;
import pelletix.pelletix.pelletix.zgjioloc.EventInfo;

/**
 * Used only through static members, so every field below is one shared copy for the whole process.
 */
public final class ZenroVo {

    public static boolean isDebug;

    public static int gameId;
    public static int channelId;
    public static String channelAdFullName;
    public static String channelFullName;
    public static String channelName;
    /**
     * Written into every reward video order as its tgid string, and passed with gameId when an
     * order is created.
     */
    public static int topGameId;
    public static FragmentManager fragmentManager;
    public static SharedPreferences sharedPreferences;
    public static String oaid;
    public static String oaidVer;

    /**
     * Starts true on each process start.
     */
    public static boolean isFirstLaunch = true;
    /**
     * Permission summary shown for privacy consent; the @@@@ marker separates its entries.
     */
    public static String showPrivacyList = "存储权限：实现账号、图片的缓存和使用，图片的保存和分享；@@@@设备信息：读取设备唯一标识用于保护账号安全和福利发放；";
    public static boolean isPrivacyRequired = true;
    /**
     * Base address for the privacy policy page; showPrivacyPrivacypolicy adds a time query and,
     * when set, the third-party SDK list.
     */
    public static String privacyPrivacypolicy = "https://sdk.example/static/ysxy.html";
    public static String privacyUseragreement = "https://sdk.example/static/yhxy.html";

    /**
     * Created eagerly, so it is non-null from the start; its uid is copied into reward video
     * orders.
     */
    public static UserInfo userInfo = new UserInfo();
    public static LogoutListener appLogoutListener;

    public static String id = "";

    public static UserListener userCallbackListener;

    /**
     * Created eagerly; dip2px and sp2px read its display metrics, and setAppLogoutListener stores
     * the game version in it.
     */
    public static InfoBean infoBean = new InfoBean();
    public static String mainActivity = "";

    /**
     * Hook run by execLogoutAndReLogin; stays null until setLogoutAndReLogin is called.
     */
    public static Runnable logoutAndReLogin;

    /**
     * Empty array rather than null, so callers can iterate it without a null check.
     */
    public static String[] addPermissionList = new String[0];

    /**
     * Appended as the i query parameter of the privacy policy page only when non-empty.
     */
    public static String thirdSdkList = "";

    public static void initSdk(Activity activity, CallBackListener<String> listener) {
        getHelper().initSdk(activity, listener);
    }

    /**
     * Validates parameters first, then takes one of two paths depending on helper.isInitSucc;
     * initListener is optional on every path.
     */
    public static void initSdkWithState(Activity activity, Bundle savedInstanceState, InitListener initListener) {
        SdkHelper helper = getHelper();
        LogUtil.i("【ZENROVO】ZenroVoHelper: initSdk, savedInstanceState:" + savedInstanceState + ", initListener:" + initListener
                + ", isInitSucc:" + helper.isInitSucc);
        if (!helper.checkParams(activity)) {
            if (initListener != null) {
                // A failed parameter check reports a fixed error code and stops, so no channel or
                // OAID setup runs.
                initListener.failed(1008518, "参数错误");
            }
        } else if (helper.isInitSucc) {
            // Already initialized: the channel is set up again with the saved state and success is
            // reported at once, skipping OAID.
            helper.initChannel(activity, savedInstanceState);
            if (initListener != null) {
                initListener.success("publisher sdk init success");
            }
        } else {
            // First initialization: OAID setup runs first, and the callback receives the helper,
            // activity, saved state and listener, so initListener is not called here on this path.
            helper.initOaid(activity, new OaidInitCallback(helper, activity, savedInstanceState, initListener));
        }
    }

    /**
     * Looks up the singleton on each call instead of caching it in a field.
     */
    public static SdkHelper getHelper() {
        return SdkHelper.getInstance();
    }

    public static void gameLogin(Activity activity, UserListener listener) {
        getHelper().gameLogin(activity, listener);
    }

    public static void gamePurchase(Activity activity, PurchaseInfo info) {
        getHelper().gamePurchase(activity, info);
    }

    public static void showAntiAddictionNotice() {
        // No-op.
    }

    public static void showPrivacyPrivacypolicy() {
        SdkHelper helper = getHelper();
        // For example, base + "?time=1700000000000" + "&i=" + thirdSdkList; the current time makes
        // each opened address distinct.
        StringBuilder builder = new StringBuilder(privacyPrivacypolicy);
        builder.append("?time=");
        builder.append(System.currentTimeMillis());
        if (!TextUtils.isEmpty(thirdSdkList)) {
            builder.append("&i=");
            builder.append(thirdSdkList);
        }
        helper.openWebPage(builder.toString());
    }

    public static void showPrivacyUseragreement() {
        SdkHelper helper = getHelper();
        // Same time parameter as the policy page, but the third-party list is never added.
        helper.openWebPage(privacyUseragreement + "?time=" + System.currentTimeMillis());
    }

    /**
     * Multiplies by density and adds 0.5 before truncating, which rounds half up for positive
     * values: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px. Returns a fixed 320 when metrics are
     * missing or reading them throws.
     */
    public static int dip2px(float dpValue) {
        try {
            if (infoBean.getMetrics() != null) {
                return (int) (dpValue * infoBean.getMetrics().density + 0.5F);
            }
        } catch (Exception e) {
            LogUtil.e("【ZENROVO】ZenroVoHelper: dip2px: 转换异常" + e.toString());
        }
        return 320;
    }

    /**
     * Same rounding with scaledDensity: 14 sp at 3.0 gives 42 + 0.5 = 42.5, truncated to 42 px;
     * the same fixed 320 is the fallback.
     */
    public static int sp2px(float spValue) {
        try {
            if (infoBean.getMetrics() != null) {
                return (int) (spValue * infoBean.getMetrics().scaledDensity + 0.5F);
            }
        } catch (Exception e) {
            LogUtil.e("【ZENROVO】ZenroVoHelper: sp2px: 转换异常" + e.toString());
        }
        return 320;
    }

    public static Bundle getApplicationMataData(Context context) {
        return getHelper().getApplicationMetaData(context);
    }

    public static void gameLog(Activity context, ReportingLogInfo logInfo) {
        getHelper().reportGameLog(context, logInfo);
    }

    /**
     * Builds an event stamped with the current time and the helper's current role and server ids,
     * then hands it to the shared reporter; a null or empty name becomes "".
     */
    public static void reportEvent(String eventKey, String eventName) {
        SdkHelper helper = getHelper();
        EventInfo event = new EventInfo();
        event.eventKey = eventKey;
        event.eventName = TextUtils.isEmpty(eventName) ? "" : eventName;
        event.eventTime = new Date();
        event.roleId = helper.getRoleInfo().roleId;
        event.serverId = helper.getRoleInfo().serverId;
        EventReporter.ReporterHolder.reporter.reportEvent(event);
    }

    /**
     * Same as the two-argument form, with an int value and a string value; a null or empty string
     * value is normalised to "".
     */
    public static void reportEvent(String eventKey, String eventName, int eventValueInt, String eventValueStr) {
        SdkHelper helper = getHelper();
        EventInfo event = new EventInfo();
        event.eventKey = eventKey;
        event.eventName = TextUtils.isEmpty(eventName) ? "" : eventName;
        event.eventTime = new Date();
        event.roleId = helper.getRoleInfo().roleId;
        event.serverId = helper.getRoleInfo().serverId;
        event.eventValueInt = eventValueInt;
        event.eventValueStr = TextUtils.isEmpty(eventValueStr) ? "" : eventValueStr;
        EventReporter.ReporterHolder.reporter.reportEvent(event);
    }

    /**
     * Safe to call before a hook is set; it then does nothing.
     */
    public static void execLogoutAndReLogin() {
        if (logoutAndReLogin != null) {
            logoutAndReLogin.run();
        }
    }

    public static void setLogoutAndReLogin(Runnable logoutAndReLogin) {
        ZenroVo.logoutAndReLogin = logoutAndReLogin;
    }

    /**
     * Passes the amount through to the helper, which closes the pay view and sends the
     * notification.
     */
    public static void onPurchase(Activity activity, int rmb) {
        getHelper().closePayViewAndNotify(activity, rmb);
    }

    /**
     * Only the exact string "wx" picks the first message; any other value, null included, shows
     * the second. Nothing happens when the context is null.
     */
    public static void showQrCode(Context activity, String imgUrl, String payType) {
        if (activity != null) {
            if ("wx".equals(payType)) {
                Toast.makeText(activity, "请安装微信后再支付！", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, "请安装支付宝后再支付！", Toast.LENGTH_LONG).show();
            }
        }
    }

    public static void setAppLogoutListener(Activity activity, LogoutListener listener) {
        // Delegates with an empty app name, so the stored game version becomes "".
        setAppLogoutListener(activity, "", listener);
    }

    /**
     * The listener and game version are stored even when activity is null; only the adapter
     * notification needs a non-null activity and a registered channel adapter.
     */
    public static void setAppLogoutListener(Activity activity, String appNameInfo, LogoutListener listener) {
        ZenroVo.appLogoutListener = listener;
        infoBean.setGameVersion(TextUtils.isEmpty(appNameInfo) ? "" : appNameInfo);
        if (activity != null) {
            LogUtil.i("【ZENROVO】ZgChannel: 【cp call ZgChannel.setAppLogoutListener method, activity:"
                    + activity + ",listener:" + listener + "】");
            if (ChannelAdapters.getChannelAdapter() != null) {
                ChannelAdapters.getChannelAdapter().setAppLogoutListener(activity, listener);
            }
        }
    }

    /**
     * Params and listener are passed through unchanged; when activity or the adapter is missing
     * the listener is never called.
     */
    public static void callExtendMethod(Activity activity, String methodName, HashMap<String, String> params, CallBackListener listener) {
        if (activity != null) {
            LogUtil.i("【ZENROVO】ZgChannel: 【cp call ZgChannel.callExtendMethod method, activity:"
                    + activity + ", methodName:" + methodName + "】");
            if (ChannelAdapters.getChannelAdapter() != null) {
                ChannelAdapters.getChannelAdapter().callExtendMethod(activity, methodName, params, listener);
            }
        }
    }

    public static void onDestory() {
        // No-op.
    }

    public static void setStatusBarTranslucent(Window window) {
        getHelper().setStatusBarTranslucent(window);
    }

    /**
     * Same guard pattern as the other channel calls: a null activity or a missing adapter turns
     * the call into a no-op apart from nothing being logged.
     */
    public static void gameLogout(Activity activity, LogoutListener logoutListener) {
        if (activity != null) {
            LogUtil.i("【ZENROVO】ZgChannel: 【cp call ZgChannel.gameLogout method, listener:" + logoutListener
                    + "】");
            if (ChannelAdapters.getChannelAdapter() != null) {
                ChannelAdapters.getChannelAdapter().gameLogout(activity, logoutListener);
            }
        }
    }

    public static void share(Activity activity, ShareInfo shareInfo, ShareListener listener) {
        if (activity != null) {
            LogUtil.i("【ZENROVO】ZgChannel: 【cp call ZgChannel.share method, shareInfo:" + shareInfo + "】");
            if (ChannelAdapters.getChannelAdapter() != null) {
                ChannelAdapters.getChannelAdapter().share(activity, shareInfo, listener);
            }
        }
    }

    /**
     * Answered by ChannelAdapters for the given method name, not by this class.
     */
    public static boolean isSupport(String methodName) {
        return ChannelAdapters.isChannelSupported(methodName);
    }

    /**
     * True for any value other than exactly "no", null included; with the default "no" it is
     * false.
     */
    public static boolean isWithAD() {
        return !"no".equals(withAD);
    }

    public static void logoff(Activity activity) {
        if (activity != null) {
            LogUtil.i("【ZENROVO】ZgChannel: 【cp call ZgChannel.logoff method, activity:" + activity
                    + "】");
            if (ChannelAdapters.getChannelAdapter() != null) {
                ChannelAdapters.getChannelAdapter().logoff(activity);
            }
        }
    }

    public static void openCommunity(Activity activity) {
        if (activity != null) {
            LogUtil.i("【ZENROVO】ZgChannel: 【cp call ZgChannel.openCommunity method, activity:" + activity
                    + "】");
            if (ChannelAdapters.getChannelAdapter() != null) {
                ChannelAdapters.getChannelAdapter().openCommunity(activity);
            }
        }
    }

    public static void openReview(Activity activity) {
        if (activity != null) {
            LogUtil.i("【ZENROVO】ZgChannel: 【cp call ZgChannel.openReview method, activity:" + activity
                    + "】");
            if (ChannelAdapters.getChannelAdapter() != null) {
                ChannelAdapters.getChannelAdapter().openReview(activity);
            }
        }
    }

    /**
     * Runs the task inline on the main thread; from any other thread it is posted to the main
     * handler, so it runs later, after the caller returns. A null task is ignored.
     */
    public static void runOnMainThread(Runnable run) {
        if (run != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                run.run();
            } else {
                SdkGlobals.mainHandler.post(run);
            }
        }
    }

    public static void showRewardVideo(Activity activity, RewardVideoOrder order, RewardVideoListener listener) {
        if (order != null && activity != null) {
            // Uid and top game id are written into the caller's order as decimal strings before
            // dispatch, so the order object is changed even if no adapter runs.
            order.setUid(Integer.toString(userInfo.getUid()));
            order.setTgid(Integer.toString(topGameId));
            LogUtil.i("【ZENROVO】ZgChannel: 【cp call ZgChannel.showRewardVideo method, activity:" + activity
                    + ", order:" + order + "】");
            // Prefer the ad adapter; fall back to the channel adapter when none is present
            if (ChannelAdapters.getAdAdapter() != null) {
                // With an ad adapter present but ads turned off, the listener gets code -1 right
                // away, so listener must be non-null on this path.
                if (!isWithAD()) {
                    listener.onAdFailed(-1, "当前游戏不支持广告视频", order);
                } else {
                    ChannelAdapters.getAdAdapter().showRewardVideo(activity, order, listener);
                }
            } else if (ChannelAdapters.getChannelAdapter() != null) {
                ChannelAdapters.getChannelAdapter().showRewardVideo(activity, order, listener);
            }
        } else {
            LogUtil.e("【ZENROVO】ZenroVoHelper: showRewardVideo: Activity或RewardVideoOrder不能为空");
        }
    }

    public static int getChannelId(Activity activity) {
        return getHelper().getChannelId(activity);
    }

    public static void showToast(Activity activity, String msg) {
        getHelper().showToast(activity, msg);
    }

    public static boolean isFragmentTagAvailable(String tag) {
        return getHelper().isFragmentTagFree(tag);
    }

    public static boolean showYxq(Activity activity) {
        return getHelper().hasYxqEntry();
    }

    /**
     * Checks run in order: activity still valid, user present, then a non-empty URL; each failure
     * shows its own toast. The URL is opened with an ACTION_VIEW intent, and any exception while
     * starting it, such as no app handling the address, becomes a toast.
     */
    public static void openYxq(Activity activity) {
        if (activity != null) {
            YxqHelper yxqHelper = YxqHelper.getHelper();
            if (!CommonUtils.isActivityValid(activity)) {
                LogUtil.e("【ZENROVO】YxqHelper: openYxq: Activity 无效，取消打开");
                showToast(activity, "当前页面已销毁，无法打开游戏圈");
            } else if (userInfo == null) {
                showToast(activity, "请登录成功后再打开游戏圈");
            } else if (yxqHelper.yxqInfo != null && !TextUtils.isEmpty(yxqHelper.yxqInfo.getUrl())) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(yxqHelper.yxqInfo.getUrl()));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    LogUtil.e("【ZENROVO】YxqHelper: openYxq: 打开游戏圈失败" + e.toString());
                    showToast(activity, "打开游戏圈失败，请稍后重试");
                }
            } else {
                showToast(activity, "无法获取到游戏圈数据，请联系客服");
            }
        }
    }

    public static String getYxqIcon(Activity activity) {
        YxqHelper yxqHelper = YxqHelper.getHelper();
        // Returns "" instead of null when there is no info or no icon.
        return yxqHelper.yxqInfo == null || TextUtils.isEmpty(yxqHelper.yxqInfo.getIcon()) ? "" : yxqHelper.yxqInfo.getIcon();
    }

    public static YxqInfo getYxqInfo() {
        YxqHelper yxqHelper = YxqHelper.getHelper();
        // Creates and stores an empty YxqInfo on first access, so this method never returns null
        // and later callers see the same object.
        if (yxqHelper.yxqInfo == null) {
            yxqHelper.yxqInfo = new YxqInfo();
        }
        return yxqHelper.yxqInfo;
    }

    public static void createRewardVideoOrder(RewardVideoOrder order, final Listener<ZgRewardVideoOrder.OrderContext> listener) {
        // Uses a new ZgRewardVideoOrder on each call, with the current global game ids and user.
        new ZgRewardVideoOrder().createOrder(topGameId, gameId, userInfo, order, listener);
    }

    public static void checkRewardVideoOrder(RewardVideoOrder order) {
        // Same check with no listener.
        getHelper().checkRewardVideoOrder(order, null);
    }

    public static void checkRewardVideoOrder(RewardVideoOrder order, Listener<ZgRewardVideoOrder.OrderContext> listener) {
        getHelper().checkRewardVideoOrder(order, listener);
    }

    /**
     * Starts as "no", so isWithAD is false until this is reassigned. Being declared last is
     * harmless because no earlier static initializer reads it.
     */
    public static String withAD = "no";

}
