package com.talsaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.talsaren.sdk.ad.AdAdapter;
import com.talsaren.sdk.entity.RewardVideoOrder;
import com.talsaren.sdk.listener.RewardVideoListener;
import com.talsaren.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pelletix.pelletix.pelletix.ChannelAdapters;

/** ZenroVo.showRewardVideo through the ad adapter or the channel default. */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {

    /** Records the callbacks in order as "name:billno" (failures as "failed:code"). */
    static final class Rec implements RewardVideoListener {
        /**
         * show() reads the size of this list to know when to stop waiting, so it holds every
         * callback delivered so far, in order.
         */
        final List<String> calls = new ArrayList<>();

        /**
         * The present callback records no billno, so the ad-path sequence starts with a bare
         * "present".
         */
        @Override public void onAdPresent(RewardVideoOrder o) { calls.add("present"); }
        @Override public void onVideoComplete(RewardVideoOrder o) { calls.add("complete:" + o.getBillno()); }
        @Override public void onAdReward(RewardVideoOrder o) { calls.add("reward:" + o.getBillno()); }
        @Override public void onAdDismissed(RewardVideoOrder o) { calls.add("dismissed:" + o.getBillno()); }
        @Override public void onAdFailed(int code, String msg, RewardVideoOrder o) { calls.add("failed:" + code); }
    }

    /**
     * JUnit creates a new instance for each test, so every test gets a fresh activity. adClass is
     * the ad adapter class configured before any test changed it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final String adClass = ZenroVo.channelAdFullName;

    /**
     * withAD, channelAdFullName and adAdapter are static and shared by every test class in the
     * run, so a test that fails midway must not leave them changed.
     */
    @After
    public void reset() {
        ZenroVo.withAD = "no";
        ZenroVo.channelAdFullName = adClass;
        ChannelAdapters.adAdapter = null;
    }

    /**
     * Scene 3 is an int here and comes back as the string "3" in the server's order form.
     */
    private static RewardVideoOrder order(String cpOrderId) {
        RewardVideoOrder order = new RewardVideoOrder();
        order.setCpOrderId(cpOrderId);
        order.setPlayerId("p1");
        order.setServerId("s1");
        order.setScene(3);
        return order;
    }

    /**
     * Waits until at least this many callbacks have arrived; any that come later still land in
     * rec.calls but are not waited for.
     */
    private static Rec show(Activity activity, RewardVideoOrder order, int callbacks) {
        Rec rec = new Rec();
        ZenroVo.showRewardVideo(activity, order, rec);
        TestEnv.waitFor(() -> rec.calls.size() >= callbacks);
        return rec;
    }

    @Test
    public void withoutAdsBothPathsFailWithMinusOne() {
        TestEnv.server();
        ZenroVo.withAD = "no";
        // With ads off and no ad adapter set, the call reports failure code -1 through the
        // listener.
        assertEquals(List.of("failed:-1"), show(activity, order("cp0"), 1).calls);
        // Setting an AdAdapter does not change the outcome while withAD is "no"; it still fails
        // with -1.
        ChannelAdapters.adAdapter = new AdAdapter();
        assertEquals(List.of("failed:-1"), show(activity, order("cp0"), 1).calls);

        // Neither an ad nor a channel adapter: the call is dropped, not a crash.
        ChannelAdapters.adAdapter = null;
        // The channel adapter and its class name are saved so the finally block can restore them
        // for later tests.
        ChannelAdapter channel = ChannelAdapters.channelAdapter;
        String channelClass = ZenroVo.channelFullName;
        ChannelAdapters.channelAdapter = null;
        // A class name that cannot be loaded keeps the channel adapter from being created again on
        // demand.
        ZenroVo.channelFullName = "com.talsaren.sdk.NoSuchChannelAdapter";
        try {
            Rec none = new Rec();
            ZenroVo.showRewardVideo(activity, order("cp0"), none);
            // The assertion runs right after the call without waiting: no callback at all is
            // expected on this route.
            assertEquals(List.of(), none.calls);
        } finally {
            ChannelAdapters.channelAdapter = channel;
            ZenroVo.channelFullName = channelClass;
        }
    }

    @Test
    public void withAdsTheOrderIsCreatedCheckedAndRewardedWithTheServersBillno() throws Exception {
        StandInServer server = TestEnv.server();
        ZenroVo.withAD = "yes";
        ZenroVo.channelAdFullName = "com.talsaren.sdk.ad.NoSuchAdAdapter"; // no ad module: channel default
        RewardVideoOrder channelOrder = order("cp1");
        // The query's '&' and '=' check that the url survives form encoding on the way to the
        // server unchanged.
        channelOrder.setNotifyUrl("https://cp.example/notify?a=1&b=2");
        Rec channel = show(activity, channelOrder, 1);
        // The SDK writes the server's billno into the order object it was given, so the test reads
        // it back from there.
        String billno = channelOrder.getBillno();
        assertFalse(billno.isEmpty());
        // The channel default gives exactly one callback, a reward that carries the server's
        // billno.
        assertEquals(List.of("reward:" + billno), channel.calls);
        Map<String, String> created = StandInServer.form(server.received("act=order").get(0));
        assertEquals("cp1", created.get("cp_order_id"));
        assertEquals("https://cp.example/notify?a=1&b=2", created.get("notify_url"));
        // 1001 and 2002 are the topGameId and gameId that StartupConfigTest shows come from the
        // manifest.
        assertEquals("1001", created.get("tgid"));
        assertEquals("2002", created.get("gid"));
        assertEquals("3", created.get("scene"));
        // checkOrder can arrive after the reward callback, so the test waits up to 5000 ms for it.
        server.await("act=checkOrder", 5000);
        assertEquals(billno, StandInServer.form(server.received("act=checkOrder").get(0)).get("billno"));

        // Clearing the log makes get(0) below refer to the ad order's checkOrder and not the
        // earlier one.
        server.clear();
        ZenroVo.channelAdFullName = adClass;
        RewardVideoOrder adOrder = order("cp2");
        // The ad adapter route reports present, complete, reward and dismissed in that order, each
        // after the first carrying the same billno.
        Rec ad = show(activity, adOrder, 4);
        String adBillno = adOrder.getBillno();
        assertEquals(List.of("present", "complete:" + adBillno, "reward:" + adBillno, "dismissed:" + adBillno), ad.calls);
        server.await("act=checkOrder", 5000);
        assertEquals(adBillno, StandInServer.form(server.received("act=checkOrder").get(0)).get("billno"));
    }
}
