package com.talsaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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

    static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void agreeingRunsIntoTheGameActivityAndTheNextLaunchSkipsThePrivacyDialog() {
        StandInServer server = TestEnv.server();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        Fragment privacy = splash.getFragmentManager().findFragmentByTag("zenrovo_privacy_fragment");
        assertNotNull(privacy);
        findButton(privacy.getView(), "同意").performClick();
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
