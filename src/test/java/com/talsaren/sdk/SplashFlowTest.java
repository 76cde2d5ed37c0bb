/*
 * Drives SplashActivity on Robolectric's main looper: the privacy fragment appears after the
 * splash delay, agreeing runs init, and the flow ends in the next activity. A second launch skips
 * the privacy dialog. The other test takes away the fragment manager so the privacy dialog cannot
 * be added, and checks that the exit alert appears instead.
 */
package com.talsaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;

import com.talsaren.game.Launcher;
import com.talsaren.sdk.activity.SplashActivity;
import com.talsaren.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import pelletix.pelletix.pelletix.SdkHelper;

/** The launcher splash runs privacy, permissions, OAID and init into the game activity. */
@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {

    @Test
    public void agreeingRunsIntoTheGameActivityAndTheNextLaunchSkipsThePrivacyDialog() {
        StandInServer server = TestEnv.server();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // 2100 ms of looper time passes the point where the privacy fragment has been added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        Fragment privacy = splash.getFragmentManager().findFragmentByTag("zenrovo_privacy_fragment");
        assertNotNull(privacy);
        // The agree button is found by its label in the fragment's view.
        Launcher.findButton(privacy.getView(), "同意").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The test waits for either signal, a started activity or a finishing splash, because
        // either can come first.
        TestEnv.waitFor(() -> shadowOf(splash).getNextStartedActivity() != null || splash.isFinishing());
        assertTrue(SdkHelper.getInstance().isInitSucc);
        assertFalse(server.received("init").isEmpty());
        assertTrue(splash.isFinishing());

        // A second launch in the same run shows no privacy fragment after the same delay, so the
        // earlier agreement was kept.
        ActivityController<SplashActivity> second = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNull(second.get().getFragmentManager().findFragmentByTag("zenrovo_privacy_fragment"));
    }

    @Test
    public void aPrivacyDialogThatCannotBeAddedEndsInTheExitDialog() {
        TestEnv.server();
        // "isFrist" is set to true so this launch takes the path that tries to show the privacy
        // dialog.
        ZenroVo.sharedPreferences.edit().putBoolean("isFrist", true).commit();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        // The fragment manager is cleared between create and start, so adding the privacy fragment
        // fails when the splash shows it.
        ZenroVo.fragmentManager = null;
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // The failure ends in an AlertDialog with this message; the test checks the latest
        // dialog's text exactly.
        assertEquals("隐私弹窗展示失败，请重新启动游戏！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
