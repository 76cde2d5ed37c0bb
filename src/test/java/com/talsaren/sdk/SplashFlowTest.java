package com.talsaren.sdk;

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

import java.time.Duration;

import pelletix.pelletix.pelletix.SdkHelper;

/** Job 3: the launcher splash runs privacy, permissions, OAID and init into the game activity. */
@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {

    @Test
    public void agreeingRunsIntoTheGameActivityAndTheNextLaunchSkipsThePrivacyDialog() {
        StandInServer server = TestEnv.server();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        Fragment privacy = splash.getFragmentManager().findFragmentByTag("zenrovo_privacy_fragment");
        assertNotNull(privacy);
        Launcher.findButton(privacy.getView(), "同意").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TestEnv.waitFor(() -> shadowOf(splash).getNextStartedActivity() != null || splash.isFinishing());
        assertTrue(SdkHelper.getInstance().isInitSucc);
        assertFalse(server.received("init").isEmpty());
        assertTrue(splash.isFinishing());

        ActivityController<SplashActivity> second = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNull(second.get().getFragmentManager().findFragmentByTag("zenrovo_privacy_fragment"));
    }
}
