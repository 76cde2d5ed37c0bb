/*
 * Checks, with no setup, that application startup has already filled ZenroVo's static ids, names
 * and flags from the manifest meta-data, created the channel adapter, and installed the crash
 * handler.
 */
package com.talsaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talsaren.sdk.p8u.Adapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelletix.pelletix.pelletix.ChannelAdapters;
import sdk.internal.core.helper.CrashCatchHandler;

/** ZgApplication fills ZenroVo from the manifest and creates the channel adapter. */
@RunWith(RobolectricTestRunner.class)
public class StartupConfigTest {

    @Test
    public void manifestMetaDataFillsZenroVo() {
        // These ids (1001, 2002, 18) are the ones other tests expect as tgid, gid and cid in
        // requests.
        assertEquals(1001, ZenroVo.topGameId);
        assertEquals(2002, ZenroVo.gameId);
        assertEquals(18, ZenroVo.channelId);
        assertEquals("p8u", ZenroVo.channelName);
        assertEquals("com.talsaren.sdk.p8u.Adapter", ZenroVo.channelFullName);
        assertEquals("com.talsaren.game.GameActivity", ZenroVo.mainActivity);
        assertTrue(ZenroVo.isDebug);
        // The instance returned must be the class named in channelFullName.
        assertTrue(ChannelAdapters.getChannelAdapter() instanceof Adapter);
        // Startup installs the CrashCatchHandler singleton as the process-wide default handler.
        assertSame(CrashCatchHandler.instance, Thread.getDefaultUncaughtExceptionHandler());
    }
}
