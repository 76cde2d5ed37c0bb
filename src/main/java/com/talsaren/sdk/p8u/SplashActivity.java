/*
 * Splash screen that starts the game's main activity, named by the class-name string
 * ZenroVo.mainActivity, and then closes itself. onCreate builds a ZgSplashManager and hands it go
 * as the callback that leaves the splash. onSplashStop swaps the content for a white layout with
 * an optional centred drawable, permission results go to the manager, and onDestroy releases the
 * manager.
 */
package com.talsaren.sdk.p8u;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dralevex.sdk.MultiSplashActivity;
import com.talsaren.sdk.ZenroVo;
import com.talsaren.sdk.ZgSplashManager;
import com.talsaren.sdk.utils.LogUtil;

/**
 * 8USDK 适配闪屏页
 */
public class SplashActivity extends MultiSplashActivity {

    private static final String TAG = "【8USDK】SplashActivity";
    // 闪屏界面背景图drawable资源名
    private static final String LOADING_BG_NAME = "p8u_loading_bg";
    private ZgSplashManager zgSplashManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is created after super.onCreate, and go is passed as a method reference, so
        // the manager decides when navigation happens.
        zgSplashManager = ZgSplashManager.create(this, this);
        zgSplashManager.onCreateNew(this::go);
    }

    @Override
    public void onSplashStop() {
        // 创建占位View
        RelativeLayout splashLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        splashLayout.setLayoutParams(params);
        splashLayout.setBackgroundColor(Color.WHITE);

        // 创建占位视图（根据需求定制）
        ImageView placeholderView = new ImageView(this);
        RelativeLayout.LayoutParams placeholderParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        placeholderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        placeholderView.setLayoutParams(placeholderParams);
        // 加载闪屏背景图资源
        Drawable loadingBg = getLoadingBackgroundDrawable();
        if (loadingBg != null) {
            placeholderView.setImageDrawable(loadingBg);
        } else {
            LogUtil.e(TAG + ": 未找到闪屏背景图资源: " + LOADING_BG_NAME);
        }

        splashLayout.addView(placeholderView);

        // 设置自定义内容view
        setContentView(splashLayout);
    }

    /**
     * 获取闪屏背景图
     *
     * @return 背景图Drawable，未配置时返回null
     */
    private Drawable getLoadingBackgroundDrawable() {
        // getIdentifier returns 0 when this package has no drawable of that name, and that case
        // becomes null.
        int resId = getResources().getIdentifier(LOADING_BG_NAME, "drawable", getPackageName());
        if (resId == 0) {
            return null;
        }
        return getResources().getDrawable(resId);
    }

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }

    private void go() {
        // A callback that arrives while the activity is finishing starts nothing.
        if (isFinishing()) {
            LogUtil.e(TAG + ": go: Activity正在销毁，取消跳转");
            return;
        }
        // The main activity is named by its class name string on ZenroVo. If the name is empty or
        // does not resolve, a dialog is shown and the splash stays open.
        if (TextUtils.isEmpty(ZenroVo.mainActivity)) {
            if (zgSplashManager != null) {
                zgSplashManager.showAlertDialog("游戏主Activity配置为空！");
            }
            return;
        }
        try {
            startActivity(new Intent(this, Class.forName(ZenroVo.mainActivity)));
            // The splash finishes only after startActivity succeeds, so an unknown class name
            // leaves the splash open under the error dialog.
            finish();
        } catch (ClassNotFoundException e) {
            if (zgSplashManager != null) {
                zgSplashManager.showAlertDialog("游戏主Activity配置异常！");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (zgSplashManager != null) {
            zgSplashManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is released and set to null, so the null checks in go and
        // onRequestPermissionsResult block any later use.
        if (zgSplashManager != null) {
            zgSplashManager.release();
            zgSplashManager = null;
        }
    }
}
