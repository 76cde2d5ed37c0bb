/*
 * Drives the 8U SplashActivity under Robolectric from its placeholder image to the start of the
 * configured main activity. launch waits out the 2 s delay and agrees to the privacy fragment when
 * one shows. ZenroVo.addPermissionList and ZenroVo.mainActivity are static and are set before
 * launch to steer the flow. The first test answers the permission request and expects the splash
 * to finish and start ZenroVo.mainActivity. The second expects an alert for a class that does not
 * exist and for an empty name, with the splash left open.
 */
package com.talsaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talsaren.game.Launcher;
import com.talsaren.sdk.p8u.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The 8U splash shows its placeholder, then runs the splash flow into the main activity. */
@RunWith(RobolectricTestRunner.class)
public class P8uSplashTest {

    /** Starts the 8U splash and lets its 2 s delay pass; agrees to the privacy dialog if it shows. */
    private static SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 2100 ms clears the 2 s delay with a small margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Fragment privacy = splash.getFragmentManager().findFragmentByTag("zenrovo_privacy_fragment");
        // The fragment is null when no privacy dialog shows, and then the click is skipped.
        if (privacy != null) {
            Launcher.findButton(privacy.getView(), "同意").performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return splash;
    }

    private static AlertDialog waitForDialog() {
        // Also requires isShowing, because getLatestAlertDialog alone could return a dialog that
        // was already dismissed.
        TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void placeholderThenAgreeAndThePermissionAnswerStartTheMainActivity() {
        TestEnv.server();
        // Set only around launch so this run requests the extra permission, then emptied so later
        // tests do not.
        ZenroVo.addPermissionList = new String[] {Manifest.permission.CAMERA};
        SplashActivity splash = launch();
        ZenroVo.addPermissionList = new String[0];
        ViewGroup root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(((ImageView) root.getChildAt(0)).getDrawable());

        // The splash asked with request code 235, so the answer below is fed back with the same
        // code.
        assertEquals(235, shadowOf(splash).getLastRequestedPermission().requestCode);
        splash.onRequestPermissionsResult(235, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        TestEnv.waitFor(() -> splash.isFinishing());
        // The started intent names exactly the class held in ZenroVo.mainActivity.
        assertEquals(ZenroVo.mainActivity, shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMissingOrEmptyMainActivityShowsADialogAndKeepsTheSplash() {
        TestEnv.server();
        // A class name that does not exist, so the splash shows an alert instead of starting it.
        ZenroVo.mainActivity = "com.talsaren.game.Missing";
        SplashActivity splash = launch();
        AlertDialog dialog = waitForDialog();
        assertEquals("游戏主Activity配置异常！", shadowOf(dialog).getMessage().toString());
        // Dismissed so that waitForDialog below waits for the second launch's alert rather than
        // returning this one.
        dialog.dismiss();
        assertFalse(splash.isFinishing());

        ZenroVo.mainActivity = "";
        SplashActivity second = launch();
        assertEquals("游戏主Activity配置为空！", shadowOf(waitForDialog()).getMessage().toString());
        // No intent is started at all for an empty name.
        assertNull(shadowOf(second).getNextStartedActivity());
        assertFalse(second.isFinishing());
    }
}
