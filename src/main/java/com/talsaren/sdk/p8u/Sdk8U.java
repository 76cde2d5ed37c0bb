/*
 * Adapts the game's SDK calls for login, purchase, role reporting, logout, exit and activity
 * lifecycle onto the Game8USDK singleton, turning the game's beans into its OrderInfo and
 * RoleInfo. appCreate or activityCreate lazily builds the shared P8uParams, which holds the app
 * id, the logged-in UserInfo and the pending LoginListener. activityCreate must run before the
 * other calls, because it initialises the SDK and installs the result listener. Login goes through
 * gameLogin, which stores the listener, then through the SDK's onLoginSuccess callback, which
 * records the user and answers that listener. Purchases need that recorded user, and onDestroy
 * clears both the user and the pending listener.
 */
package com.talsaren.sdk.p8u;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;

import com.dralevex.sdk.Game8USDK;
import com.dralevex.sdk.beans.OrderInfo;
import com.dralevex.sdk.beans.RoleInfo;
import com.dralevex.sdk.beans.UserInfo;
import com.dralevex.sdk.interfaces.ISdkResultListener;
import com.talsaren.sdk.ZenroVo;
import com.talsaren.sdk.entity.LoginInfo;
import com.talsaren.sdk.entity.PurchaseInfo;
import com.talsaren.sdk.entity.ReportingLogInfo;
import com.talsaren.sdk.listener.LoginListener;
import com.talsaren.sdk.listener.LogoutListener;
import com.talsaren.sdk.utils.LogUtil;

import org.json.JSONObject;

/**
 * 8USDK适配器
 */
public class Sdk8U {

    /**
     * Every static method and the SDK callbacks share this instance. It is built once by
     * double-checked locking in appCreate or activityCreate, and volatile makes other threads see
     * it only once it is fully constructed.
     */
    private static volatile P8uParams p8uParams;

    private static final String TAG = "【8USDK】Sdk8U";

    /**
     * Every order from buildOrderInfo is sent with a count of one and this unit word.
     */
    private static final String DEFAULT_ORDER_COUNT = "1";
    private static final String DEFAULT_ORDER_QUANTIFIER = "个";
    private static final String EMPTY_STRING = "";
    private static final String EMPTY_JSON = "{}";

    // ==================== 角色信息类型映射 ====================
    private static final int TYPE_OUR_ENTER_GAME = 2;
    private static final int TYPE_OUR_CREATE_ROLE = 3;
    private static final int TYPE_OUR_LEVEL_UP = 4;
    /**
     * The game's and the SDK's numbers for create role and enter game are swapped: the game's 2
     * (enter game) becomes the SDK's 3, the game's 3 (create role) becomes the SDK's 2, and level
     * up stays 4.
     */
    private static final int TYPE_8U_CREATE_ROLE = 2;
    private static final int TYPE_8U_LOGIN_GAME = 3;
    private static final int TYPE_8U_LEVEL_UP = 4;

    // ==================== 退出对话框文案 ====================
    private static final String DIALOG_TITLE_EXIT = "退出";
    private static final String DIALOG_MESSAGE_EXIT = "是否退出游戏?";
    private static final String DIALOG_BUTTON_POSITIVE = "确定";
    private static final String DIALOG_BUTTON_NEGATIVE = "取消";

    /**
     * appCreate
     */
    public static void appCreate(Context context) {
        // Skipped when the params already exist, so calling both appCreate and activityCreate
        // builds P8uParams once, from whichever of them runs first.
        if (p8uParams == null) {
            synchronized (Sdk8U.class) {
                if (p8uParams == null) {
                    p8uParams = new P8uParams(context);
                }
            }
        }
        LogUtil.i(TAG + ": appCreate, appId:" + p8uParams.getGame8UAppId());
    }

    /**
     * activityCreate
     */
    public static void activityCreate(final Activity activity) {
        // Builds the params here as well when appCreate was not called, using the activity as the
        // context.
        if (p8uParams == null) {
            synchronized (Sdk8U.class) {
                if (p8uParams == null) {
                    p8uParams = new P8uParams(activity);
                }
            }
        }

        // 调用Game8USDK生命周期
        Game8USDK.getInstance().onCreate(activity);
        // 调用8USDK初始化，通过SDKListener处理结果
        Game8USDK.getInstance().init(p8uParams.getGame8UAppId(), activity);
        // Each call installs a listener bound to the given activity. The login callback uses that
        // activity to show the float window, and the exit callback finishes it.
        Game8USDK.getInstance().setSDKListener(createSDKResultListener(activity));
    }

    /**
     * SDK结果统一处理
     */
    private static ISdkResultListener createSDKResultListener(final Activity activity) {
        // Most callbacks only log. Login success records the user, shows the float window and
        // answers the pending LoginListener. Switch-account success and logout success notify
        // ZenroVo.appLogoutListener, and exit success ends the process.
        return new ISdkResultListener() {

            @Override
            public void onInitSuccess() {
                LogUtil.i(TAG + ": sdk init success");
            }

            @Override
            public void onInitFailed(String errMsg) {
                LogUtil.e(TAG + ": sdk init failed:" + errMsg);
            }

            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                LogUtil.i(TAG + ": login success, uid:" + userInfo.getUid());
                // The user is stored before the game is answered, so gamePurchase, which refuses
                // to pay without a user, already works inside the game's login callback.
                p8uParams.setUserInfo(userInfo);
                // 登录成功后显示浮标
                Game8USDK.getInstance().showFloatWindow(activity);
                // 触发游戏登录回调
                handleLoginSuccess(userInfo);
            }

            @Override
            public void onLoginCancel() {
                LogUtil.i(TAG + ": login cancel");
            }

            @Override
            public void onLoginFailed(String errMsg) {
                LogUtil.e(TAG + ": login failed:" + errMsg);
            }

            @Override
            public void onSetRoleInfoSuccess() {
                LogUtil.i(TAG + ": setRoleInfo success");
            }

            @Override
            public void onSetRoleInfoFailed(String errMsg) {
                LogUtil.e(TAG + ": setRoleInfo failed:" + errMsg);
            }

            @Override
            public void onPaySuccess(String orderId, String cpOrderId, String extString) {
                LogUtil.i(TAG + ": pay success, orderId:" + orderId
                        + ", cpOrderId:" + cpOrderId);
            }

            @Override
            public void onPayCancel(String cpOrderId) {
                LogUtil.i(TAG + ": pay cancel, cpOrderId:" + cpOrderId);
            }

            @Override
            public void onPayFailed(String cpOrderId, String errMsg) {
                LogUtil.e(TAG + ": pay failed, cpOrderId:" + cpOrderId
                        + ", errMsg:" + errMsg);
            }

            @Override
            public void onSwitchAccountSuccess(UserInfo userInfo) {
                LogUtil.i(TAG + ": switch account success, uid:" + userInfo.getUid());
                if (p8uParams != null) {
                    p8uParams.setUserInfo(userInfo);
                }
                // 切换账号成功后调用 appLogoutListener
                if (ZenroVo.appLogoutListener != null) {
                    // A switched account reaches the game through the same listener as a logout,
                    // and the new user is already stored for later purchases.
                    ZenroVo.appLogoutListener.callback();
                }
            }

            @Override
            public void onSwitchAccountCancel() {
                LogUtil.i(TAG + ": switch account cancel");
            }

            @Override
            public void onSwitchAccountFailed(String errMsg) {
                LogUtil.e(TAG + ": switch account failed:" + errMsg);
            }

            @Override
            public void onLogoutSuccess() {
                LogUtil.i(TAG + ": logout success");
                if (ZenroVo.appLogoutListener != null) {
                    ZenroVo.appLogoutListener.callback();
                }
            }

            @Override
            public void onLogoutFailed(String errMsg) {
                LogUtil.e(TAG + ": logout failed:" + errMsg);
            }

            @Override
            public void onExitSuccess() {
                LogUtil.i(TAG + ": exit success");
                // The activity is finished only while it is still alive, and System.exit(0) then
                // ends the whole process in every case.
                if (!isActivityDestroyed(activity)) {
                    activity.finish();
                }
                System.exit(0);
            }

            @Override
            public void onExitFailed(String errMsg) {
                LogUtil.e(TAG + ": exit failed:" + errMsg);
            }
        };
    }

    /**
     * 登录成功后触发游戏登录回调
     */
    private static void handleLoginSuccess(UserInfo userInfo) {
        // Reads the listener that gameLogin stored. If none is pending, because gameLogin was
        // never called or onDestroy cleared it, the user is still recorded but the game is not
        // told.
        LoginListener currentLoginListener = p8uParams.getCurrentLoginListener();
        if (currentLoginListener == null) {
            return;
        }

        LoginInfo loginInfo = new LoginInfo();
        // Status 0, with uid, token and appid in the data, signals success. If building the JSON
        // throws, the same LoginInfo is sent with status 1, and its data may be unset.
        try {
            loginInfo.setStatus(0);
            JSONObject data = new JSONObject();
            data.put("uid", userInfo.getUid());
            data.put("token", userInfo.getToken());
            data.put("appid", p8uParams.getGame8UAppId());
            loginInfo.setData(data);
        } catch (Exception e) {
            LogUtil.e(TAG + ": login success callback error:" + e.toString());
            loginInfo.setStatus(1);
        }
        currentLoginListener.callback(loginInfo);
    }

    /**
     * A null or finishing activity counts as destroyed. isDestroyed exists only from API 17, so on
     * older devices any activity that is not finishing counts as alive.
     */
    private static boolean isActivityDestroyed(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isDestroyed();
        }
        return false;
    }

    /**
     * gameLogin
     */
    public static void gameLogin(final Activity activity, final LoginListener listener) {
        LogUtil.i(TAG + ": gameLogin method");

        // A null activity or listener is rejected before anything is stored, so an earlier pending
        // listener is kept.
        if (activity == null || listener == null) {
            LogUtil.e(TAG + ": gameLogin error: activity or listener is null");
            return;
        }

        // Only the latest listener is kept: a second gameLogin before the result overwrites the
        // first, and only the second listener is answered.
        p8uParams.setCurrentLoginListener(listener);
        Game8USDK.getInstance().login(activity);
    }

    /**
     * gamePurchase
     */
    public static void gamePurchase(final Activity activity, PurchaseInfo bean) {
        LogUtil.i(TAG + ": gamePurchase method");

        // The checks run in order: params exist, a user has logged in, the activity is alive, and
        // the amount is positive. Any failure only logs and returns, so the game receives no pay
        // result.
        if (p8uParams == null) {
            LogUtil.e(TAG + ": pay error: p8uParams is null");
            return;
        }

        UserInfo userInfo = p8uParams.getUserInfo();
        if (userInfo == null) {
            LogUtil.e(TAG + ": pay error: user not logged in");
            return;
        }

        if (isActivityDestroyed(activity)) {
            LogUtil.e(TAG + ": pay error: activity is null or destroyed");
            return;
        }

        if (bean.getAmount() <= 0) {
            LogUtil.e(TAG + ": pay error: invalid amount:" + bean.getAmount());
            return;
        }

        OrderInfo orderInfo = buildOrderInfo(userInfo, bean);
        Game8USDK.getInstance().pay(orderInfo, activity);
    }

    /**
     * 构建8USDK支付信息
     */
    private static OrderInfo buildOrderInfo(UserInfo userInfo, PurchaseInfo bean) {
        // Player fields become the SDK's role fields, the game's order id becomes the cp order id,
        // the goods name fills both product name and description, and the game's callback string
        // goes in extString.
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setUid(userInfo.getUid());
        orderInfo.setAppId(p8uParams.getGame8UAppId());
        orderInfo.setServerId(bean.getServerId());
        orderInfo.setServerName(bean.getServerName());
        orderInfo.setRoleId(bean.getPlayerId());
        orderInfo.setRoleName(bean.getPlayerName());
        orderInfo.setRoleLevel(bean.getLevel());
        orderInfo.setCpOrderId(bean.getOrderId());
        orderInfo.setMoney(String.valueOf(bean.getAmount()));
        orderInfo.setProductId(bean.getGoodsId());
        orderInfo.setProductName(bean.getGoodsName());
        orderInfo.setProductDesc(bean.getGoodsName());
        orderInfo.setCount(DEFAULT_ORDER_COUNT);
        orderInfo.setQuantifier(DEFAULT_ORDER_QUANTIFIER);
        // Seconds since the epoch as text: milliseconds divided by 1000 and joined to an empty
        // string, so 1700000000123 ms gives "1700000000".
        orderInfo.setTime(System.currentTimeMillis() / 1000 + EMPTY_STRING);
        orderInfo.setExtString(bean.getCallback());

        return orderInfo;
    }

    /**
     * gameLogout
     */
    public static void gameLogout(final Activity activity, final LogoutListener listener) {
        LogUtil.i(TAG + ": gameLogout method");

        // The listener is called right after the logout request and does not wait for
        // onLogoutSuccess, which notifies ZenroVo.appLogoutListener on its own.
        Game8USDK.getInstance().logout(activity);
        if (listener != null) {
            listener.callback();
        }
    }

    /**
     * gameLog
     */
    public static void gameLog(Activity activity, ReportingLogInfo bean) {
        LogUtil.i(TAG + ": gameLog method");

        // Reporting needs a live activity, but unlike gamePurchase it does not need a logged-in
        // user.
        if (isActivityDestroyed(activity)) {
            LogUtil.e(TAG + ": gameLog error: activity is null or destroyed");
            return;
        }

        try {
            // Unsupported types map to -1 and are skipped. For example, type 2 (enter game) is
            // sent as the SDK's type 3. Exceptions from the bean or the SDK inside this block are
            // caught and only logged.
            int roleInfoType = convertRoleInfoType(bean.getType());
            if (roleInfoType <= 0) {
                LogUtil.i(TAG + ": gameLog skip, unsupported type:" + bean.getType());
                return;
            }

            RoleInfo roleInfo = buildRoleInfo(bean);
            Game8USDK.getInstance().setRoleInfo(roleInfo, roleInfoType, activity);
        } catch (Exception e) {
            LogUtil.e(TAG + ": gameLog method exception:" + e.toString());
        }
    }

    /**
     * 构建8USDK角色信息
     */
    private static RoleInfo buildRoleInfo(ReportingLogInfo bean) {
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setRoleId(bean.getPlayerId());
        roleInfo.setRoleName(bean.getPlayerName());
        roleInfo.setRoleLevel(bean.getLevel());
        roleInfo.setServerId(bean.getServerId());
        roleInfo.setServerName(bean.getServerName());
        // Player time may arrive in seconds or in milliseconds. convertToSeconds turns both into
        // seconds and makes non-positive values 0.
        roleInfo.setRoleCreateTime(String.valueOf(convertToSeconds(bean.getPlayerTime())));
        // Power becomes text by string concatenation.
        roleInfo.setFightValue(bean.getPower() + EMPTY_STRING);
        roleInfo.setVip(bean.getVipLevel());
        roleInfo.setMoneyNum(EMPTY_STRING);
        // 初始化非必填字段
        roleInfo.setRoleLevelTime(EMPTY_STRING);
        roleInfo.setPartyId(EMPTY_STRING);
        roleInfo.setPartyName(EMPTY_STRING);
        roleInfo.setPartyRoleId(EMPTY_STRING);
        roleInfo.setPartyRoleName(EMPTY_STRING);
        roleInfo.setGender(EMPTY_STRING);
        roleInfo.setProfessionId(EMPTY_STRING);
        roleInfo.setProfession(EMPTY_STRING);
        roleInfo.setFriendList(EMPTY_STRING);
        // Attach receives an empty JSON object rather than an empty string.
        roleInfo.setAttach(EMPTY_JSON);

        return roleInfo;
    }

    /**
     * 设置游戏登出回调
     */
    public static void setAppLogoutListener(Activity activity, final LogoutListener listener) {
        LogUtil.i(TAG + ": setAppLogoutListener method");
        // This is stored on ZenroVo and shared by the switch-account and logout callbacks. Setting
        // null stops both notifications.
        ZenroVo.appLogoutListener = listener;
    }

    /**
     * Game退出函数
     */
    public static void appLogout(Activity activity) {
        LogUtil.i(TAG + ": appLogout method");
        // Exit uses the same confirmation path as the back key.
        showQuitDialog(activity);
    }

    /**
     * 显示退出确认对话框
     */
    private static void showQuitDialog(final Activity activity) {
        // A null or finishing activity shows nothing and starts no exit.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // SDK支持退出弹框时由SDK弹出
        boolean isSupportExit = Game8USDK.getInstance().isSupportExitDialog();
        // Either way, the process ends only when the SDK reports onExitSuccess. Choosing cancel in
        // the fallback dialog leaves the game running, and exit failures are only logged.
        if (isSupportExit) {
            Game8USDK.getInstance().exit(activity);
        } else {
            // SDK未提供退出弹框，游戏自定义弹框
            new AlertDialog.Builder(activity)
                    .setTitle(DIALOG_TITLE_EXIT)
                    .setMessage(DIALOG_MESSAGE_EXIT)
                    .setPositiveButton(DIALOG_BUTTON_POSITIVE, (dialog, which) -> {
                        // 调用SDK退出游戏
                        Game8USDK.getInstance().exit(activity);
                    })
                    .setNegativeButton(DIALOG_BUTTON_NEGATIVE, null)
                    .show();
        }
    }

    // ==================== 其它生命周期透传 ====================

    public static void onDestroy(Activity activity) {
        LogUtil.i(TAG + ": onDestroy method");
        // After the SDK is told, the user and the pending login listener are dropped. Purchases
        // then fail until the next login, and a late login result reaches no game listener.
        Game8USDK.getInstance().onDestroy(activity);
        if (p8uParams != null) {
            p8uParams.setCurrentLoginListener(null);
            p8uParams.setUserInfo(null);
        }
    }

    public static void onPause(Activity activity) {
        LogUtil.i(TAG + ": onPause method");
        Game8USDK.getInstance().onPause(activity);
    }

    public static void onStart(Activity activity) {
        LogUtil.i(TAG + ": onStart method");
        Game8USDK.getInstance().onStart(activity);
    }

    public static void onRestart(Activity activity) {
        LogUtil.i(TAG + ": onRestart method");
        Game8USDK.getInstance().onRestart(activity);
    }

    public static void onResume(Activity activity) {
        LogUtil.i(TAG + ": onResume method");
        Game8USDK.getInstance().onResume(activity);
    }

    public static void onStop(Activity activity) {
        LogUtil.i(TAG + ": onStop method");
        Game8USDK.getInstance().onStop(activity);
    }

    public static boolean onKeyDown(final Activity activity, int keyCode, KeyEvent event) {
        LogUtil.i(TAG + ": onKeyDown method, keyCode:" + keyCode);
        // Back is consumed, returning true, and opens the exit flow. Every other key returns false
        // so the activity handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showQuitDialog(activity);
            return true;
        }
        return false;
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG + ": onActivityResult method, requestCode:" + requestCode
                + ", resultCode:" + resultCode);
        Game8USDK.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        LogUtil.i(TAG + ": onNewIntent method");
        Game8USDK.getInstance().onNewIntent(intent);
    }

    /**
     * This is the same query showQuitDialog uses to choose between the SDK's exit dialog and the
     * local one.
     */
    protected static boolean isSupportExitDialog() {
        return Game8USDK.getInstance().isSupportExitDialog();
    }

    // ==================== 工具方法 ====================

    /**
     * 时间戳转秒级
     */
    private static long convertToSeconds(long timestamp) {
        // Zero or negative gives 0. Values above 10^12 are treated as milliseconds and divided by
        // 1000, and smaller values are returned as they are: 1700000000123 gives 1700000000, and
        // 1700000000 stays 1700000000.
        if (timestamp <= 0) {
            return 0;
        }
        return timestamp > 1000000000000L ? timestamp / 1000 : timestamp;
    }

    /**
     * 角色信息类型转换
     *
     * @return 8USDK类型，-1表示不支持
     */
    private static int convertRoleInfoType(int ourType) {
        // Any type other than 2, 3 or 4, for example 1, returns -1, and gameLog skips it.
        switch (ourType) {
            case TYPE_OUR_ENTER_GAME:
                return TYPE_8U_LOGIN_GAME;
            case TYPE_OUR_CREATE_ROLE:
                return TYPE_8U_CREATE_ROLE;
            case TYPE_OUR_LEVEL_UP:
                return TYPE_8U_LEVEL_UP;
            default:
                return -1;
        }
    }
}
