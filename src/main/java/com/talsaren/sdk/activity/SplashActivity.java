/*
 * Splash screen entry that hands startup work to ZgSplashManager and, once the manager reports
 * completion through onCreateNew, launches the game's main activity named by ZenroVo.mainActivity.
 * The manager is released in onDestroy and receives the permission results this activity forwards
 * to it.
 */
package com.talsaren.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talsaren.sdk.ZenroVo;
import com.talsaren.sdk.ZgSplashManager;

public class SplashActivity extends Activity {

    public ZgSplashManager splashManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        splashManager = ZgSplashManager.create(this, this);
        splashManager.onCreateNew(this::startMainActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (splashManager != null) {
            splashManager.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (splashManager != null) {
            splashManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 启动游戏主Activity
     */
    private void startMainActivity() {
        try {
            // The target class is resolved by name at runtime. finish removes the splash so Back
            // does not return to it, and an unknown class name shows an alert instead of crashing.
            Intent mainIntent = new Intent(this, Class.forName(ZenroVo.mainActivity));
            startActivity(mainIntent);
            finish();
        } catch (ClassNotFoundException e) {
            if (splashManager != null) {
                splashManager.showAlertDialog("游戏主Activity配置异常！");
            }
            e.printStackTrace();
        }
    }

}
