/*
 * Performs the SDK's core work, using statics on ZenroVo as shared state. It checks the game
 * configuration and fetches the device OAID through a provider picked by ZenroVo.oaidVer. It fills
 * ZenroVo.infoBean with device data and posts an init request. Login goes through the channel
 * adapter from ChannelAdapters: the channel's data is posted to the server, the parsed UserInfo is
 * stored in ZenroVo.userInfo, and the flow continues through YxqHelper. Run getOaid before initSdk
 * so imeiId can use the OAID, and call initScreenInfo before openWebPage.
 */
package pelletix.pelletix.pelletix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.talsaren.sdk.ChannelAdAdapter;
import com.talsaren.sdk.ChannelAdapter;
import com.talsaren.sdk.ZenroVo;
import com.talsaren.sdk.ZgRewardVideoOrder;
import com.talsaren.sdk.activity.WebViewActivity;
import com.talsaren.sdk.entity.InfoBean;
import com.talsaren.sdk.entity.PurchaseInfo;
import com.talsaren.sdk.entity.ReportingLogInfo;
import com.talsaren.sdk.entity.RewardVideoOrder;
import com.talsaren.sdk.entity.UserInfo;
import com.talsaren.sdk.listener.CallBackListener;
import com.talsaren.sdk.listener.InitListener;
import com.talsaren.sdk.listener.Listener;
import com.talsaren.sdk.listener.UserListener;
import com.talsaren.sdk.utils.CommonUtils;
import com.talsaren.sdk.utils.HttpHelper;
import com.talsaren.sdk.utils.LogUtil;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;

import pelletix.pelletix.pelletix.zgjioloc.RoleInfo;
import sdk.internal.core.helper.DeviceUtils;
import sdk.internal.core.helper.PopupActivityHelper;
import sdk.internal.core.helper.PopupQueryListener;
import sdk.internal.core.helper.YxqHelper;
import sdk.internal.core.oaid.DefaultOaidProvider;
import sdk.internal.core.oaid.MiitOaidProvider;
import sdk.internal.core.oaid.MsaOaidCallback;
import sdk.internal.core.oaid.OaidHelper;
import sdk.internal.core.oaid.CertOaidProvider;

/**
 * SDK 核心：配置校验、OAID、初始化、登录与游戏调用的实际处理
 */
public final class SdkHelper {

    private static final String TAG = "【ZENROVO】ZenroVoHelper: ";

    /**
     * Created lazily by getInstance with double-checked locking. The field is volatile so another
     * thread never sees a partly built instance.
     */
    public static volatile SdkHelper instance;

    /**
     * Set to true only when the init response parses with code 0; nothing here sets it back to
     * false.
     */
    public boolean isInitSucc;

    /**
     * reportGameLog overwrites its IDs, and getRoleInfo hands out this same mutable object.
     */
    private final RoleInfo roleInfo = new RoleInfo();

    /**
     * Held weakly so a finished activity is not kept alive. initScreenInfo replaces it and
     * openWebPage reads it.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    /**
     * The OAID code holds its listener weakly; this keeps the pending one alive until it is called.
     */
    private CallBackListener<String> oaidListener;

    public static SdkHelper getInstance() {
        if (instance == null) {
            synchronized (SdkHelper.class) {
                if (instance == null) {
                    instance = new SdkHelper();
                }
            }
        }
        return instance;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    // ---------------------- 配置与屏幕 ----------------------

    public Bundle getApplicationMetaData(Context context) {
        // Returns null both when the lookup fails and when the app declares no meta-data, so
        // callers must check for null.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            LogUtil.e(TAG + "getApplicationMetaData: 读取配置异常" + e.toString());
            return null;
        }
    }

    /**
     * Returns the reason the configuration is unusable, or null when it is fine.
     */
    private String configError(Activity activity) {
        // Checks run in this order and the first failure wins. For example, a finishing activity
        // reports the activity error even when gameId is also 0.
        if (activity == null || activity.isFinishing()) {
            return "Activity无效";
        }
        // Both IDs must be positive; 0 or a negative value is rejected.
        if (ZenroVo.gameId <= 0 || ZenroVo.topGameId <= 0) {
            return "游戏参数配置错误（gameId/topGameId）";
        }
        if (TextUtils.isEmpty(ZenroVo.channelFullName)) {
            return "渠道参数配置错误（channelName）";
        }
        return null;
    }

    /**
     * Only logs the problem and never shows a dialog, unlike checkSdkConfig.
     */
    public boolean checkParams(Activity activity) {
        String error = configError(activity);
        if (error != null) {
            LogUtil.e(TAG + "checkParams: " + error);
        }
        return error == null;
    }

    public boolean checkSdkConfig(Activity activity) {
        String error = configError(activity);
        if (error == null) {
            return true;
        }
        LogUtil.e(TAG + "checkSdkConfig: " + error);
        // The exit dialog needs a live activity, so an invalid-activity error is only logged.
        if (activity != null && !activity.isFinishing()) {
            showForceExitDialog(activity, error);
        }
        return false;
    }

    public void initScreenInfo(Activity activity) {
        if (activity == null) {
            return;
        }
        // Each call replaces the recorded activity, which openWebPage later starts pages from.
        currentActivity = new WeakReference<>(activity);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The metrics and the current orientation go into the shared infoBean.
        ZenroVo.infoBean.setMetrics(metrics);
        ZenroVo.infoBean.setOri(activity.getResources().getConfiguration().orientation);
    }

    public void setStatusBarTranslucent(Window window) {
        if (window == null) {
            return;
        }
        // Lays the content out beneath a transparent status bar. On Android 9 and later the window
        // may also extend into display cutouts on the short edges.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
    }

    // ---------------------- OAID ----------------------

    public void getOaid(Activity activity, CallBackListener listener) {
        // A non-empty value cached under "my_oaid_data" short-circuits the lookup and is reported
        // at once, on the calling thread. A missing preferences object counts as no cache.
        String cached = ZenroVo.sharedPreferences == null ? null : ZenroVo.sharedPreferences.getString("my_oaid_data", "");
        if (!TextUtils.isEmpty(cached)) {
            ZenroVo.oaid = cached;
            listener.onSuccess(cached);
            return;
        }
        // Only one pending listener is held strongly; a later call replaces it. The providers
        // receive only the weak reference made next.
        oaidListener = (CallBackListener<String>) listener;
        WeakReference<CallBackListener<String>> listenerRef = new WeakReference<>(oaidListener);
        // Devices of one manufacturer, matched without regard to case, take a separate helper path
        // and skip the provider choice below.
        if ("honor".equalsIgnoreCase(Build.MANUFACTURER)) {
            OaidHelper.fetchHonorOaid(new WeakReference<>(activity), listenerRef);
            return;
        }
        // "2_5_0" selects CertOaidProvider and "1_0_23" selects MiitOaidProvider; any other value,
        // including null, gets DefaultOaidProvider. The choice stays in the static
        // OaidHelper.provider.
        if ("2_5_0".equals(ZenroVo.oaidVer)) {
            OaidHelper.provider = new CertOaidProvider(activity);
        } else if ("1_0_23".equals(ZenroVo.oaidVer)) {
            OaidHelper.provider = new MiitOaidProvider(activity);
        } else {
            OaidHelper.provider = new DefaultOaidProvider(activity);
        }
        // Each request gets a fresh AtomicBoolean set to false, together with the weak listener
        // reference.
        OaidHelper.provider.requestOaid(activity, new MsaOaidCallback(new AtomicBoolean(false), listenerRef));
    }

    /**
     * Only an alias for getOaid.
     */
    public void initOaid(Activity activity, CallBackListener listener) {
        getOaid(activity, listener);
    }

    // ---------------------- 初始化 ----------------------

    public void initSdk(Activity activity, CallBackListener<String> listener) {
        InfoBean info = ZenroVo.infoBean;
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An ANDROID_ID that DeviceUtils treats as blank or zero is stored as an empty string.
        // imeiId then takes the OAID when one is known, otherwise the Android ID, so running
        // getOaid first changes the stored value.
        info.setAndroidId(DeviceUtils.isBlankOrZero(androidId) ? "" : androidId);
        info.setImeiId(TextUtils.isEmpty(ZenroVo.oaid) ? info.getAndroidId() : ZenroVo.oaid);
        info.setModel(Build.MODEL);
        info.setManufacturer(Build.MANUFACTURER);
        info.setOsSystem(Build.VERSION.RELEASE);
        try {
            // A missing package is only logged, and the version fields keep their earlier values.
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            info.setAppVersionCode(DeviceUtils.getAppVersionCode(activity));
            info.setAppVersionName(packageInfo.versionName == null ? "" : packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG + "initSdk: 获取应用版本异常" + e.toString());
        }
        try {
            // Any failure reading the default WebView user agent is only logged, and the agent
            // keeps its earlier value.
            info.setAgent(WebSettings.getDefaultUserAgent(activity));
        } catch (Exception e) {
            LogUtil.e(TAG + "initSdk: 获取UserAgent异常" + e.toString());
        }
        info.setNetwork(getNetwork(activity));
        info.setPhoneType(getPhoneType(activity));

        // Messages to this handler are handled on the main looper, so the listener calls made from
        // it happen on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String text = msg.obj == null ? "" : msg.obj.toString();
                // Any msg.what other than 0 counts as a failed request and is reported with the
                // fixed code "1008519" and the message text.
                if (msg.what != 0) {
                    listener.onFaild("1008519", text);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(text);
                    // A missing code reads as -1 and so fails. For example, {"code":3,"msg":"x"}
                    // reports onFaild("3", "x"), and a body that is not JSON lands in the catch.
                    int code = json.optInt("code", -1);
                    if (code != 0) {
                        listener.onFaild(String.valueOf(code), json.optString("msg", text));
                        return;
                    }
                    // A success without a data object throws here and is reported as a failure, so
                    // isInitSucc stays false. A missing id stores an empty string.
                    ZenroVo.id = json.getJSONObject("data").optString("id", "");
                    isInitSucc = true;
                    listener.onSuccess(text);
                } catch (Exception e) {
                    listener.onFaild("1008519", e.toString());
                }
            }
        };
        // Posts to the "init" endpoint with an empty parameter string; the reply comes back
        // through the handler above.
        HttpHelper.getInstance().post(handler, "init", "");
    }

    private static String getNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // No connection, or no ConnectivityManager, gives an empty string. Any connected type
        // other than Wi-Fi, such as Ethernet, reports "mobile".
        if (network == null || !network.isConnected()) {
            return "";
        }
        return network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    private static int getPhoneType(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager == null ? null : manager.getSimOperator();
        // The SIM operator code is matched against DeviceUtils' three code lists in order, giving
        // 1, 2 or 3; an unmatched code gives 0.
        if (DeviceUtils.contains(operator, DeviceUtils.chinaMobileCodes)) {
            return 1;
        } else if (DeviceUtils.contains(operator, DeviceUtils.chinaUnicomCodes)) {
            return 2;
        } else if (DeviceUtils.contains(operator, DeviceUtils.chinaTelecomCodes)) {
            return 3;
        }
        return 0;
    }

    public static void initWithListener(SdkHelper helper, Activity activity, Bundle bundle, InitListener listener) {
        // SdkInitCallback receives the init result together with the helper, activity, bundle and
        // InitListener, so it can continue start-up.
        helper.initSdk(activity, new SdkInitCallback(helper, activity, bundle, listener));
    }

    public void notifyActivityCreate(Activity activity, Bundle bundle) {
        // The channel adapter and the ad adapter are each told separately, and either may be
        // absent.
        ChannelAdapter channelAdapter = ChannelAdapters.getChannelAdapter();
        if (channelAdapter != null) {
            channelAdapter.activityCreate(activity, bundle);
        }
        ChannelAdAdapter adAdapter = ChannelAdapters.getAdAdapter();
        if (adAdapter != null) {
            adAdapter.activityCreate(activity);
        }
    }

    public void initChannel(Activity activity, Bundle bundle) {
        notifyActivityCreate(activity, bundle);
    }

    // ---------------------- 登录 ----------------------

    public void gameLogin(Activity activity, UserListener listener) {
        // The listener is stored before the adapter check, so it is remembered even when no
        // adapter exists. In that case no callback is made here.
        ZenroVo.userCallbackListener = listener;
        ChannelAdapter channelAdapter = ChannelAdapters.getChannelAdapter();
        if (channelAdapter == null) {
            LogUtil.e(TAG + "gameLogin: 渠道适配器为空");
            return;
        }
        channelAdapter.gameLogin(activity, loginInfo -> {
            // A non-zero channel status is passed straight to the game as the UserInfo status.
            if (loginInfo.getStatus() != 0) {
                notifyLoginFailed(listener, loginInfo.getStatus());
                return;
            }
            String data;
            try {
                // Encodes the channel data for the form body; for example, "a b&c" becomes
                // "&data=a+b%26c". An encoding failure, including null data, sends an empty value.
                data = "&data=" + URLEncoder.encode(loginInfo.getData(), "UTF-8");
            } catch (Exception e) {
                data = "&data=";
            }
            HttpHelper.getInstance().post("login", data, respInfo -> {
                // A failed request becomes status -1, while a server rejection passes the server's
                // code on as the status.
                if (respInfo.getCode() != 0) {
                    notifyLoginFailed(listener, -1);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(respInfo.getReturnData());
                    int code = json.optInt("code", -1);
                    if (code != 0) {
                        LogUtil.e(TAG + "gameLogin: 登录失败" + json.optString("msg"));
                        notifyLoginFailed(listener, code);
                        return;
                    }
                    JSONObject userData = json.getJSONObject("data");
                    UserInfo userInfo = new UserInfo();
                    userInfo.setStatus(0);
                    // optInt and optString return 0 and "" for missing fields, so a partial user
                    // object still counts as a success.
                    userInfo.setUid(userData.optInt("uid"));
                    userInfo.setUname(userData.optString("uname"));
                    userInfo.setToken(userData.optString("token"));
                    userInfo.setGid(userData.optInt("gid"));
                    userInfo.setTime(userData.optInt("time"));
                    userInfo.setRegTime(userData.optInt("reg_time"));
                    userInfo.setFcm(userData.optInt("fcm"));
                    userInfo.setJsonObject(userData);
                    // The user is stored globally before the Yxq step. The game's listener is not
                    // called on this path; loginCallbackAsync later delivers ZenroVo.userInfo to
                    // the stored listener.
                    ZenroVo.userInfo = userInfo;
                    YxqHelper.getHelper().getYxqData(activity, new LoginCallback(this, activity));
                } catch (Exception e) {
                    LogUtil.e(TAG + "gameLogin: 解析登录结果异常" + e.toString());
                    notifyLoginFailed(listener, -1);
                }
            });
        });
    }

    /**
     * A failure carries only a status and no user data, and it is posted to the main thread. With
     * a null listener nothing is posted.
     */
    private static void notifyLoginFailed(UserListener listener, int status) {
        UserInfo userInfo = new UserInfo();
        userInfo.setStatus(status);
        if (listener != null) {
            ZenroVo.runOnMainThread(() -> listener.callback(userInfo));
        }
    }

    public void loginCallbackAsync(Activity activity, String eventKey, String eventName, int value, String strValue) {
        // The event is reported on the calling thread. The main thread then hands the stored user
        // to the game, tells the channel that login succeeded and queries pop-up activities for
        // this uid.
        ZenroVo.reportEvent(eventKey, eventName, value, strValue);
        ZenroVo.runOnMainThread(() -> {
            if (ZenroVo.userCallbackListener != null) {
                ZenroVo.userCallbackListener.callback(ZenroVo.userInfo);
            }
            ChannelAdapter channelAdapter = ChannelAdapters.getChannelAdapter();
            if (channelAdapter != null) {
                channelAdapter.onLoginSucc(activity);
            }
            JSONObject params = new JSONObject();
            try {
                params.put("uid", ZenroVo.userInfo.getUid());
            } catch (Exception e) {
                LogUtil.e(TAG + "loginCallbackAsync: " + e.toString());
            }
            PopupActivityHelper.getInstance().queryPopupActivity(activity, new PopupQueryListener(PopupActivityHelper.getInstance()), params);
        });
    }

    // ---------------------- 游戏调用 ----------------------

    public void gamePurchase(Activity activity, PurchaseInfo info) {
        // Without an adapter the purchase is dropped after a log line, with no callback to the
        // game.
        ChannelAdapter channelAdapter = ChannelAdapters.getChannelAdapter();
        if (channelAdapter == null) {
            LogUtil.e(TAG + "gamePurchase: 渠道适配器为空");
            return;
        }
        channelAdapter.gamePurchase(activity, info);
    }

    public void reportGameLog(Activity activity, ReportingLogInfo logInfo) {
        // The latest IDs overwrite roleInfo on every report, before the upload, so getRoleInfo
        // reflects the last role logged.
        roleInfo.roleId = logInfo.getPlayerId();
        roleInfo.serverId = logInfo.getServerId();
        // The server's reply is only logged, and the channel adapter is told whatever the upload's
        // outcome.
        HttpHelper.getInstance().post("log", logInfo.toString(),
                respInfo -> LogUtil.i(TAG + "reportGameLog: " + respInfo));
        ChannelAdapter channelAdapter = ChannelAdapters.getChannelAdapter();
        if (channelAdapter != null) {
            channelAdapter.gameLog(activity, logInfo);
        }
    }

    public void closePayViewAndNotify(Activity activity, int value) {
        FragmentManager manager = ZenroVo.fragmentManager;
        // The pay view is closed only when a DialogFragment is registered under its tag; the value
        // is then passed to the channel adapter either way.
        Fragment payView = manager == null ? null : manager.findFragmentByTag("zenrovo_webview_fragment");
        if (payView instanceof DialogFragment) {
            ((DialogFragment) payView).dismissAllowingStateLoss();
        }
        ChannelAdapter channelAdapter = ChannelAdapters.getChannelAdapter();
        if (channelAdapter != null) {
            channelAdapter.onPurchase(activity, value);
        }
    }

    public void checkRewardVideoOrder(RewardVideoOrder order, Listener listener) {
        new ZgRewardVideoOrder().checkoutOrder(order.getBillno(), order, listener);
    }

    public int getChannelId(Activity activity) {
        return ZenroVo.channelId;
    }

    public boolean hasYxqEntry() {
        YxqHelper helper = YxqHelper.getHelper();
        // True only when Yxq data has been loaded and carries a non-empty URL.
        return helper.yxqInfo != null && !TextUtils.isEmpty(helper.yxqInfo.getUrl());
    }

    public void openWebPage(String url) {
        Activity activity = currentActivity.get();
        if (!CommonUtils.isActivityValid(activity)) {
            LogUtil.e(TAG + "openWebPage: Activity无效，无法打开页面");
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        // WebViewActivity receives the page address under the "webUrl" extra.
        intent.putExtra("webUrl", url);
        activity.startActivity(intent);
    }

    // ---------------------- 界面 ----------------------

    public void showToast(Activity activity, String msg) {
        if (activity == null) {
            return;
        }
        // Posting to the UI thread lets this be called from any thread; a null activity shows
        // nothing.
        activity.runOnUiThread(() -> CommonUtils.showToast(activity, msg));
    }

    public void showMessage(Activity activity, String msg) {
        showToast(activity, msg);
    }

    public void showForceExitDialog(Activity activity, String msg) {
        // The dialog cannot be cancelled, so the only way out is its button, which finishes the
        // activity and then kills the process.
        new AlertDialog.Builder(activity)
                .setTitle("温馨提示")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("退出游戏", (dialog, which) -> {
                    activity.finish();
                    Process.killProcess(Process.myPid());
                })
                .create()
                .show();
    }

    public boolean isFragmentTagFree(String tag) {
        FragmentManager manager = ZenroVo.fragmentManager;
        // A missing FragmentManager counts as the tag being free.
        return manager == null || manager.findFragmentByTag(tag) == null;
    }

    public void commitFragment(DialogFragment fragment, String tag) {
        FragmentManager manager = ZenroVo.fragmentManager;
        // Nothing is added when the manager is missing, destroyed or has already saved its state.
        // Otherwise the fragment is added without a container view.
        if (manager == null || manager.isDestroyed() || manager.isStateSaved()) {
            LogUtil.e(TAG + "commitFragment: FragmentManager状态异常，无法添加" + tag);
            return;
        }
        manager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }
}
