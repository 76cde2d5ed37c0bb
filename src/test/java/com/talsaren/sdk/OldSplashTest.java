/*
 * Checks the static ZgSplashActivity entry points that a host activity calls from its own onCreate
 * and onRequestPermissionsResult. The test waits past the 2 s splash delay and agrees to the
 * privacy fragment. It then answers the permission request named in the app's meta-data and waits
 * for the callback. The callback must come only after SDK init has succeeded and an init request
 * has reached the server.
 */
package com.talsaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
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

/** A host activity's ZgSplashActivity.onCreateNew runs privacy, OAID and init into its callback. */
@RunWith(RobolectricTestRunner.class)
public class OldSplashTest {

    /** A game splash that uses the old static API. */
    public static class Host extends Activity {
        /**
         * Set by the callback given to onCreateNew; the test polls it to see when the splash flow
         * has ended.
         */
        boolean finished;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ZgSplashActivity.onCreateNew(this, () -> finished = true);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Forwarding is needed so the permission answer reaches the SDK and the flow can go on
            // to init.
            ZgSplashActivity.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    @Test
    public void onCreateNewReachesTheCallbackAfterPrivacyAndInit() {
        StandInServer server = TestEnv.server();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Adds a requestPermissions entry to the app's meta-data after setup, so it is in place
        // for the permission step that follows the agree click.
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName())
                .applicationInfo.metaData.putString("requestPermissions", Manifest.permission.CAMERA);
        ViewGroup root = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        // The first child of the content root is the placeholder image, which must already have a
        // drawable.
        assertNotNull(((ImageView) root.getChildAt(0)).getDrawable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // After the delay the callback has still not run, because privacy has not yet been agreed.
        assertFalse(host.finished);

        Fragment privacy = host.getFragmentManager().findFragmentByTag("zenrovo_privacy_fragment");
        Launcher.findButton(privacy.getView(), "同意").performClick();
        // The meta-data permission is asked for, and the answer goes on to init.
        assertEquals(Manifest.permission.CAMERA, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
        // 235 is the same request code that P8uSplashTest sees the SDK use for its permission
        // request.
        host.onRequestPermissionsResult(235, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        TestEnv.waitFor(() -> host.finished);
        assertTrue(SdkHelper.getInstance().isInitSucc);
        assertFalse(server.received("init").isEmpty());
    }
}
