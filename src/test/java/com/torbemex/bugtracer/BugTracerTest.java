/*
 * Runs DpsBugTracer through one startup inside an activity that holds a Cocos2dxGLSurfaceView,
 * then reads each forwarded value back from Bugly's CrashReport. A value set before startup is not
 * kept, and the crash callback adds extra data only for some crash types. A reported Lua error is
 * logged under the CrashReport tag, and the activity ends up finishing.
 */
package com.torbemex.bugtracer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import com.talsaren.sdk.TestEnv;
import com.tencent.bugly.CrashModule;
import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

/** DpsBugTracer starts Bugly and passes user values, version, tag, user id, Lua errors and logs on. */
@RunWith(RobolectricTestRunner.class)
public class BugTracerTest {

    /**
     * Captured when JUnit builds the test instance, before the test body runs, so it is the
     * handler in place before startup.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreCrashHandler() { // Bugly installs its own JVM-wide handler
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void startupInitialisesBuglyAndTheCallsReachIt() throws Exception {
        // With sInstance cleared and startup not yet run, setUserValue has no effect, and
        // getUserValue answers the empty string rather than null.
        ReflectionHelpers.setStaticField(Cocos2dxGLSurfaceView.class, "sInstance", null);
        DpsBugTracer.setUserValue("early", "x");
        assertEquals("", DpsBugTracer.getUserValue("early"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new Cocos2dxGLSurfaceView(activity));
        DpsBugTracer.startup("app42", "p8u-test", 3, true);
        assertEquals("app42", CrashReport.getAppID());
        assertEquals("p8u-test", CrashReport.getAppChannel());
        CrashReport.CrashHandleCallback callback = ReflectionHelpers.getField(CrashModule.getInstance(), "b");
        // Type 2 turns the type and its three strings into "2\nNE\nboom\nstack\n" as UTF-8 bytes,
        // with each value ending in a newline; type 0 gets an empty array.
        assertEquals("2\nNE\nboom\nstack\n",
                new String(callback.onCrashHandleStart2GetExtraDatas(2, "NE", "boom", "stack"), StandardCharsets.UTF_8));
        assertArrayEquals(new byte[0], callback.onCrashHandleStart2GetExtraDatas(0, "JE", "boom", "stack"));

        DpsBugTracer.setUserValue("level", "12");
        assertEquals("12", DpsBugTracer.getUserValue("level"));
        DpsBugTracer.removeUserValue("level");
        // After removal Bugly holds no value for the key.
        assertEquals(null, CrashReport.getUserData(activity, "level"));
        DpsBugTracer.setAppVersion("1.2.3");
        assertEquals("1.2.3", CrashReport.getAppVer());
        DpsBugTracer.setTag(42);
        assertEquals(42, CrashReport.getUserSceneTagId(activity));
        DpsBugTracer.setUserId("u-7");
        assertEquals("u-7", CrashReport.getUserId());

        DpsBugTracer.log(1, "LuaTag", "lua says");
        // Level 1 comes out as a Log.ERROR line under the caller's tag, with the message
        // unchanged.
        assertTrue(ShadowLog.getLogsForTag("LuaTag").stream().anyMatch(l -> l.type == Log.ERROR && "lua says".equals(l.msg)));
        DpsBugTracer.reportLuaError("attempt to index nil", "main.lua:3", "stack", true);
        // Reporting finishes asynchronously, so the test polls for a CrashReport log whose message
        // starts with the message, location and stack joined by newlines.
        TestEnv.waitFor(() -> ShadowLog.getLogsForTag("CrashReport").stream()
                .anyMatch(l -> l.msg.startsWith("attempt to index nil\nmain.lua:3\nstack")));
        assertTrue(activity.isFinishing());
    }
}
