package com.talsaren.sdk;

import static org.junit.Assert.fail;

import com.talsaren.stub.HostRedirect;
import com.talsaren.stub.StandInServer;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import pelletix.pelletix.pelletix.SdkHelper;

/** Shared test setup: the stand-in server, the SDK's static state, and waiting on the main looper. */
public final class TestEnv {

    private TestEnv() {
    }

    /** Starts the stand-in server, points the SDK at it and forgets the last run's login/init. */
    public static StandInServer server() {
        StandInServer server = StandInServer.start();
        HostRedirect.install();
        // Clearing the log drops requests from earlier tests, so received(...).get(0) sees only
        // this test's traffic.
        server.clear();
        ZenroVo.infoBean.sdkUrl = server.baseUrl();
        // With the instance cleared, the next getInstance() starts over with isInitSucc false.
        SdkHelper.instance = null;
        ZenroVo.userInfo = new com.talsaren.sdk.entity.UserInfo();
        // Clearing the OAID makes the next init fetch it again, which SdkInitTest checks.
        ZenroVo.oaid = null;
        return server;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // The 10-second limit turns a callback that never comes into a test failure instead of a
        // hang.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            // Callbacks are posted to the main looper, which Robolectric runs only when told to,
            // so each poll runs pending messages before checking again.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
