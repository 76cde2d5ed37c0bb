/*
 * Runs a game splash sequence through static helpers. onCreate, or onCreateNew, which first builds
 * a fading splash view and lengthens the delay, checks the SDK config. After a delay it either
 * shows a privacy dialog on first launch or goes straight to permission requests. Accepting
 * privacy leads to requestPermissions, and declining leads to an exit prompt. requestPermissions
 * fills the shared pendingPermissions list and then either asks the system with request code 235,
 * whose result must be passed to onRequestPermissionsResult, or finishes at once. Permission
 * handling ends in onSplashFinish, which fetches the OAID and then calls the stored callback,
 * after initSdk in the new flow.
 */
package com.talsaren.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talsaren.sdk.listener.CallBackListener;
import com.talsaren.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import pelletix.pelletix.pelletix.SdkHelper;
import sdk.internal.core.helper.SdkGlobals;
import zenrovo.core.internal.dialog.PrivacyDialogFragment;

/**
 * All members are static, so the state below is shared by every caller in the process; onCreate
 * must run first so that callback and ZenroVo.fragmentManager are set before the other steps.
 */
@Deprecated//已作废
public final class ZgSplashActivity {
    /**
     * Holds the permissions still to be requested; requestPermissions clears and rebuilds it,
     * addPermission appends to it, and onRequestPermissionsResult removes the answered entries.
     */
    public static final List<String> pendingPermissions = new ArrayList<>();
    /**
     * Only onCreateNew sets this to true and nothing here resets it, so once set, onSplashFinish
     * always runs initSdk before onFinish.
     */
    public static boolean isNewSplashFlow = false;
    public static Callback callback;
    /**
     * Delay before the privacy or permission step; onCreateNew raises it to 2000 ms to match its
     * 2000 ms fade-in.
     */
    public static long splashDelayMillis = 500L;

    public static void showPrivacyDeniedDialog(final Activity activity) {
        // Returns without a dialog when the activity is null, destroyed or finishing.
        if (isActivityInvalid(activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("温馨提示")
                .setMessage("不授权同意《用户协议》和《隐私政策》将无法进行游戏！是否确认取消授权并退出游戏？")
                .setPositiveButton("退出游戏", (dialog, which) -> android.os.Process.killProcess(android.os.Process.myPid()))
                .setNegativeButton("我再看看", (dialog, which) -> dialog.dismiss()).setCancelable(false);
        try {
            builder.create().show();
        } catch (Exception e) {
            LogUtil.e("【ZENROVO】ZgSplashActivity: 展示隐私取消弹窗异常" + e.toString());
        }
    }

    public static void showPrivacyFragment(final Activity activity) {
        // A false result from the tag check stops here, so a second privacy fragment is not
        // stacked on the first.
        if (!ZenroVo.isFragmentTagAvailable("zenrovo_privacy_fragment")) {
            LogUtil.e("【ZENROVO】ZgSplashActivity: 隐私弹窗已存在，无需重复展示");
            return;
        }
        PrivacyDialogFragment privacyFragment = new PrivacyDialogFragment();
        // Choice 1 is acceptance and continues to permissions; any other value shows the exit
        // prompt.
        privacyFragment.callback = choice -> {
            switch (choice) {
                case 1:
                    requestPermissions(activity, activity.getApplicationContext());
                    return;
                default:
                    showPrivacyDeniedDialog(activity);
            }
        };
        // The show list is passed as a fragment argument only when it is non-empty, so the
        // fragment otherwise gets no arguments.
        if (!TextUtils.isEmpty(ZenroVo.showPrivacyList)) {
            Bundle bundle = new Bundle();
            bundle.putString("showList", ZenroVo.showPrivacyList);
            privacyFragment.setArguments(bundle);
        }
        try {
            if (ZenroVo.fragmentManager == null) {
                LogUtil.e("【ZENROVO】ZgSplashActivity: FragmentManager为空，无法添加隐私弹窗");
                showAlertDialog(activity, ZgSplashManager.PRIVACY_FAILED_MSG);
                return;
            }
            boolean isValid = true;
            // On API 26+ the transaction also requires that state is not saved; on API 17–25 only
            // destruction is checked; below 17 the manager is assumed usable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                isValid = !ZenroVo.fragmentManager.isDestroyed() && !ZenroVo.fragmentManager.isStateSaved();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                isValid = !ZenroVo.fragmentManager.isDestroyed();
            }
            if (isValid) {
                // commitAllowingStateLoss avoids an exception if state is saved between the check
                // and the commit.
                ZenroVo.fragmentManager.beginTransaction().add(privacyFragment, "zenrovo_privacy_fragment").commitAllowingStateLoss();
            }else {
                LogUtil.e("【ZENROVO】ZgSplashActivity: FragmentManager状态异常，无法添加隐私弹窗");
                showAlertDialog(activity, ZgSplashManager.PRIVACY_FAILED_MSG);
            }
        } catch (Exception e) {
            LogUtil.e("【ZENROVO】ZgSplashActivity: 添加隐私弹窗异常" + e.toString());
            showAlertDialog(activity, ZgSplashManager.PRIVACY_FAILED_MSG);
        }
    }

    public static void onCreate(Activity activity, Context context, Callback callback) {
        // All three arguments are required; a null one aborts with only a log, so the callback
        // never fires.
        if (activity == null || context == null || callback == null) {
            LogUtil.e("【ZENROVO】ZgSplashActivity: onCreate: 非法参数（activity/context/callback 不能为空）");
            return;
        }
        if (!SdkHelper.getInstance().checkSdkConfig(activity)) {
            LogUtil.e("【ZENROVO】ZgSplashActivity: onCreate: SDK参数校验失败");
            return;
        }
        // The callback is stored statically because onSplashFinish runs later from other callbacks
        // and reads it from here.
        ZgSplashActivity.callback = callback;
        ZenroVo.fragmentManager = activity.getFragmentManager();
        SdkHelper.getInstance().initScreenInfo(activity);
        // Keeps the screen on during the splash.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The body is posted with a delay, so it re-checks the activity, which may have finished
        // while waiting.
        SdkGlobals.mainHandler.postDelayed(() -> {
            if (isActivityInvalid(activity)) {
                LogUtil.e("【ZENROVO】ZgSplashActivity: Activity已销毁/正在销毁，取消初始化");
                return;
            }
            // A missing "isFrist" key counts as first launch because the default is true.
            ZenroVo.isFirstLaunch = ZenroVo.sharedPreferences.getBoolean("isFrist", true);
            // The privacy dialog appears only when both flags are true; otherwise the flow skips
            // straight to permissions.
            if (ZenroVo.isFirstLaunch && ZenroVo.isPrivacyRequired) {
                showPrivacyFragment(activity);
            } else {
                requestPermissions(activity, context);
            }
        }, splashDelayMillis);
    }

    public static void onCreateNew(Activity activity, Callback callback) {
        // Set before onCreate is called below, so that call schedules its step after 2000 ms
        // instead of 500 ms.
        splashDelayMillis = 2000L;
        isNewSplashFlow = true;
        if (isActivityInvalid(activity)) {
            LogUtil.e("【ZENROVO】ZgSplashActivity: Activity已销毁/正在销毁");
        } else {
            // Must be requested before setContentView.
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ZenroVo.setStatusBarTranslucent(activity.getWindow());
            RelativeLayout rootLayout = new RelativeLayout(activity);
            rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            rootLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ImageView splashImg = new ImageView(activity);
            RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            splashImg.setLayoutParams(imgParams);
            // The drawable name is built from the channel, for example channel "abc" looks up the
            // drawable "abc_loading_bg".
            int resId = activity.getResources().getIdentifier(ZenroVo.channelName + "_loading_bg", "drawable", activity.getPackageName());
            splashImg.setImageDrawable(activity.getResources().getDrawable(resId));
            rootLayout.addView(splashImg);
            AnimationSet animSet = new AnimationSet(true);
            AlphaAnimation fadeAnim = new AlphaAnimation(0.0f, 1.0f);
            fadeAnim.setDuration(2000L);
            animSet.addAnimation(fadeAnim);
            splashImg.startAnimation(animSet);
            activity.setContentView(rootLayout);
        }
        // Runs in both branches, and the activity itself is passed as the context.
        onCreate(activity, activity, callback);
    }

    public static void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Only results for code 235 with non-null, equal-length arrays are handled; any other
        // result is ignored here and does not finish the splash.
        if (requestCode == 235 && permissions != null && grantResults != null && permissions.length == grantResults.length) {
            int i = 0;
            while (i < permissions.length) {
                if ("android.permission.READ_PHONE_STATE".equals(permissions[i])) {
                    break;
                } else {
                    i++;
                }
            }
            // Each answered permission is removed whether or not it was granted.
            for (String perm : permissions) {
                pendingPermissions.remove(perm);
            }
            onSplashFinish(activity);
        }
    }

    public static void onSplashFinish(final Activity activity) {
        LogUtil.i("【ZENROVO】ZgSplashActivity: onSplashFinishCallback method");
        // Posting to the main handler puts the OAID request and callback on the main thread
        // whatever thread delivered the permission result.
        SdkGlobals.mainHandler.post(() -> {
            SdkHelper.getInstance().getOaid(activity, new CallBackListener() {
                @Override
                public void onSuccess(Object oaid) {
                    // Both the success and failure branches of the OAID fetch behave identically,
                    // so the splash finishes even when no OAID is obtained.
                    if (callback != null && !isNewSplashFlow) {
                        callback.onFinish();
                    } else if (callback != null && isNewSplashFlow) {
                        // In the new flow onFinish is called only from initSdk's onSuccess.
                        ZenroVo.initSdk(activity, new CallBackListener() {
                            @Override
                            public void onSuccess(Object obj) {
                                callback.onFinish();
                            }
                        });
                    }
                }

                @Override
                public void onFaild(Object obj, Object obj2) {
                    if (callback != null && !isNewSplashFlow) {
                        callback.onFinish();
                    } else if (callback != null && isNewSplashFlow) {
                        ZenroVo.initSdk(activity, new CallBackListener() {
                            @Override
                            public void onSuccess(Object obj) {
                                callback.onFinish();
                            }
                        });
                    }
                }
            });
        });
    }

    public static void showAlertDialog(Activity activity, String msg) {
        ZenroVo.getHelper().showForceExitDialog(activity, msg);
    }

    public static void requestPermissions(final Activity activity, Context appContext) {
        int sdkInt = Build.VERSION.SDK_INT;
        // Below Android 6.0 runtime permissions do not exist, so the splash finishes without
        // touching the list.
        if (sdkInt < Build.VERSION_CODES.M) {
            LogUtil.e("【ZENROVO】ZgSplashActivity: initPermissions: Android版本低于6.0，无需申请权限");
            onSplashFinish(activity);
            return;
        }
        pendingPermissions.clear();
        // READ_PHONE_STATE is considered only on Android 9 (P) and lower.
        if (sdkInt > Build.VERSION_CODES.P) { // 高于 Android P 时不申请 READ_PHONE_STATE
            LogUtil.e("【ZENROVO】ZgSplashActivity: addReadPhoneStatePermission: Android版本高于P，无需申请READ_PHONE_STATE权限");
        } else {
            if (activity.checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add("android.permission.READ_PHONE_STATE");
            }
        }
        String manifestPermissions = ZenroVo.getApplicationMataData(appContext).getString("requestPermissions", "");
        if (TextUtils.isEmpty(manifestPermissions)) {
            LogUtil.e("【ZENROVO】ZgSplashActivity: addMetaConfigPermissions: 无需要申请的权限");
        } else {
            String[] requestPermissions = manifestPermissions.split("@");
            for (String permission : requestPermissions) {
                addPermission(permission, activity);
            }
        }
        if (ZenroVo.addPermissionList == null || ZenroVo.addPermissionList.length == 0) {
            LogUtil.e("【ZENROVO】ZgSplashActivity: addExtraPermissions: 无额外指定权限");
        } else {
            for (String manualPermission : ZenroVo.addPermissionList) {
                addPermission(manualPermission, activity);
            }
        }
        // 适配渠道权限
        if (pendingPermissions.contains(Manifest.permission.READ_PHONE_STATE)) {
            pendingPermissions.remove(Manifest.permission.READ_PHONE_STATE);
        }
        // For channels listed in SdkGlobals.channelNames, both storage permissions are dropped
        // from the request.
        if (SdkGlobals.channelNames.contains(ZenroVo.channelName)) {
            pendingPermissions.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            pendingPermissions.remove(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        LogUtil.i("【ZENROVO】ZgSplashActivity: 最终权限列表：" + pendingPermissions.toString());
        // With nothing left to ask for, the splash finishes immediately.
        if (pendingPermissions.isEmpty()) {
            onSplashFinish(activity);
            return;
        }
        String[] permissionArray = pendingPermissions.toArray(new String[0]);
        long currentTime = System.currentTimeMillis();
        long lastRequestTime = ZenroVo.sharedPreferences.getLong("request_permission_time", 0L);
        // The interval is in hours; for example 24 becomes 24*60*60*1000 = 86,400,000 ms, and the
        // default 0 lets any elapsed time through.
        int intervalHour = ZenroVo.getApplicationMataData(appContext).getInt("requestPermissionIntervalHour", 0);
        // Requests need the isRequestPermission meta-data, which defaults to true, and enough time
        // since the stored timestamp; a first run reads 0 and so always passes the time check.
        boolean isRequestEnable = ZenroVo.getApplicationMataData(appContext).getBoolean("isRequestPermission", true) && currentTime - lastRequestTime > ((long) intervalHour * 60) * 60 * 1000 && permissionArray.length > 0;
        if (isRequestEnable) {
            // The timestamp is saved before asking, so a request that throws still starts a new
            // interval.
            ZenroVo.sharedPreferences.edit().putLong("request_permission_time", currentTime).apply();
            try {
                // The result arrives in the activity's callback and must be forwarded to
                // onRequestPermissionsResult with this code, 235.
                activity.requestPermissions(permissionArray, 235);
            } catch (Exception e) {
                LogUtil.e("【ZENROVO】ZgSplashActivity: 发起权限申请异常" + e.toString());
                onSplashFinish(activity);
            }
        } else {
            onSplashFinish(activity);
        }
    }

    /**
     * Adds the permission only if it is non-empty, not already listed, and not yet granted.
     */
    public static void addPermission(String permission, Context context) {
        Activity tempActivity = null;
        if (TextUtils.isEmpty(permission)) {
            return;
        }
        if (pendingPermissions.contains(permission)) {
            return;
        }
        if (context instanceof Activity) {
            tempActivity = (Activity) context;
        }
        // A context that is not an Activity adds nothing, because the grant check is made on the
        // activity.
        if (tempActivity == null) {
            return;
        }
        if (tempActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(permission);
        }
    }

    public static boolean isActivityInvalid(Activity activity) {
        if (activity == null) {
            return true;
        }
        // isDestroyed exists only from API 17, so older versions rely on isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isDestroyed() || activity.isFinishing();
        } else {
            return activity.isFinishing();
        }
    }

    public interface Callback {
        void onFinish();
    }
}
