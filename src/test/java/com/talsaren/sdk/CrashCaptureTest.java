/*
 * Drives the process-wide crash handler by hand with a made-up exception, swapping its
 * defaultHandler for a recorder so the test thread keeps running. It then finds the single log
 * written to either the external or the internal crashlogInfo directory and checks its fields
 * against the uid and role set beforehand. Finally it waits for the server to receive the same
 * text as the crashInfo form field.
 */
package com.talsaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talsaren.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import pelletix.pelletix.pelletix.SdkHelper;
import sdk.internal.core.helper.CrashCatchHandler;

/** The crash handler ZgApplication installs writes zenrovo-crash-*.log, posts "crash" and calls the previous handler. */
@RunWith(RobolectricTestRunner.class)
public class CrashCaptureTest {

    @Test
    public void uncaughtExceptionIsSavedReportedAndPassedOn() throws Exception {
        StandInServer server = TestEnv.server();
        CrashCatchHandler handler = CrashCatchHandler.instance;
        // assertSame proves the handler is installed as the JVM default, not merely created.
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
        ZenroVo.userInfo.setUid(4242);
        SdkHelper.getInstance().getRoleInfo().roleId = "r5";
        SdkHelper.getInstance().getRoleInfo().serverId = "s6";

        RuntimeException boom = new RuntimeException("boom");
        List<Throwable> passedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = handler.defaultHandler;
        // Swapping in a recorder means the exception is only collected rather than handled by the
        // previous handler; the finally puts that handler back even if the call throws.
        handler.defaultHandler = (thread, e) -> passedOn.add(e);
        try {
            handler.uncaughtException(Thread.currentThread(), boom);
        } finally {
            handler.defaultHandler = previous;
        }
        assertEquals(List.of(boom), passedOn);

        Context app = RuntimeEnvironment.getApplication();
        List<File> logs = new ArrayList<>();
        // getExternalFilesDir can return null, and listFiles returns null for a missing directory,
        // so both cases count as no files.
        for (File dir : new File[] {app.getExternalFilesDir("crashlogInfo"), new File(app.getFilesDir(), "crashlogInfo")}) {
            File[] files = dir == null ? null : dir.listFiles((d, name) -> name.matches("zenrovo-crash-.*\\.log"));
            logs.addAll(files == null ? List.of() : List.of(files));
        }
        assertEquals(1, logs.size());
        String text = Files.readString(logs.get(0).toPath());
        // "MODEL: " checks only the label, since the device model that follows it varies.
        for (String line : new String[] {"包名: com.talsaren.game", "uid: 4242", "role_id: r5", "server_id: s6", "MODEL: ",
                "java.lang.RuntimeException: boom", "at com.talsaren.sdk.CrashCaptureTest."}) {
            assertTrue(line, text.contains(line));
        }
        // The report is posted asynchronously, so the test waits up to 5000 ms for it.
        String report = server.await("crash", 5000);
        assertEquals(text, StandInServer.form(report).get("crashInfo"));
    }
}
