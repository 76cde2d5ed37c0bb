// Example host: the game's main activity (the manifest's mainActivity). It plays the engine and the
// channel framework's part: the Cocos2d-x view as its content, and WanMeiSDK driven as the
// framework drives a channel.
package com.talsaren.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import java.util.HashMap;

import soltetec.anysdk.common.channel.Channel;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;

/**
 * Forwards each lifecycle, result, intent, permission, configuration and key event to the static
 * channel that onCreate loads, so every forward assumes onCreate has completed. The state is
 * static so the launcher can fill channelConfig before the activity exists and can read lastResult
 * afterwards.
 */
public class GameActivity extends Activity {

    /** The channel framework's config; the launcher points anyBaseUrl at its server. */
    public static final HashMap<String, String> channelConfig = new HashMap<>();

    /**
     * Null until onCreate has loaded it; the launcher also calls login on it directly.
     */
    public static Channel channel;

    /**
     * Overwritten by each success report, so it holds only the latest payload; failures leave it
     * as it was.
     */
    public static HashMap<String, Object> lastResult;

    /** Receives what the channel reports: init, login, logout, pay. */
    public static final DPSCallBackListener listener = new DPSCallBackListener() {
        @Override
        public void onSuccess(HashMap<String, Object> result) {
            lastResult = result;
            System.out.println("[game] channel success: " + result);
        }

        @Override
        public void onFailed(int code, String msg) {
            // Failures are only printed; nothing records them for the launcher to wait on.
            System.out.println("[game] channel failed: " + code + " " + msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Cocos2d-x GL view becomes the whole content before the channel is loaded.
        setContentView(new Cocos2dxGLSurfaceView(this));
        try {
            // The channel class is loaded by name and given channelConfig, so entries must be in
            // that map before this runs. A reflection failure is rethrown unchecked, so creation
            // fails instead of carrying on with channel left null.
            channel = Channel.load(this, "soltetec.anysdk.channel.WanMeiSDK", channelConfig);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The channel's onCreate runs before init. The one listener fills both listener slots of
        // init, so init results also land in lastResult.
        channel.onCreate(this, savedInstanceState);
        channel.init(this, new HashMap<>(), listener, listener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        channel.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        channel.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        channel.onResume(this);
    }

    @Override
    protected void onPause() {
        // From pause onward the channel is told before the superclass, the reverse of the start-up
        // callbacks above.
        channel.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        channel.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        channel.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        channel.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        channel.onNewIntent(this, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are handed only to the channel.
        channel.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        channel.onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        channel.onSaveInstanceState(this, outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The || short-circuits, so the default key handling runs only when the channel returns
        // false.
        return channel.onKeyDown(this, keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
