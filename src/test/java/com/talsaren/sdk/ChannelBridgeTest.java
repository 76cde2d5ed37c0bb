/*
 * Checks that game-facing calls on ZenroVo and host lifecycle calls on ZgActivity reach the
 * channel adapter held in ChannelAdapters, in order and with their arguments, and that onDestroy
 * also reaches the ad adapter. RecordingAdapter appends one line per call to a list. For some
 * methods it also forwards to the real Adapter, so the test can assert that adapter's effects as
 * well: listener calls and Game8USDK log lines. Both tests put adapters into static fields of
 * ChannelAdapters, and the @After method clears them so no test sees another's adapter.
 */
package com.talsaren.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.talsaren.sdk.entity.RewardVideoOrder;
import com.talsaren.sdk.entity.ShareInfo;
import com.talsaren.sdk.listener.CallBackListener;
import com.talsaren.sdk.listener.LogoutListener;
import com.talsaren.sdk.listener.RewardVideoListener;
import com.talsaren.sdk.listener.ShareListener;
import com.talsaren.sdk.p8u.Adapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pelletix.pelletix.pelletix.ChannelAdapters;

/** Game calls and host lifecycle reach the 8U channel adapter (and the ad adapter). */
@RunWith(RobolectricTestRunner.class)
public class ChannelBridgeTest {

    /** The real 8U adapter, noting each call it gets. */
    static class RecordingAdapter extends Adapter {
        /**
         * Lines are appended in arrival order and the tests compare the whole list, so an extra,
         * missing or reordered forward fails the assertion.
         */
        final List<String> calls = new ArrayList<>();

        public void onStart(Activity a) { calls.add("onStart"); super.onStart(a); }
        public void onRestart(Activity a) { calls.add("onRestart"); super.onRestart(a); }
        public void onResume(Activity a) { calls.add("onResume"); super.onResume(a); }
        public void onPause(Activity a) { calls.add("onPause"); super.onPause(a); }
        public void onStop(Activity a) { calls.add("onStop"); super.onStop(a); }
        public void onDestroy(Activity a) { calls.add("onDestroy"); super.onDestroy(a); }
        /**
         * Overrides that do not call super are recorded only; the second test's Game8USDK log list
         * shows which forwarded calls leave a log line in the real Adapter.
         */
        public void onWindowFocusChanged(Activity a, boolean f) { calls.add("onWindowFocusChanged " + f); }
        public void onActivityResult(Activity a, int req, int res, Intent d) {
            calls.add("onActivityResult " + req + " " + res); super.onActivityResult(a, req, res, d); }
        /**
         * Reading key "k" proves that the very Bundle the test filled arrives here, since the test
         * stores "saved" under it.
         */
        public void onSaveInstanceState(Activity a, Bundle b) { calls.add("onSaveInstanceState " + b.getString("k")); }
        public void onRestoreInstanceState(Bundle b) { calls.add("onRestoreInstanceState " + b.getString("k")); }
        public void onNewIntent(Activity a, Intent i) { calls.add("onNewIntent " + i.getAction()); super.onNewIntent(a, i); }
        public void onConfigurationChanged(Activity a, Configuration c) { calls.add("onConfigurationChanged " + c.orientation); }
        public boolean onKeyDown(Activity a, int code, KeyEvent e) { calls.add("onKeyDown " + code); return super.onKeyDown(a, code, e); }
        public void onRequestPermissionsResult(Activity a, int req, String[] p, int[] g) {
            // Reads the first element of each array, so a call with empty arrays would throw here;
            // the test always passes one entry each.
            calls.add("onRequestPermissionsResult " + req + " " + p[0] + " " + g[0]); }
        public void onPurchase(Activity a, int value) { calls.add("onPurchase " + value); }
        public void gameLogout(Activity a, LogoutListener l) { calls.add("gameLogout"); super.gameLogout(a, l); }
        public void setAppLogoutListener(Activity a, LogoutListener l) { calls.add("setAppLogoutListener"); super.setAppLogoutListener(a, l); }
        public void share(Activity a, ShareInfo info, ShareListener l) { calls.add("share " + info.title); }
        public void openCommunity(Activity a) { calls.add("openCommunity"); }
        public void openReview(Activity a) { calls.add("openReview"); }
        public void logoff(Activity a) { calls.add("logoff"); }
        public void callExtendMethod(Activity a, String name, HashMap<String, String> kvs, CallBackListener<String> l) {
            calls.add("callExtendMethod " + name + " " + kvs.get("k")); }
        /**
         * Answers true only for "share", which lets the test see that ZenroVo.isSupport hands back
         * the adapter's answer unchanged.
         */
        public boolean isSupport(String feature) { calls.add("isSupport " + feature); return "share".equals(feature); }
    }

    @After
    public void forgetAdapters() {
        // These fields are static, so without this reset an adapter from one test would still
        // receive calls in the next.
        ChannelAdapters.channelAdapter = null;
        ChannelAdapters.adAdapter = null;
    }

    @Test
    public void passThroughsReachThe8uAdapterAndLogoutCallsTheListeners() {
        TestEnv.server();
        RecordingAdapter adapter = new RecordingAdapter();
        Activity activity = P8uChannelTest.initHost(adapter);
        // Host setup through initHost already sends calls to the adapter; clearing the list here
        // leaves only the calls this test makes.
        adapter.calls.clear();

        // The counters live in an array so the lambdas can change them; index 0 counts the app
        // listener and index 1 the game listener.
        int[] called = {0, 0};
        ZenroVo.setAppLogoutListener(activity, () -> called[0]++);
        ZenroVo.gameLogout(activity, () -> called[1]++);
        // Each listener must have run exactly once by the time gameLogout returns, and the real
        // Adapter must have logged a line containing "logout" under Game8USDK.
        assertArrayEquals(new int[] {1, 1}, called);
        assertTrue(P8uChannelTest.logs("Game8USDK").contains("logout"));

        ShareInfo info = new ShareInfo();
        info.title = "t";
        // The null listener never reaches the real Adapter, because the recording share does not
        // call super.
        ZenroVo.share(activity, info, null);
        ZenroVo.openCommunity(activity);
        ZenroVo.openReview(activity);
        ZenroVo.logoff(activity);
        HashMap<String, String> kvs = new HashMap<>();
        kvs.put("k", "v");
        ZenroVo.callExtendMethod(activity, "ext", kvs, null);
        assertTrue(ZenroVo.isSupport("share"));
        assertFalse(ZenroVo.isSupport("pay"));
        // setAppLogoutListener and gameLogout lead the list because they were called first, and
        // each isSupport call is recorded with its feature.
        assertEquals(List.of("setAppLogoutListener", "gameLogout", "share t", "openCommunity", "openReview", "logoff",
                "callExtendMethod ext v", "isSupport share", "isSupport pay"), adapter.calls);
    }

    @Test
    public void lifecycleCallsReachTheChannelAndAdAdapters() {
        RecordingAdapter adapter = new RecordingAdapter();
        ChannelAdapters.channelAdapter = adapter;
        List<String> adCalls = new ArrayList<>();
        // Only onDestroy is recorded and the other two methods are left empty, so the assertion
        // below shows that no other lifecycle call reaches the ad adapter.
        ChannelAdapters.adAdapter = new ChannelAdAdapter() {
            public void activityCreate(Activity a) { }
            public void showRewardVideo(Activity a, RewardVideoOrder o, RewardVideoListener l) { }
            public void onDestroy(Activity a) { adCalls.add("onDestroy"); }
        };
        // A plain Robolectric activity is enough here, because the adapter was put into
        // ChannelAdapters directly rather than through initHost.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent("act");
        Bundle state = new Bundle();
        state.putString("k", "saved");
        Configuration config = new Configuration();
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;

        ZgActivity.onStart(activity);
        ZgActivity.onRestart(activity);
        ZgActivity.onResume(activity);
        ZgActivity.onWindowFocusChanged(activity, true);
        // RESULT_OK is -1, which is why the expected line reads "onActivityResult 7 -1".
        ZgActivity.onActivityResult(activity, 7, Activity.RESULT_OK, intent);
        ZgActivity.onNewIntent(activity, intent);
        // ORIENTATION_LANDSCAPE is 2, so the adapter records "onConfigurationChanged 2".
        ZgActivity.onConfigurationChanged(activity, config);
        ZgActivity.onRequestPermissionsResult(activity, 235, new String[] {"p"}, new int[] {0});
        // KEYCODE_VOLUME_UP is 24; the false result is what the real Adapter's onKeyDown returns
        // for it, passed back through ZgActivity.
        assertFalse(ZgActivity.onKeyDown(activity, KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(0, KeyEvent.KEYCODE_VOLUME_UP)));
        ZgActivity.onSaveInstanceState(activity, state);
        // This call takes no activity, yet the same Bundle still arrives, so the adapter records
        // "saved" a second time.
        ZgActivity.onRestoreInstanceState(state);
        ZgActivity.onPause(activity);
        ZgActivity.onStop(activity);
        ZgActivity.onDestroy(activity);

        assertEquals(List.of("onStart", "onRestart", "onResume", "onWindowFocusChanged true", "onActivityResult 7 -1",
                "onNewIntent act", "onConfigurationChanged 2", "onRequestPermissionsResult 235 p 0", "onKeyDown 24",
                "onSaveInstanceState saved", "onRestoreInstanceState saved", "onPause", "onStop", "onDestroy"), adapter.calls);
        assertEquals(List.of("onDestroy"), adCalls);
        List<String> sdkCalls = new ArrayList<>();
        for (String msg : P8uChannelTest.logs("Game8USDK")) {
            // Each Game8USDK log line starts with the method name and a colon, and only the text
            // before the first colon is kept. A line with no colon would make indexOf return -1,
            // and substring would then throw.
            sdkCalls.add(msg.substring(0, msg.indexOf(':')));
        }
        // These are exactly the recording methods that call super, minus onKeyDown, so the real
        // Adapter's onKeyDown leaves no Game8USDK line.
        assertEquals(List.of("onStart", "onRestart", "onResume", "onActivityResult", "onNewIntent", "onPause", "onStop",
                "onDestroy"), sdkCalls);
    }
}
