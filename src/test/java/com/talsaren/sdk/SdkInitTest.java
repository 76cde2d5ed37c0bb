/*
 * Tests ZgActivity.onCreate, the SDK's init. On success the OAID and a numeric id are set, one
 * "init" request reaches the server, and the 8U channel is initialised. A second call initialises
 * only the channel and sends no second "init". It also checks the failure codes for bad
 * parameters, for a server that cannot be reached, and for a request that fails outside the
 * network. onCreate() and initedActivity() are shared with other tests that need an SDK that has
 * already been initialised.
 */
package com.talsaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.TextUtils;

import com.talsaren.sdk.entity.RespInfo;
import com.talsaren.sdk.listener.InitListener;
import com.talsaren.sdk.utils.HttpHelper;
import com.talsaren.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import pelletix.pelletix.pelletix.SdkHelper;

/** ZgActivity.onCreate checks params, gets the OAID, sends "init" and reports success; repeat calls re-init only the channel. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    /** ZgActivity.onCreate with a recording InitListener: "ok" or the failure code. */
    static List<String> onCreate(Activity activity, boolean gcWhilePending) {
        // Each result is "ok" or the failure code as a string, so a test can compare the whole
        // list with List.of(...).
        List<String> results = new ArrayList<>();
        ZgActivity.onCreate(activity, null, new InitListener() {
            @Override public void success(String description) { results.add("ok"); }
            @Override public void failed(int code, String description) { results.add(String.valueOf(code)); }
        });
        // System.gc() runs right after onCreate returns, while the OAID lookup is still pending,
        // before the loop below lets anything finish.
        if (gcWhilePending) {
            System.gc();
        }
        TestEnv.waitFor(() -> !results.isEmpty());
        return results;
    }

    /** A plain host activity on which the SDK has been initialised. */
    static Activity initedActivity() {
        // The assertion makes a test that uses this helper fail at once if init fails, instead of
        // failing later in a less clear way.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(List.of("ok"), onCreate(activity, false));
        return activity;
    }

    /**
     * ShadowLog keeps entries across calls in a run, so tests compare this count with a baseline
     * and never with a fixed number.
     */
    private static long channelInits() {
        return ShadowLog.getLogsForTag("Game8USDK").stream().filter(l -> l.msg.startsWith("init: appId=8u-demo-app")).count();
    }

    @Test
    public void initFetchesOaidSendsInitAndRepeatCallReinitsOnlyTheChannel() {
        StandInServer server = TestEnv.server();
        // The id is cleared so the digits-only check below proves that this init assigned it.
        ZenroVo.id = "";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        long inits = channelInits();
        // A GC while the OAID is pending must not lose the init (the SDK keeps its callback weakly).
        assertEquals(List.of("ok"), onCreate(activity, true));
        assertTrue(SdkHelper.getInstance().isInitSucc);
        assertTrue(ZenroVo.id.matches("\\d+"));
        assertFalse(TextUtils.isEmpty(ZenroVo.oaid));
        // The "init" request is sent once, and its form carries the same OAID that the SDK stored.
        assertEquals(1, server.received("init").size());
        assertEquals(ZenroVo.oaid, StandInServer.form(server.received("init").get(0)).get("oaid"));
        assertEquals(inits + 1, channelInits());

        // The second onCreate still succeeds, adds no "init" request, and raises the channel init
        // count from baseline+1 to baseline+2.
        assertEquals(List.of("ok"), onCreate(activity, false));
        assertEquals(1, server.received("init").size());
        assertEquals(inits + 2, channelInits());
    }

    @Test
    public void badParamsFailWith1008518AndAnUnreachableServerWith1008519() {
        StandInServer server = TestEnv.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // gameId 0 fails the parameter check with 1008518. The finally block puts back 2002, the
        // manifest value.
        ZenroVo.gameId = 0;
        try {
            assertEquals(List.of("1008518"), onCreate(activity, false));
        } finally {
            ZenroVo.gameId = 2002;
        }
        // Nothing listens on port 1, so the request fails at the network and init reports 1008519.
        ZenroVo.infoBean.sdkUrl = "http://127.0.0.1:1/";
        try {
            assertEquals(List.of("1008519"), onCreate(activity, false));
        } finally {
            ZenroVo.infoBean.sdkUrl = server.baseUrl();
        }
        // A request that fails outside the network (here a url that is not http) reports code 2.
        ZenroVo.infoBean.sdkUrl = "file:///nonexistent/";
        RespInfo[] resp = new RespInfo[1];
        try {
            // HttpHelper is called directly here because this case is about the code in its
            // response and not about init.
            HttpHelper.getInstance().post("init", "", r -> resp[0] = r);
            TestEnv.waitFor(() -> resp[0] != null);
        } finally {
            ZenroVo.infoBean.sdkUrl = server.baseUrl();
        }
        assertEquals(2, resp[0].getCode());
        // None of the failed attempts sets isInitSucc, and none reached the server's "init"
        // handler.
        assertFalse(SdkHelper.getInstance().isInitSucc);
        assertTrue(server.received("init").isEmpty());
    }
}
