/*
 * Connects a game framework's channel calls to the ZenroVo and ZgActivity SDK classes. init must
 * run first: it stores the activity that getChannelID, saveAccountInfo, reportData,
 * getServerListSuccess and reportPurchase read later, and initChannel must already have set
 * anyBaseUrl for the login exchange. Login, switchAccount, logout and logoff each overwrite the
 * single mChannelAccountListener field. The latest caller's listener therefore receives results
 * from getToken, from the logout callbacks and from the app-level logout listener that onCreate
 * registers. Payment and role reports convert the framework's string-valued maps into PurchaseInfo
 * and ReportingLogInfo objects. Activity lifecycle callbacks are passed straight on to ZgActivity.
 */
package soltetec.anysdk.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.talsaren.sdk.ZgActivity;
import com.talsaren.sdk.ZenroVo;
import com.talsaren.sdk.entity.PurchaseInfo;
import com.talsaren.sdk.entity.ReportingLogInfo;
import com.talsaren.sdk.entity.UserInfo;
import com.talsaren.sdk.listener.LogoutListener;
import com.talsaren.sdk.listener.UserListener;

import soltetec.anysdk.api.config.AnyConfig;
import soltetec.anysdk.common.base.cache.SharePreferencesCache;
import soltetec.anysdk.common.base.utils.AnyHashMap;
import soltetec.anysdk.common.base.utils.ContextUtils;
import soltetec.anysdk.common.base.utils.LogUtils;
import soltetec.anysdk.common.base.utils.ObjectUtils;
import soltetec.anysdk.common.channel.Channel;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;
import soltetec.anysdk.common.net.request.RequestCallback;
import soltetec.anysdk.common.net.request.VolleyRequestManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel adapter that forwards framework calls to ZenroVo and ZgActivity. Login goes first through
 * ZenroVo.gameLogin, then exchanges the SDK token for an account token at anyBaseUrl before the
 * account listener is told of success.
 */
public class WanMeiSDK extends Channel {
    private Application mApplication;
    private boolean isDebug;
    private boolean isApi;
    /**
     * Base address for the token exchange, read from the "anyBaseUrl" config key in initChannel;
     * getToken appends "/any/login/" to it, so initChannel has to run before login.
     */
    private String anyBaseUrl;
    private SharePreferencesCache mShareCache;
    String GAID = "";
    /**
     * Shared by every account flow; each of login, switchAccount, logout and logoff replaces it,
     * and every asynchronous account result is delivered to whichever listener was stored last.
     */
    private DPSCallBackListener mChannelAccountListener = null;
    private DPSCallBackListener mGlobalListener = null;
    private DPSCallBackListener mPayListener = null;

    @Override
    protected void initChannel(HashMap<String, String> config) {
        LogUtils.d(TAG, getClass().getSimpleName() + " has init");
        this.anyBaseUrl = config.get("anyBaseUrl");
        // Boolean.parseBoolean yields true only for "true" in any letter case, so a missing key or
        // any other text leaves isApi and isDebug false.
        this.isApi = Boolean.parseBoolean(config.get("isApi"));
        this.isDebug = Boolean.parseBoolean(config.get("isDebug"));
        LogUtils.d(TAG, getClass().getSimpleName() + "0 isDebug: " + isDebug);
    }

    private final String TAG = getClass().getSimpleName();

    @Override
    public String getChannelID() {
        // Derived from the manifest CHANNEL meta-data through mActivity, so init must have run;
        // for example a CHANNEL string "gp" gives "zhenge_androidgp", and no string value gives
        // "zhenge_android".
        return getChildChannelID(mActivity);
    }

    @Override
    public String getDeviceID() {
        return super.getDeviceID();
    }

    private Activity mActivity;

    @Override
    public void init(Activity activity, HashMap<String, Object> keepAnyParams, DPSCallBackListener callbackListener, DPSCallBackListener channelInitListener) {
        // This activity is kept for later calls that receive no activity of their own, or that
        // ignore the one they are given.
        this.mActivity = activity;
        mShareCache = new SharePreferencesCache(mActivity);
        this.mGlobalListener = callbackListener;
        LogUtils.d(TAG, getClass().getSimpleName() + "1 isDebug: " + isDebug);
        ZenroVo.reportEvent("game.init.start", "游戏初始化开始");
        // Success is reported synchronously after the start event, without waiting on any
        // asynchronous SDK initialization.
        channelInitListener.onSuccess(null);
    }

    private Date getStringDateShort() {
        return new Date();
    }

    /**
     * Takes the time from the Date header of an HTTP response, with 5 second connect and read
     * timeouts; any exception falls back to the device clock, and URLConnection.getDate returns 0
     * when the header is absent, which gives the epoch.
     */
    private Date getNetTime() {//获取网络时间
        try {
            URL url = new URL("http://www.ntsc.ac.cn");
            URLConnection uc = url.openConnection();
            uc.setReadTimeout(5000);
            uc.setConnectTimeout(5000);
            uc.connect();
            long ld = uc.getDate();
            Date serverDate = new Date(ld);
            return serverDate;
        } catch (Exception e) {

            return new Date();
        }
    }

    private void saveUserInfo() {
        SharedPreferences sp = mActivity.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.apply();
    }

    /**
     * Builds the account result handed to the framework. The token here is either the server's
     * sdkToken or, as a fallback, the uid, and oauthType is the value login passed to getToken.
     */
    private void saveAccountInfo(String uId, String userName, String token, int oauthType, int zhengeSdkId, boolean showYxq, String yxqIcon) {
        LogUtils.i(TAG, "token received");
        // The whole preferences cache is emptied before the new uid and token are written, so
        // nothing from an earlier account survives into this one.
        SharePreferencesCache.clear();
        SharePreferencesCache.putString("uid", uId);
        SharePreferencesCache.putString("token", token);
        HashMap<String, Object> outParams = new HashMap<>();
        outParams.put("PARAMS_OAUTH_TYPE", oauthType);
        outParams.put("username", userName);
        outParams.put("uid", uId);
        outParams.put("token", token);
        outParams.put("zhengeSdkId", zhengeSdkId);
        outParams.put("showYxq", showYxq);
        outParams.put("yxqIcon", yxqIcon);
        // extension_info is sent as a JSON string, not a nested map. memorySize is in bytes (0 if
        // /proc/meminfo can't be read), and mediaid is the CHANNEL meta-data, defaulting to
        // "android".
        JSONObject extensionInfo = new JSONObject();
        try {
            extensionInfo.put("memorySize", getTotalMemorySize(mActivity));
            extensionInfo.put("localLanguage", Locale.getDefault().getLanguage());
            extensionInfo.put("UniquePsuedoId", ContextUtils.getUniquePsuedoID());
            extensionInfo.put("mediaid", getFlexionChannel(mActivity));
            extensionInfo.put("GADId", getDeviceID());
            extensionInfo.put("AndroidId", ContextUtils.getAndroidID(mActivity));
            extensionInfo.put("MAC", ContextUtils.getLocalMacAddress(mActivity));
            extensionInfo.put("showYxq", showYxq);
            extensionInfo.put("yxqIcon", yxqIcon);
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
        outParams.put("extension_info", extensionInfo.toString());
        LogUtils.d(TAG, "outParams is " + outParams.toString());
        handleOnSuccess(mChannelAccountListener, outParams);
    }

    /**
     * Posts the SDK login data, flattened to a map, to the account server. On code 0 it calls
     * saveAccountInfo with type as PARAMS_OAUTH_TYPE and then shows the float view; every other
     * outcome goes to handleOnFailure on mChannelAccountListener.
     */
    public void getToken(JSONObject data, final int type) {
        LogUtils.debug_d(TAG, "login data = \n " + data.toString());
        new VolleyRequestManager()
                .post(anyBaseUrl + "/any/login/",
                        ObjectUtils.jsonToHashMap(data), new RequestCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                LogUtils.debug_d(TAG, "token result = " + result.toString());
                                try {
                                    JSONObject loginResult = new JSONObject(result.toString());
                                    // Only a response with code 0 reaches saveAccountInfo. Any
                                    // other code, or a JSONException while reading it, is
                                    // reported to the account listener as a failure.
                                    if (loginResult.has("code") && loginResult.optInt("code") == 0) {
                                        // getJSONObject throws when "data" is missing, and that
                                        // exception lands in the catch below as a failure with
                                        // code -1.
                                        String uid = loginResult.getJSONObject("data").optString("uid");
                                        String sdkToken = loginResult.getJSONObject("data").optString("sdkToken");
                                        // These values come from the request that was sent, not
                                        // from the response; the server supplies only uid and
                                        // sdkToken.
                                        int zhengeSdkId = data.optInt("zhengeSdkId");
                                        String userName = data.optString("userName");
                                        String yxqIcon = data.optString("yxqIcon");
                                        Boolean showYxq = data.optBoolean("showYxq");
                                        // optString returns "" for a missing key and "null" for a
                                        // JSON null, so both cases fall back to the uid as the
                                        // token; for example {"uid":"42","sdkToken":null} yields
                                        // token "42".
                                        if (sdkToken != null && !sdkToken.equals("null") && !sdkToken.isEmpty()) {
                                            saveAccountInfo(uid, userName, sdkToken, type, zhengeSdkId, showYxq, yxqIcon);
                                        } else {
                                            saveAccountInfo(uid, userName, uid, type, zhengeSdkId, showYxq, yxqIcon);
                                        }
                                        // The float view is shown only after the listener has
                                        // received the account.
                                        showFloatView(mActivity);
                                    } else {
                                        // A response with no "code" key is reported with code -1;
                                        // a non-zero code is reported as it came, along with the
                                        // server's msg.
                                        handleOnFailure(mChannelAccountListener, loginResult.optInt("code", -1), "onFailed: " + loginResult.optString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    handleOnFailure(mChannelAccountListener, -1, "onFailed: " + e.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                // Transport-level failures from the request layer are passed on
                                // with their own code and message.
                                handleOnFailure(mChannelAccountListener, code, "onFailed: " + msg);
                            }
                        });
    }


    @Override
    public void login(final Activity activity, HashMap<String, Object> params, DPSCallBackListener channelAccountListener) {
        // The listener is stored before the UI-thread hop because getToken's asynchronous
        // callbacks read the field, not this parameter.
        this.mChannelAccountListener = channelAccountListener;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // gameLogin is started on the UI thread; its callback treats status 0 as a
                // successful SDK login and any other status as a failure code.
                ZenroVo.gameLogin(activity, new UserListener() {
                    @Override
                    public void callback(UserInfo info) {
                        if (info.getStatus() == 0) {
                            // 登录成功
                            String uname = info.getUname();
                            int uid = info.getUid();
                            int gid = info.getGid();
                            String token = info.getToken();
                            // The ZenroVo channel id and the game-circle flags are read after
                            // login, sent along in the request, and copied back out of it by
                            // getToken into the account result.
                            int zhengeSdkId = ZenroVo.getChannelId(activity);
                            boolean showYxq = ZenroVo.showYxq(activity);
                            String yxqIcon = ZenroVo.getYxqIcon(activity);
                            LogUtils.debug_d("登录成功" + " User:" + uname + " token:" + token + "zhengeSdkId:" + zhengeSdkId + "showYxq" + showYxq + "yxqIcon" + yxqIcon);
                            JSONObject param = new JSONObject();
                            try {
                                param.put("token", token);
                                param.put("uid", uid);
                                param.put("gameId", gid);
                                param.put("userName", uname);
                                param.put("appId", AnyConfig.getAny_app_id());
                                param.put("sdkId", AnyConfig.getAny_sdk_id());
                                param.put("merchantId", AnyConfig.getAny_merchant_id());
                                param.put("deviceId", getDeviceID());
                                // The framework channel id comes from manifest meta-data, so it
                                // differs from zhengeSdkId, which comes from ZenroVo.
                                param.put("channelId", getChannelID());
                                param.put("zhengeSdkId", zhengeSdkId);
                                param.put("showYxq", showYxq);
                                param.put("yxqIcon", yxqIcon);

                                // 100 becomes PARAMS_OAUTH_TYPE in the success result; the logout
                                // paths use 103.
                                getToken(param, 100);


                            } catch (JSONException e) {
                                // A JSONException while building the request is rethrown unchecked
                                // inside the SDK callback; no failure callback is made for it.
                                throw new RuntimeException(e);
                            }


                        } else {
                            // 登录失败
                            LogUtils.debug_d("登录失败");
                            int status = info.getStatus();
                            // The SDK's non-zero status becomes the failure code passed to the
                            // framework.
                            handleOnFailure(mChannelAccountListener, status, "loginFailed");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void switchAccount(final Activity activity, DPSCallBackListener channelAccountListener) {
        this.mChannelAccountListener = channelAccountListener;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Switching account is carried out as an SDK logout and reports the same type-103
                // result as logout, so the framework sees no difference between the two.
                ZenroVo.gameLogout(activity, new LogoutListener() {

                    @Override
                    public void callback() {
                        HashMap<String, Object> outParams = new HashMap<String, Object>();
                        outParams.put("PARAMS_OAUTH_TYPE", 103);
                        mChannelAccountListener.onSuccess(outParams);
                    }

                });
            }
        });
    }

    @Override
    public void logout(final Activity activity, DPSCallBackListener channelAccountListener) {
        this.mChannelAccountListener = channelAccountListener;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ZenroVo.gameLogout(activity, new LogoutListener() {

                    @Override
                    public void callback() {
                        HashMap<String, Object> outParams = new HashMap<String, Object>();
                        outParams.put("PARAMS_OAUTH_TYPE", 103);
                        mChannelAccountListener.onSuccess(outParams);
                    }

                });
            }
        });
    }

    public void logoff(final Activity activity, AnyHashMap<String, Object> keyAnyParams, DPSCallBackListener callbackListener) {
        // Stores the listener like the other account calls, but the ZenroVo.logoff call below
        // makes no callback to it.
        this.mChannelAccountListener = callbackListener;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ZenroVo.logoff(activity);
            }
        });
    }

    @Override
    public void exit(Activity activity, DPSCallBackListener callbackListener) {
        // The back key is posted to the Cocos2d-x GL thread through queueEvent, so the engine's
        // own key handling decides what exit does; callbackListener is never invoked here.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                Cocos2dxRenderer.onNativeKeyEvent(KeyEvent.KEYCODE_BACK, false);
            }
        });
    }

    @Override
    public void payInit(Activity activity, HashMap<String, Object> payInitParams) {
        // Replaces the activity from init, which later reports use; each value in payInitParams
        // must be a String or the cast throws ClassCastException.
        mActivity = activity;
        ArrayList<String> values = new ArrayList<String>();
        for (Map.Entry<String, Object> entry : payInitParams.entrySet()) {
            values.add((String) entry.getValue());
        }
        LogUtils.debug_d("payInit:" + payInitParams);
    }

    /**
     * 通用 接口 SDK用户中心
     */
    public void userCenterByPwrdView(Activity activity, AnyHashMap<String, Object> stringObjectAnyHashMap, DPSCallBackListener channelCallBackListener) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });

    }

    @Override
    public void pay(final Activity activity, HashMap<String, Object> payParams, DPSCallBackListener payCallBackListener) {
        LogUtils.debug_d("payMap:——————" + payParams);
        String productId = (String) payParams.get("productId");
        String productName = (String) payParams.get("productName");
        String roleId = (String) payParams.get("roleId");
        String serverId = (String) payParams.get("serverId");
        String serverName = (String) payParams.get("serverName");
        String extensionInfo = (String) payParams.get("extensionInfo");
        String roleName = (String) payParams.get("roleName");
        String roleLevel = (String) payParams.get("roleLevel");
        // payMoney is read as a whole number of cents and divided by 100 with integer division;
        // "600" gives 6 and "650" also gives 6. A missing or non-numeric value throws
        // NumberFormatException.
        int amount = Integer.parseInt((String) payParams.get("payMoney")) / 100;
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setGoodsName(productName);
        purchaseInfo.setGoodsId(productId);
        // The framework's extensionInfo string is handed to the SDK as the purchase callback data.
        purchaseInfo.setCallback(extensionInfo);
        purchaseInfo.setPlayerId(roleId);
        purchaseInfo.setPlayerName(roleName);
        purchaseInfo.setAmount(amount);
        purchaseInfo.setServerId(serverId);
        purchaseInfo.setServerName(serverName);
        purchaseInfo.setLevel(roleLevel);
        purchaseInfo.setVipLevel(roleLevel);
        ZenroVo.gamePurchase(activity, purchaseInfo);

    }

    /**
     * 通用 接口 通用上报
     */
    @Override
    public void reportData(Activity activity, AnyHashMap<String, Object> mapParams) {
        // Every lookup is cast to String, and createTime and roleCombat must be decimal strings or
        // the parse throws. The amount and online-time fields are always sent as 0.
        String reportType = (String) mapParams.get("reportType");
        LogUtils.debug_d("mapParams:——————" + mapParams);
        ReportingLogInfo reportData = new ReportingLogInfo();
        reportData.setPlayerId((String) mapParams.get("roleId"));
        reportData.setPlayerName((String) mapParams.get("roleName"));
        reportData.setPlayerTime(Long.parseLong((String) mapParams.get("createTime")));
        reportData.setServerId((String) mapParams.get("serverId"));
        reportData.setServerName((String) mapParams.get("serverName"));
        reportData.setLevel((String) mapParams.get("roleLevel"));
        reportData.setVipLevel((String) mapParams.get("vipLevel"));
        reportData.setPower(Integer.parseInt((String) mapParams.get("roleCombat")));
        reportData.setFirstAmount(0);
        reportData.setTotalAmount(0);
        reportData.setOnlineSecond(0);
        reportData.setRoleOnlieTime(0);

        // reportType must be non-null. LOGIN maps to 2, CREATE to 3, UPLEVEL to 4 and LOGOUT to 5;
        // any other value leaves the type unset before the log is sent.
        if (reportType.equals("LOGIN")) {
            reportData.setType(2);
        } else if (reportType.equals("CREATE")) {
            reportData.setType(3);
        } else if (reportType.equals("LOGOUT")) {
            reportData.setType(5);
        } else if (reportType.equals("UPLEVEL")) {
            reportData.setType(4);
        }
        // Logs against the stored activity, not the activity parameter.
        ZenroVo.gameLog(mActivity, reportData);
    }

    /**
     * 积木 基本 初始化 接口 *重要
     */
    @Override
    public void initEnter(final Activity activity, HashMap<String, Object> anyParams) {
        LogUtils.d(TAG, "initEnter");
    }

    public void showPrivacypolicy(Activity activity, AnyHashMap<String, Object> params, DPSCallBackListener channelCallBackListener) {
        LogUtils.debug_d("打开隐私协议");
        ZenroVo.showPrivacyPrivacypolicy();
    }

    public void showUserAgreement(Activity activity, AnyHashMap<String, Object> params, DPSCallBackListener channelCallBackListener) {
        LogUtils.debug_d("打开用户协议");
        ZenroVo.showPrivacyUseragreement();
    }

    public void openYxq(Activity activity, AnyHashMap<String, Object> params, DPSCallBackListener channelCallBackListener) {
        LogUtils.debug_d("打开游戏圈");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZenroVo.openYxq(activity);
            }
        });
    }

    public int getZhengeChannelId(Activity activity, AnyHashMap<String, Object> params, DPSCallBackListener channelCallBackListener) {
        // The same ZenroVo channel id that login sends as zhengeSdkId.
        int channelId = ZenroVo.getChannelId(activity);
        LogUtils.debug_d("子渠道号为____" + channelId);
        return channelId;
    }

    /**
     * Sends a role report with type 1, using the same field mapping as reportData, once the server
     * list is available.
     */
    public void getServerListSuccess(Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener channelCallBackListener) {
        LogUtils.debug_d("getServerListSuccessmapParams:——————" + mapParams);
        ReportingLogInfo reportData = new ReportingLogInfo();
        reportData.setPlayerId((String) mapParams.get("roleId"));
        String roleName = (String) mapParams.get("roleName");
        // A missing or empty role name is sent as "0".
        if (roleName != null && !roleName.isEmpty()) {
            reportData.setPlayerName((String) mapParams.get("roleName"));
        } else {
            reportData.setPlayerName("0");
        }
        reportData.setPlayerTime(Long.parseLong((String) mapParams.get("createTime")));
        reportData.setServerId((String) mapParams.get("serverId"));
        reportData.setServerName((String) mapParams.get("serverName"));
        reportData.setLevel((String) mapParams.get("roleLevel"));
        reportData.setVipLevel((String) mapParams.get("vipLevel"));
        reportData.setPower(Integer.parseInt((String) mapParams.get("roleCombat")));
        reportData.setFirstAmount(0);
        reportData.setTotalAmount(0);
        reportData.setOnlineSecond(0);
        reportData.setRoleOnlieTime(0);
        reportData.setType(1);
        LogUtils.debug_d("getServerListSuccesinfo:——————" + reportData);
        // The activity passed in is not used; this.mActivity is the activity from init or
        // payInit.
        ZenroVo.gameLog(this.mActivity, reportData);
    }

    public void reportPurchase(Activity activity, AnyHashMap<String, Object> params, DPSCallBackListener channelCallBackListener) {
        LogUtils.debug_d("reportPurchase:——————" + params);
        // price is passed on as a parsed int with no scaling; unlike pay, "600" stays 600.
        ZenroVo.onPurchase(this.mActivity, Integer.parseInt((String) params.get("price")));
    }

    @Override
    public void onAppCreate(Application application) {
        mApplication = application;
    }


    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // ZgActivity.onCreate runs before the listener is registered. The listener covers logouts
        // the SDK starts itself and reports them with the same type-103 result as logout, through
        // the latest stored account listener.
        ZgActivity.onCreate(activity, savedInstanceState);
        ZenroVo.setAppLogoutListener(activity, new LogoutListener() {

            @Override
            public void callback() {
                HashMap<String, Object> outParams = new HashMap<String, Object>();
                outParams.put("PARAMS_OAUTH_TYPE", 103);
                mChannelAccountListener.onSuccess(outParams);
            }

        });
    }

    @Override
    public void onStart(Activity activity) {
        ZgActivity.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        ZgActivity.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        ZgActivity.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        ZgActivity.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        ZgActivity.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        ZgActivity.onDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ZgActivity.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        ZgActivity.onNewIntent(activity, intent);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        ZgActivity.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        ZgActivity.onConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        ZgActivity.onSaveInstanceState(activity, outState);
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        // Only the bundle is forwarded; ZgActivity's restore call takes no activity.
        ZgActivity.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // The SDK's return value decides whether the key event counts as consumed.
        return ZgActivity.onKeyDown(activity, keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        ZgActivity.onWindowFocusChanged(activity, hasFocus);
    }

    /**
     * eventKey is passed as the SDK event name and eventName as its value, the same order init
     * uses for the start event.
     */
    public void trackEventAD(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener channelCallBackListener) {
        final String eventValue = mapParams.getString("eventName");
        String eventKey = mapParams.getString("eventKey");
        LogUtils.d(TAG, "eventValue :" + eventValue);
        ZenroVo.reportEvent(eventKey, eventValue);
    }

    public void wanmeiTrackEvent(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener channelCallBackListener) {
        final String eventValue = mapParams.getString("eventName");
        if (!TextUtils.isEmpty(eventValue)) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                }
            });
        }
    }

    public void wanmeiGameResReqEvent(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener channelCallBackListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void wanmeiGameUpdateAssetEvent(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener channelCallBackListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void wanmeiGameResDecEvent(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener channelCallBackListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void wanmeiGameGetServerListEvent(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener channelCallBackListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public boolean isSupport(int methodFlag) {
        // Only flags 250 to 253 return true; every other flag is reported as unsupported.
        switch (methodFlag) {
            case 250:
            case 251:
            case 252:
            case 253:
                return true;
        }
        return false;
    }

    /**
     * Parses the first line of /proc/meminfo. For "MemTotal:  3814252 kB", the text between ':'
     * and the first 'k' trims to 3814252, which times 1024 gives 3905794048 bytes. Any read or
     * parse error returns 0.
     */
    public static long getTotalMemorySize(Context ctx) {
        File file = new File("/proc/meminfo");
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            String memoryLine = br.readLine();
            String subMemoryLine = memoryLine.substring(memoryLine.indexOf(':') + 1, memoryLine.indexOf('k'));
            return Long.parseLong(subMemoryLine.trim()) * 1024L;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void showBindPhone(Activity activity) {

    }

    @Override
    public void checkRealNameAuth(Activity activity, DPSCallBackListener channelCallBackListener) {

    }

    public void getUserInfo(Activity activity, AnyHashMap<String, Object> params, DPSCallBackListener channelCallBackListener) {

    }

    private void getDeviceTokens() {

    }

    public void shareOtherPlatforms(Activity activity, AnyHashMap<String, Object> params, DPSCallBackListener channelCallBackListener) {

    }

    public void getUserLocationInfo(Activity activity, AnyHashMap<String, Object> params, DPSCallBackListener channelCallBackListener) {

    }

    public void requestReviewInApp(final Activity activity, AnyHashMap<String, Object> stringObjectAnyHashMap, DPSCallBackListener channelCallBackListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first attempt pins the store app's package so the market URI opens there
                // directly.
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.setPackage("com.android.vending");
                // When nothing handles the pinned intent, the package restriction is removed and a
                // web URL is used, so a browser can open the listing; startActivity can still
                // throw if nothing resolves it.
                if (goToMarket.resolveActivity(activity.getPackageManager()) == null) {
                    goToMarket.setPackage(null);
                    goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                }
                activity.startActivity(goToMarket);
            }
        });
    }

    /**
     * 获取app的市场名
     */
    public static String getFlexionChannel(Context context) {
        // Returns "android" when the package lookup fails or CHANNEL is absent. Bundle.getString
        // returns null for non-String meta-data values, so a numeric CHANNEL also yields the
        // default.
        String channelName = "android"; // default name
        ApplicationInfo information;
        try {
            information = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return channelName;
        }
        String channel = information.metaData.getString("CHANNEL");
        if (channel != null) {
            channelName = channel;
        }

        return channelName;
    }

    public static String getChildChannelID(Context context) {
        // Same lookup as getFlexionChannel, but the CHANNEL value is appended to "zhenge_android"
        // rather than replacing it.
        String channelName = "zhenge_android"; // default name
        ApplicationInfo information;
        try {
            information = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return channelName;
        }
        String channel = information.metaData.getString("CHANNEL");
        if (channel != null) {
            channelName = "zhenge_android" + channel;
        }

        return channelName;
    }

    public void openAIHelpFAQS(Activity activity, AnyHashMap<String, Object> params, DPSCallBackListener channelCallBackListener) {

    }

    public void openAIHelpElva(Activity activity, AnyHashMap<String, Object> params, DPSCallBackListener channelCallBackListener) {

    }


    public void openUrlByGame(Activity activity, AnyHashMap<String, Object> params, DPSCallBackListener channelCallBackListener) {

    }

    public void openCommunityByGame(Activity activity, AnyHashMap<String, Object> params, DPSCallBackListener channelCallBackListener) {

    }

    public void setLanguage(Activity activity, AnyHashMap<String, Object> params, DPSCallBackListener channelCallBackListener) {

    }

    public void getLocalLanguages(Activity activity, AnyHashMap<String, Object> params, DPSCallBackListener channelCallBackListener) {

    }

    public void getActivityDetails(Activity activity, AnyHashMap<String, Object> params, DPSCallBackListener channelCallBackListener) {

    }

    public void getActivityList(Activity activity, AnyHashMap<String, Object> params, DPSCallBackListener channelCallBackListener) {

    }

    public void getPayChannelId(Activity activity, AnyHashMap<String, Object> params, DPSCallBackListener channelCallBackListener) {

    }

    @Override
    public void onAppAttachBaseContext(Application application, Context base) {

    }

    @Override
    public void onAppConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onAppTerminate() {

    }
}
