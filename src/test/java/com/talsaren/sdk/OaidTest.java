/*
 * Exercises SdkHelper.getOaid and the MSA providers behind OaidHelper under Robolectric. The
 * getOaid helper flattens the listener's success or failure into a one-item list, and waits until
 * the SDK has answered. The first test checks the cache path. It then checks, for each oaidVer
 * string, which provider class is chosen, and that the OAID held in MdidSdkHelper's preferences is
 * delivered, set on ZenroVo.oaid and cached under my_oaid_data. The other tests cover the failure
 * codes when MdidSdkHelper is unsupported or the manufacturer is HONOR, and the states of
 * MiitOaidProvider's timeout timer.
 */
package com.talsaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.talsaren.sdk.listener.CallBackListener;
import com.talsaren.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import pelletix.pelletix.pelletix.SdkHelper;
import sdk.internal.core.oaid.DefaultOaidProvider;
import sdk.internal.core.oaid.MiitOaidProvider;
import sdk.internal.core.oaid.MsaOaidCallback;
import sdk.internal.core.oaid.OaidHelper;
import sdk.internal.core.oaid.CertOaidProvider;

/** SdkHelper.getOaid takes the cached OAID, else the MSA provider picked by msaOaidVer; failures are reported and init goes on. */
@RunWith(RobolectricTestRunner.class)
public class OaidTest {

    /** SdkHelper.getOaid's result: the OAID, or "fail " + code. */
    private static List<String> getOaid(Activity activity) {
        // Either callback appends to this list, and the method waits until one has.
        List<String> out = new ArrayList<>();
        CallBackListener<String> listener = new CallBackListener<String>() {
            @Override public void onSuccess(String oaid) { out.add(oaid); }
            @Override public void onFaild(String code, String msg) { out.add("fail " + code); }
        };
        SdkHelper.getInstance().getOaid(activity, listener);
        TestEnv.waitFor(() -> !out.isEmpty());
        // Without this fence the listener could be garbage collected before its callback runs,
        // leaving the list empty.
        Reference.reachabilityFence(listener); // the SDK holds it weakly
        return out;
    }

    @Test
    public void cachedOaidIsUsedElseTheProviderForMsaOaidVerDeliversAndCachesIt() {
        TestEnv.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A value cached under my_oaid_data short-circuits the lookup: provider stays null, so no
        // provider was created.
        ZenroVo.sharedPreferences.edit().putString("my_oaid_data", "cached-1").commit();
        OaidHelper.provider = null;
        assertEquals(List.of("cached-1"), getOaid(activity));
        assertEquals("cached-1", ZenroVo.oaid);
        assertNull(OaidHelper.provider);

        // Each row pairs an oaidVer with its expected provider class; the cache and ZenroVo.oaid
        // are cleared every round so the provider path runs each time.
        Object[][] cases = {{"1_0_23", MiitOaidProvider.class}, {"1_0_25", DefaultOaidProvider.class}, {"2_5_0", CertOaidProvider.class}};
        for (Object[] c : cases) {
            ZenroVo.sharedPreferences.edit().clear().commit();
            ZenroVo.oaid = null;
            ZenroVo.oaidVer = (String) c[0];
            List<String> result = getOaid(activity);
            // Appending "" makes the version the assertion message, so a failing row names its
            // version.
            assertSame(c[0] + "", c[1], OaidHelper.provider.getClass());
            // Reads the OAID from MdidSdkHelper's own preferences; the default "?" makes a missing
            // value fail the comparisons below.
            String device = activity.getSharedPreferences(MdidSdkHelper.PREFS_NAME, Context.MODE_PRIVATE).getString(MdidSdkHelper.KEY_OAID, "?");
            assertEquals(c[0] + "", List.of(device), result);
            assertEquals(device, ZenroVo.oaid);
            assertEquals(device, ZenroVo.sharedPreferences.getString("my_oaid_data", ""));
        }
    }

    @Test
    public void unsupportedOrHonorDeviceReportsFailureAndInitStillGoesOn() {
        StandInServer server = TestEnv.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZenroVo.oaidVer = "1_0_23";
        // The flag is static, so the finally block turns it back on to keep it from leaking into
        // other tests.
        MdidSdkHelper.supported = false;
        try {
            // The lookup fails with code 1008529, yet onCreate still answers ok, so init does not
            // wait on a working OAID.
            assertEquals(List.of("fail 1008529"), getOaid(activity));
            assertEquals(List.of("ok"), SdkInitTest.onCreate(activity, false));
        } finally {
            MdidSdkHelper.supported = true;
        }
        // The init request carries an empty oaid and nothing is cached, so a failed lookup neither
        // sends nor stores a value.
        assertEquals("", StandInServer.form(server.received("init").get(0)).get("oaid"));
        assertEquals("", ZenroVo.sharedPreferences.getString("my_oaid_data", ""));

        // Honor: the Honor client and the open OAID library it falls back to are both absent.
        ShadowBuild.setManufacturer("HONOR");
        assertEquals(List.of("fail 1008530"), getOaid(activity));
    }

    @Test
    public void theMsaTimeoutFollowsTheLatestRequestAndAFailedCallArmsNone() {
        TestEnv.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiitOaidProvider provider = new MiitOaidProvider(activity);
        // Two requests at once: the answer stops the running timer, so no timeout follows.
        provider.requestOaid(activity, new MsaOaidCallback(new AtomicBoolean(false), new WeakReference<>(null)));
        provider.requestOaid(activity, new MsaOaidCallback(new AtomicBoolean(false), new WeakReference<>(null)));
        // 2100 ms is long enough for any timer of up to 2.1 s to fire; ending at NOT_STARTED
        // rather than STOPPED shows that the answer cancelled it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(MiitOaidProvider.OaidState.NOT_STARTED, provider.state);
        // After a timeout the next request arms a timer again.
        provider.state = MiitOaidProvider.OaidState.STOPPED;
        provider.requestOaid(activity, new MsaOaidCallback(new AtomicBoolean(false), new WeakReference<>(null)));
        assertEquals(MiitOaidProvider.OaidState.RUNNING, provider.state);
        // Drains the posted work so the next request starts from an idle looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The library call throws (no context): failure at once and no timer.
        provider.requestOaid(null, new MsaOaidCallback(new AtomicBoolean(false), new WeakReference<>(null)));
        assertEquals(MiitOaidProvider.OaidState.NOT_STARTED, provider.state);
    }
}
