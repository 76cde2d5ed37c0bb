package com.talsaren.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talsaren.game.Launcher;
import com.talsaren.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import pelletix.pelletix.pelletix.SdkHelper;

/** Job 5: a host activity's ZgSplashActivity.onCreateNew runs privacy, OAID and init into its callback. */
@RunWith(RobolectricTestRunner.class)
public class OldSplashJobTest {

    /** A game splash that uses the old static API. */
    public static class Host extends Activity {
        boolean finished;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ZgSplashActivity.onCreateNew(this, () -> finished = true);
        }
    }

    @Test
    public void onCreateNewReachesTheCallbackAfterPrivacyAndInit() {
        StandInServer server = TestEnv.server();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(((ImageView) root.getChildAt(0)).getDrawable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(host.finished);

        Fragment privacy = host.getFragmentManager().findFragmentByTag("zenrovo_privacy_fragment");
        Launcher.findButton(privacy.getView(), "同意").performClick();
        TestEnv.waitFor(() -> host.finished);
        assertTrue(SdkHelper.getInstance().isInitSucc);
        assertFalse(server.received("init").isEmpty());
    }
}
