/*
 * Runs a game launch splash sequence on an Activity: optionally show a branded fade-in layout,
 * check the SDK config, wait, show a privacy dialog on first launch, request runtime permissions,
 * fetch an OAID, and then finish. Control passes from onCreate or onCreateNew through preCheck,
 * then a delayed start, then either showPrivacyFragment or requestPermissions, then
 * onSplashFinish, fetchOaid and finishSplash. Much of the state lives in static ZenroVo fields
 * (fragmentManager, sharedPreferences, channelName, privacy flags), which this class both reads
 * and writes. callback must be set before preCheck runs, or the sequence stops at its first check.
 */
package com.talsaren.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talsaren.sdk.listener.CallBackListener;
import com.talsaren.sdk.utils.CommonUtils;
import com.talsaren.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import pelletix.pelletix.pelletix.SdkHelper;
import pelletix.pelletix.pelletix.SplashCallback;
import sdk.internal.core.helper.SdkGlobals;
import zenrovo.core.internal.dialog.PrivacyDialogFragment;

/**
 * 闪屏管理器：通过create()实例化，负责闪屏全流程+权限请求
 */
public final class ZgSplashManager {
    // SDK核心依赖
    public final SdkHelper sdkHelper;
    // 必传的外部依赖（创建时初始化）
    public Activity activity;
    /**
     * Holds the application Context taken in the constructor; release sets it to null, so calls
     * made after release that read it, such as requestPermissions, are no longer valid.
     */
    public Context appContext; // 持有Application级Context
    // 权限请求列表
    public final List<String> permissionsToRequest = new ArrayList<>();
    // 闪屏结束回调
    public Callback callback;
    /**
     * Delay in milliseconds between preCheck and start: 500 from the constructor, or 2000 once
     * onCreateNew has run.
     */
    public long splashDelay;
    /**
     * Selects the branch in finishSplash: false calls callback.onFinish directly, and true hands
     * off to ZenroVo.initSdk. Only onCreateNew sets it, and nothing here resets it.
     */
    public boolean needSdkInit;
    // 隐私弹窗无法展示时的强制退出提示
    public static final String PRIVACY_FAILED_MSG = "隐私弹窗展示失败，请重新启动游戏！";
    /**
     * 构造：建议通过create()传参创建
     */
    public ZgSplashManager(Activity activity, Context context) {
        this.activity = activity;
        // 转Application级Context，避免内存泄漏
        this.appContext = context.getApplicationContext();
        // The singleton SdkHelper is shared with any other code that calls SdkHelper.getInstance,
        // so config checks, screen info and dialogs go through one object.
        this.sdkHelper = SdkHelper.getInstance();
        splashDelay = 500;
    }

    /**
     * Posts start on the decor view's message queue, so the activity must have a window when this
     * runs; preCheck calls it through runOnUiThread.
     */
    private void scheduleStart() {
        activity.getWindow().getDecorView().postDelayed(this::start, splashDelay);
    }


    // ---------------------- 核心创建方法 ----------------------
    /**
     * 创建实例（强制传activity和context，不可省略）
     * @param activity 持有Activity上下文（必传，非空）
     * @param context  持有Context上下文（如ApplicationContext，必传，非空）
     * @return SplashManager实例
     * @throws IllegalArgumentException 参数为空时抛出
     */


    public static ZgSplashManager create(Activity activity, Context context) {
        // Null arguments fail fast with an exception, unlike preCheck, which only logs and
        // returns.
        if (activity == null || context == null) {
            LogUtil.e("【ZENROVO】ZgSplashManager: create: 非法参数（activity/context 不能为空）");
            throw new IllegalArgumentException("Activity and Context cannot be null");
        }
        return new ZgSplashManager(activity, context);
    }


    /**
     * 第一步：SDK初始化前置校验方法
     */
    public final void preCheck() {
        // 第一层校验：基础参数
        if (activity == null || appContext == null || callback == null) {
            // Returning here ends the sequence with no callback at all, so the host never hears
            // that the splash stopped.
            LogUtil.e("【ZENROVO】ZgSplashManager: preCheck: 非法参数（activity/context/callback 不能为空）");
            return;
        }
        // 第二层校验：SDK配置有效性
        if (!sdkHelper.checkSdkConfig(activity)) {
            LogUtil.e("【ZENROVO】ZgSplashManager: preCheck: SDK参数校验失败");
            return;
        }
        // 设置窗口标志：保持屏幕常亮
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 校验通过，开启初始化流程
        sdkHelper.initScreenInfo(activity);
        // Stored in a static field because showPrivacyFragment reads ZenroVo.fragmentManager, not
        // the activity; this must run before start.
        ZenroVo.fragmentManager = activity.getFragmentManager();
        // 在UI线程延迟启动闪屏流程
        activity.runOnUiThread(this::scheduleStart);
    }

    /**
     * 闪屏结束后回调，触发OAID获取流程
     */
    public final void onSplashFinish() {
        // 闪屏结束，开始获取OAID（OAID不影响后续流程，无论成功失败都继续）
        LogUtil.i("【ZENROVO】ZgSplashManager: onSplashFinishCallback method");
        // 确保在UI线程执行
        activity.runOnUiThread(this::fetchOaid);
    }

    // ---------------------- 外部调用的对外方法 ----------------------
    /**
     * 对外暴露的启动方法：基于已创建的实例调用，触发闪屏全流程
     * 必须先通过create()创建实例，再调用此方法
     */
    /**
     * 启动屏处理
     *
     * @param callback 回调接口
     */
    public void onCreate(Callback callback) {
        // Assigned before preCheck because preCheck rejects a null callback.
        this.callback = callback;
        // 第一步：发起SDK校验+初始化流程
        preCheck();
    }

    /**
     * 启动屏处理（构建闪屏布局，结束后初始化SDK）
     *
     * @param callback 回调接口
     */
    public void onCreateNew(Callback callback) {
        // This path waits 2000 ms to match the fade-in and sets needSdkInit, so finishSplash calls
        // ZenroVo.initSdk instead of the callback. onCreate keeps the 500 ms default and calls the
        // callback directly.
        splashDelay = 2000;
        needSdkInit = true;
        this.callback = callback;
        // When the activity is finishing, the layout is skipped but preCheck still runs; start
        // then checks the activity again after the delay.
        if (!CommonUtils.isActivityValid(activity)) {
            LogUtil.e("【ZENROVO】ZgSplashManager: Activity已销毁/正在销毁，无法构建布局");
        } else {
            // 1. 状态栏沉浸处理
            ZenroVo.setStatusBarTranslucent(this.activity.getWindow());

            // 2.最外层容器（占满全屏，内容居中）
            RelativeLayout rootLayout = new RelativeLayout(this.appContext);
            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rootLayout.setLayoutParams(rootParams);
            String defaultBg = "#FFFFFF"; // 闪屏背景色 正式的是白色
            rootLayout.setBackgroundColor(Color.parseColor(defaultBg));

            // 3..图片控件（核心：居中显示）
            ImageView splashImage = new ImageView(this.appContext);
            // 关键：设置图片布局参数为居中（RelativeLayout.CENTER_IN_PARENT）
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, // 图片宽度自适应
                    RelativeLayout.LayoutParams.WRAP_CONTENT  // 图片高度自适应
            );
            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT); // 居中核心规则
            splashImage.setLayoutParams(imageParams);

            // 加载图片资源
            int resId = this.appContext.getResources().getIdentifier(ZenroVo.channelName + "_loading_bg", "drawable", this.appContext.getPackageName());
            if (resId != 0) {
                splashImage.setImageResource(resId);
            } else {
                LogUtil.e("【ZENROVO】ZgSplashManager: 未找到渠道闪屏图，渠道名：" + ZenroVo.channelName);
            }

            // 添加图片控件到根容器
            rootLayout.addView(splashImage);

            // 渐入动画
            AnimationSet animationSet = new AnimationSet(true);
            AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
            // 2000 ms matches the splashDelay set above, so start begins once the fade-in has
            // ended.
            alphaAnim.setDuration(2000);
            animationSet.addAnimation(alphaAnim);
            splashImage.startAnimation(animationSet);

            // 将根布局设置为Activity的内容
            activity.setContentView(rootLayout);
        }

        // Runs after setContentView, so the branded layout is on screen while the config check and
        // the delay run.
        preCheck();
    }

    /**
     * 权限请求结果回调：由宿主Activity转发调用，处理权限请求结果
     * @param requestCode 权限请求码（本工具类固定为235）
     * @param permissions 权限数组
     * @param grantResults 授权结果数组
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any other request code, a null array or a length mismatch is ignored completely, and the
        // splash flow then does not continue from this path.
        if (requestCode == 235 && permissions != null && grantResults != null
                && permissions.length == grantResults.length) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    break;
                }
            }

            // 从待申请列表中移除已返回结果的权限
            for (String permission : permissions) {
                // Every returned permission is removed whether it was granted or denied, so the
                // flow continues on refusal as well as on grant.
                permissionsToRequest.remove(permission);
            }
            // 触发闪屏结束和OAID获取
            onSplashFinish();
        }
    }

    /**
     * 释放资源：可选方法，Activity阻断时调用，避免空指针
     * 注意：释放后需重新调用create()创建实例
     */
    public void release() {
        // After this, finishSplash finds callback null and returns early, so a pending OAID result
        // cannot reach the old host.
        this.permissionsToRequest.clear();
        this.callback = null;
        this.activity = null;
        this.appContext = null;
    }

    /**
     * 显示系统异常弹窗
     */
    public void showAlertDialog(String content) {
        if (!CommonUtils.isActivityValid(activity)) {
            LogUtil.e("【ZENROVO】ZgSplashManager: Activity已销毁，无法展示异常弹窗");
            return;
        }
        sdkHelper.showForceExitDialog(activity, content);
    }

    // ---------------------- 内部核心逻辑 ----------------------

    /**
     * 发起SDK初始化流程
     * 闪屏方法
     */
    public final void start() {
        // start runs after the delay, and the activity may have closed during that time.
        if (!CommonUtils.isActivityValid(activity)) {
            LogUtil.e("【ZENROVO】ZgSplashManager: Activity已销毁/正在销毁，取消初始化");
            return;
        }
        // 获取第一次创建标识
        ZenroVo.isFirstLaunch = ZenroVo.sharedPreferences.getBoolean("isFrist", true);
        // 需要展示隐私弹窗 且 首次创建
        if (ZenroVo.isFirstLaunch && ZenroVo.isPrivacyRequired) {
            // The user's choice comes back through onPrivacyChoice, and accepting leads to
            // requestPermissions.
            showPrivacyFragment();
        } else {
            // 无弹窗需求：直接请求权限
            requestPermissions();
        }

    }

    /**
     * 获取OAID：闪屏结束后执行，结果不影响SDK初始化
     */
    private void fetchOaid() {
        // Both outcomes call finishSplash; the OAID value itself is not used here.
        sdkHelper.getOaid(activity, new CallBackListener() {
            @Override
            public void onFaild(Object code, Object msg) {
                // OAID获取失败：仅打印日志，不影响后续流程
                LogUtil.e("【ZENROVO】ZgSplashManager: 获取OAID失败，错误码：" + code + "，错误信息：" + msg);
                // 无论OAID成功失败，都触发闪屏结束回调
                finishSplash(ZgSplashManager.this);
            }

            @Override
            public void onSuccess(Object oaid) {
                // 无论OAID成功失败，都触发闪屏结束回调
                finishSplash(ZgSplashManager.this);
            }
        });
    }

    /**
     * 权限请求流程
     */
    public final void requestPermissions() {
        // Android 6.0以下无需动态权限，直接进入下一步
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 permissions are granted at install, so the whole collection step is
            // skipped.
            onSplashFinish();
            return;
        }
        // 2. 清空集合，收集待申请权限
        permissionsToRequest.clear();

        // Android 9及以下，未授权时申请READ_PHONE_STATE
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
            && activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.READ_PHONE_STATE);
        }

        // Meta-data permissions are separated by "@": "a@b" gives two entries, each passed through
        // addPermission for de-duplication and the granted check.
        Bundle metaData = ZenroVo.getApplicationMataData(appContext);
        // 读取清单文件配置的权限
        String requestPermissions = metaData.getString("requestPermissions", "");
        if (!TextUtils.isEmpty(requestPermissions)) {
            String[] permissions = requestPermissions.split("@");
            for (String permission : permissions) {
                addPermission(permission);
            }
        }

        // 读取API提供的权限
        String[] apiPermissions = ZenroVo.addPermissionList;
        if (apiPermissions != null && apiPermissions.length > 0) {
            for (String permission : apiPermissions) {
                addPermission(permission);
            }
        }

        // This check runs after all sources are merged, so READ_PHONE_STATE is dropped even when
        // it came from meta-data or ZenroVo.addPermissionList.
        if (permissionsToRequest.contains(Manifest.permission.READ_PHONE_STATE)
                && ZenroVo.topGameId >= 3) {
            permissionsToRequest.remove(Manifest.permission.READ_PHONE_STATE);
        }

        // For channels listed in SdkGlobals.channelNames, both storage permissions are dropped
        // from the final list.
        if (SdkGlobals.channelNames.contains(ZenroVo.channelName)) {
            permissionsToRequest.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionsToRequest.remove(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        LogUtil.i("【ZENROVO】ZgSplashManager: 最终权限列表：" + permissionsToRequest.toString());

        // 无待申请权限 → 直接进入下一步
        if (permissionsToRequest.isEmpty()) {
            onSplashFinish();
            return;
        }

        // Converted once here; the list itself is later trimmed by onRequestPermissionsResult.
        String[] permissions = permissionsToRequest.toArray(new String[0]);
        // 读取上次权限申请时间
        long now = System.currentTimeMillis();
        // The default of 0 makes the elapsed time large on a first run, so the interval check
        // passes.
        long lastTime = ZenroVo.sharedPreferences.getLong("request_permission_time", 0L);

        // The interval is given in hours: 24 gives 86,400,000 ms between requests, and 0 lets any
        // elapsed time through.
        int hour = ZenroVo.getApplicationMataData(appContext).getInt("requestPermissionIntervalHour", 0);

        boolean hasMetaData = ZenroVo.getApplicationMataData(appContext).getBoolean("isRequestPermission", true); // 读取元数据配置，是否启用权限请求

        // A meta-data value of false for isRequestPermission skips the request entirely and goes
        // straight on.
        if (hasMetaData && now - lastTime > (hour * 60L * 60L * 1000L) && permissions.length > 0) {
            // 执行权限申请
            ZenroVo.sharedPreferences.edit()
                    .putLong("request_permission_time", now)
                    .apply();
            try {
                // 申请权限 原生式申请 
                activity.requestPermissions(permissions, 235);
            } catch (Exception e) {
                // The timestamp is already saved, so after a failed request the interval still has
                // to pass before the next attempt.
                LogUtil.e("【ZENROVO】ZgSplashManager: 发起权限申请异常" + e.toString());
                onSplashFinish();
            }
        } else {
            // 无需申请权限（元数据配置未启用/权限申请间隔未到） → 直接进入下一步
            onSplashFinish();
        }
    }

    /**
     * 处理隐私弹窗选择结果
     * @param choice 1=同意，非1=拒绝
     */
    private void onPrivacyChoice(int choice) {
        // Only the value 1 counts as consent; any other value opens the refuse dialog.
        if (choice == 1) {
            requestPermissions();
        } else {
            showPrivacyRefuseDialog();
        }
    }

    /**
     * 隐私拒绝弹窗 - 退出游戏
     */
    private void exitGame(DialogInterface dialog, int which) {
        // Finishing the activity and killing the process ends the app without running the rest of
        // the splash flow.
        this.activity.finish();
        Process.killProcess(Process.myPid());
    }

    /**
     * 隐私拒绝弹窗
     */
    public final void showPrivacyRefuseDialog() {
        // 弹窗前置校验：Activity有效性
        if (!CommonUtils.isActivityValid(activity)) {
            return;
        }
        try {
            // With setCancelable(false) the back key cannot close the dialog, so the user must
            // pick one of the two buttons.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("温馨提示")
                    .setMessage("不授权同意《用户协议》和《隐私政策》将无法进行游戏！是否确认取消授权并退出游戏？")
                    .setPositiveButton("退出游戏", (dialog, which) -> {
                        this.exitGame(dialog, which);
                    }).
                    setNegativeButton("我再看看", (dialog, which) -> dialog.dismiss()).
                    setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            // If the dialog cannot be shown, the app exits directly instead of continuing without
            // consent.
            LogUtil.e("【ZENROVO】ZgSplashManager: 展示隐私取消弹窗异常" + e.toString());
            this.activity.finish();
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * 展示隐私弹窗
     */
    public final void showPrivacyFragment() {
        // 幂等校验：防止重复添加
        if (!ZenroVo.isFragmentTagAvailable("zenrovo_privacy_fragment")) {
            LogUtil.e("【ZENROVO】ZgSplashManager: 隐私弹窗已存在，无需重复展示");
            return;
        }
        PrivacyDialogFragment protocolFragment = new PrivacyDialogFragment();
        // 设置回调：处理用户选择结果
        protocolFragment.callback = this::onPrivacyChoice;

        // 读取展示列表并传递
        String showPrivacyList = ZenroVo.showPrivacyList;
        if (!TextUtils.isEmpty(showPrivacyList)) {
            Bundle bundle = new Bundle();
            bundle.putString("showList", showPrivacyList);
            protocolFragment.setArguments(bundle);
        }
        try {
            FragmentManager fragmentManager = ZenroVo.fragmentManager;
            // Null if preCheck has not run; the user then gets the force-exit message instead of
            // the privacy dialog.
            if (fragmentManager == null) {
                LogUtil.e("【ZENROVO】ZgSplashManager: FragmentManager为空，无法添加隐私弹窗");
                showAlertDialog(PRIVACY_FAILED_MSG);
                return;
            }

            boolean isStateValidForAddFragment;
            // API 26 and up also checks isStateSaved; API 17 to 25 checks only isDestroyed; below
            // 17 there is no check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                isStateValidForAddFragment = !fragmentManager.isDestroyed() && !fragmentManager.isStateSaved();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // 兼容17-25：仅检查是否销毁（旧版本无完整的状态保存校验）
                isStateValidForAddFragment = !fragmentManager.isDestroyed();
            } else {
                // 17以下无状态校验接口，直接允许添加
                isStateValidForAddFragment = true;
            }

            if (isStateValidForAddFragment) { // 仅FragmentManager状态正常时添加弹窗，无需检查Activity状态
                // commitAllowingStateLoss avoids the exception that a plain commit can throw after
                // state is saved.
                fragmentManager.beginTransaction().add(protocolFragment, "zenrovo_privacy_fragment").commitAllowingStateLoss();
            } else {
                LogUtil.e("【ZENROVO】ZgSplashManager: FragmentManager状态异常，无法添加隐私弹窗");
                showAlertDialog(PRIVACY_FAILED_MSG);
            }
        } catch (Exception e) {
            LogUtil.e("【ZENROVO】ZgSplashManager: 添加隐私弹窗异常" + e.toString());
            // Any failure while adding ends in the same force-exit message as the state checks
            // above.
            showAlertDialog(PRIVACY_FAILED_MSG);
        }
    }

    /**
     * onFinish is called from finishSplash when needSdkInit is false and the activity is still
     * valid.
     */
    public interface Callback {
        void onFinish();
    }

    /**
     * Requires a non-null activity and is reached only after the API 23 check in
     * requestPermissions, since checkSelfPermission is an API 23 method; empty, duplicate and
     * already granted permissions are skipped.
     */
    public final void addPermission(String permission) {
        // 去重+过滤无效权限，避免重复申请/空权限
        if (TextUtils.isEmpty(permission) || permissionsToRequest.contains(permission)) {
            return;
        }
        // 过滤已授权权限，避免重复申请
        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(permission);
        }
    }

    // 闪屏结束回调：获取OAID后触发
    public static void finishSplash(ZgSplashManager instance) {
        // A null callback (for example after release) or an invalid activity stops the flow
        // silently, apart from the log.
        if (instance.callback == null) {
            LogUtil.e("【ZENROVO】ZgSplashManager: splashCallback为空，无法触发回调");
            return;
        }
        if (!CommonUtils.isActivityValid(instance.activity)) return;

        // 无需初始化SDK时直接回调外部；否则先初始化SDK
        if (!instance.needSdkInit) {
            instance.callback.onFinish();
        } else {
            // Instead of calling callback directly, this path passes the instance to
            // SplashCallback and lets ZenroVo.initSdk carry on.
            ZenroVo.initSdk(instance.activity, new SplashCallback(instance));
        }

    }

}
