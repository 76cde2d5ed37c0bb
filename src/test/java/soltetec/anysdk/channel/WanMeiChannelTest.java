/*
 * Drives the WanMeiSDK channel held in GameActivity.channel through the example GameActivity, with
 * channelConfig pointing anyBaseUrl at the StandInServer from TestEnv. Outcomes are checked in
 * three places: the maps and codes a Rec collects, the request paths and bodies the server saw,
 * and Game8USDK log lines. Each test calls start first, which waits for SdkHelper to finish init.
 * Most calls then need the main looper idled or a TestEnv.waitFor, because their results arrive
 * later. MultiSDK's logged-in account is static, so it is cleared both before the activity starts
 * and after each test.
 */
package soltetec.anysdk.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dralevex.sdk.Game8USDK;
import com.dralevex.sdk.MultiSDK;
import com.talsaren.game.GameActivity;
import com.talsaren.sdk.TestEnv;
import com.talsaren.sdk.ZenroVo;
import com.talsaren.stub.StandInServer;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import pelletix.pelletix.pelletix.SdkHelper;
import soltetec.anysdk.common.base.utils.AnyHashMap;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;

/** The WanMeiSDK channel plug-in driven by the channel framework (the example GameActivity). */
@RunWith(RobolectricTestRunner.class)
public class WanMeiChannelTest {

    /**
     * Keeps every success map and failure code in arrival order and drops failure messages. A Rec
     * passed to login keeps hearing later account events, such as the getToken refusal.
     */
    static final class Rec implements DPSCallBackListener {
        final List<HashMap<String, Object>> ok = new ArrayList<>();
        final List<Integer> failed = new ArrayList<>();

        @Override public void onSuccess(HashMap<String, Object> result) { ok.add(result); }

        @Override public void onFailed(int code, String msg) { failed.add(code); }
    }

    private StandInServer server;
    private ActivityController<GameActivity> controller;
    private GameActivity game;

    /**
     * Clearing the account first makes the first account chosen in the dialog a login rather than
     * an account switch.
     */
    private void start() {
        server = TestEnv.server();
        ReflectionHelpers.callInstanceMethod(MultiSDK.getInstance(), "clearAccount");
        String base = server.baseUrl();
        // baseUrl ends in a slash, since later paths such as img/icon.png are appended straight to
        // it; anyBaseUrl is stored without that slash.
        GameActivity.channelConfig.put("anyBaseUrl", base.substring(0, base.length() - 1));
        GameActivity.channelConfig.put("isDebug", "true");
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        // Init completes asynchronously, and the tests need it finished before they call the
        // channel.
        TestEnv.waitFor(() -> SdkHelper.getInstance().isInitSucc);
    }

    @After
    public void forgetTheAccount() { // static state other tests would otherwise inherit
        ZenroVo.appLogoutListener = null;
        ReflectionHelpers.callInstanceMethod(MultiSDK.getInstance(), "clearAccount");
    }

    private WanMeiSDK channel() {
        return (WanMeiSDK) GameActivity.channel;
    }

    /**
     * login posts its dialog to the main looper, so the looper is idled before the latest
     * AlertDialog is fetched. The account typed into its edit field is sent with the positive
     * button, and the wait ends on the first success or failure.
     */
    private Rec login(String account) {
        Rec rec = new Rec();
        channel().login(game, new HashMap<>(), rec);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(account);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> !rec.ok.isEmpty() || !rec.failed.isEmpty());
        return rec;
    }

    /**
     * Takes alternating keys and values, so map("price", "30") holds price=30; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static AnyHashMap<String, Object> map(String... kv) {
        AnyHashMap<String, Object> m = new AnyHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * Returns the bodies in the order the server received them, for every request whose path ends
     * with pathEnd.
     */
    private List<String> bodies(String pathEnd) {
        return server.requests().stream().filter(r -> r.path.endsWith(pathEnd)).map(r -> r.body).collect(Collectors.toList());
    }

    @Test
    public void accountFlowExchangesTheSdkTokenAtAnyBaseUrl() throws Exception {
        start();
        assertTrue((boolean) ReflectionHelpers.getField(channel(), "isDebug"));
        // Startup alone sends a report whose body names the game.init.start event.
        TestEnv.waitFor(() -> bodies("/public/report").stream().anyMatch(b -> b.contains("\"game.init.start\"")));

        // Account err42 ends in onFailed with code 42 and no success.
        assertEquals(List.of(42), login("err42").failed);
        Rec out = new Rec();
        channel().logout(game, out);
        shadowOf(Looper.getMainLooper()).idle();
        // A logout answers success with PARAMS_OAUTH_TYPE 103, while a login answers 100.
        assertEquals(103, out.ok.get(0).get("PARAMS_OAUTH_TYPE"));

        Rec rec = login("wm_user");
        assertTrue(rec.failed.isEmpty());
        Map<String, Object> result = rec.ok.get(0);
        Map<String, String> sent = StandInServer.form(server.await("/any/login/", 1000));
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/any/login/")));
        // The request to /any/login/ carries the token from ZenroVo.userInfo, and the uid the game
        // receives is that user's uid as a string.
        assertEquals(ZenroVo.userInfo.getToken(), sent.get("token"));
        assertEquals("zhenge_androidWanMeiSDK", sent.get("channelId"));
        assertEquals(String.valueOf(ZenroVo.userInfo.getUid()), result.get("uid"));
        assertTrue(((String) result.get("token")).startsWith("st"));
        assertEquals("wm_user", result.get("username"));
        assertEquals(100, result.get("PARAMS_OAUTH_TYPE"));
        assertEquals(18, result.get("zhengeSdkId"));
        assertEquals(true, result.get("showYxq"));
        assertEquals(server.baseUrl() + "img/icon.png", result.get("yxqIcon"));
        assertEquals("WanMeiSDK", new JSONObject((String) result.get("extension_info")).getString("mediaid"));
        // The token handed to the game is also cached in the any_sdk_cache preferences under the
        // key token.
        assertEquals(result.get("token"), game.getSharedPreferences("any_sdk_cache", 0).getString("token", null));
        // The login server refuses (no uid): the account listener hears its code.
        channel().getToken(new JSONObject(), 100);
        TestEnv.waitFor(() -> !rec.failed.isEmpty());
        // The refusal reaches rec, the listener from the last login, because getToken is called
        // with no listener of its own.
        assertEquals(List.of(StandInServer.ANY_LOGIN_NO_UID), rec.failed);

        channel().openYxq(game, map(), rec);
        // openYxq starts a view of the server's yxq/page address.
        assertEquals(server.baseUrl() + "yxq/page", shadowOf(game).getNextStartedActivity().getDataString());

        Rec switched = new Rec();
        channel().switchAccount(game, switched);
        shadowOf(Looper.getMainLooper()).idle();
        // An account switch answers 103, the same as a logout.
        assertEquals(103, switched.ok.get(0).get("PARAMS_OAUTH_TYPE"));
        Rec off = new Rec();
        channel().logoff(game, map(), off);
        Game8USDK.getInstance().logout(game); // a logout from the channel side reaches the latest account listener
        // Game8USDK.logout also clears the MultiSDK account, so the next account chosen in the
        // dialog would be a login again.
        assertEquals(103, off.ok.get(0).get("PARAMS_OAUTH_TYPE"));
    }

    @Test
    public void payAndReportCallsReachTheSdkAndTheServer() {
        start();
        login("wm_pay");
        channel().payInit(game, new HashMap<>(Map.of("k", "v")));
        channel().pay(game, new HashMap<>(Map.of("payMoney", "650", "productId", "gem6", "productName", "Gems",
                "roleId", "r1", "serverId", "s1", "serverName", "S1", "extensionInfo", "ext", "roleName", "Hero", "roleLevel", "9")), new Rec());
        // payMoney 650 reaches the order as money 6, and the logged-in account name becomes its
        // uid. With Game8USDK.paid left false the pay itself answers failure, which this test does
        // not check.
        assertTrue(ShadowLog.getLogsForTag("Game8USDK").stream()
                .anyMatch(l -> l.msg.contains("uid=wm_pay, money=6, productId=gem6")));

        // Each report type maps to a numeric type in its /log body: LOGIN 2, CREATE 3, UPLEVEL 4
        // and LOGOUT 5.
        String[][] types = {{"LOGIN", "2"}, {"CREATE", "3"}, {"UPLEVEL", "4"}, {"LOGOUT", "5"}};
        for (String[] t : types) {
            channel().reportData(game, map("reportType", t[0], "roleId", "r1", "roleName", "Hero", "createTime", "1500000000",
                    "serverId", "s1", "serverName", "S1", "roleLevel", "9", "vipLevel", "2", "roleCombat", "77"));
        }
        channel().getServerListSuccess(game, map("roleId", "r1", "roleName", "", "createTime", "1500000000",
                "serverId", "s1", "serverName", "S1", "roleLevel", "9", "vipLevel", "2", "roleCombat", "77"), null);
        // The four reports plus one from getServerListSuccess make five /log bodies.
        TestEnv.waitFor(() -> bodies("/log").size() == 5);
        for (String t : new String[] {"2", "3", "4", "5"}) {
            assertTrue(bodies("/log").stream().anyMatch(b -> b.contains("&type=" + t + "&playerId=r1&playerName=Hero&playerTime=1500000000"
                    + "&level=9&vipLevel=2&serverId=s1&serverName=S1&power=77")));
        }
        // getServerListSuccess sends type 1, and its empty roleName goes out as 0.
        assertTrue(bodies("/log").stream().anyMatch(b -> b.contains("&type=1&playerId=r1&playerName=0&")));

        // A fragment shown under this tag is removed by reportPurchase once the main looper has
        // run.
        new DialogFragment().show(game.getFragmentManager(), "zenrovo_webview_fragment");
        shadowOf(Looper.getMainLooper()).idle();
        channel().reportPurchase(game, map("price", "30"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(game.getFragmentManager().findFragmentByTag("zenrovo_webview_fragment"));

        channel().trackEventAD(game, map("eventKey", "wm.key", "eventName", "wm value"), null);
        // eventKey and eventName go out as event_key and event_name in the JSON report body.
        TestEnv.waitFor(() -> bodies("/public/report").stream()
                .anyMatch(b -> b.contains("\"event_key\":\"wm.key\"") && b.contains("\"event_name\":\"wm value\"")));
    }

    @Test
    public void infoLifecycleAndExitCalls() throws Exception {
        start();
        assertEquals("zhenge_androidWanMeiSDK", channel().getChannelID());
        assertEquals("WanMeiSDK", WanMeiSDK.getFlexionChannel(game));
        assertEquals(18, channel().getZhengeChannelId(game, map(), null));
        // Flags 249 and 254 pin both edges, since only 250 through 253 are supported.
        for (int flag = 249; flag <= 254; flag++) {
            assertEquals(flag >= 250 && flag <= 253, channel().isSupport(flag));
        }
        String memLine = Files.readAllLines(Paths.get("/proc/meminfo")).get(0);
        // The first /proc/meminfo line gives MemTotal in kB. With the non-digits stripped, 2048000
        // kB becomes 2097152000 bytes. The test reads the host's own file, so it needs a Linux
        // host.
        assertEquals(Long.parseLong(memLine.replaceAll("\\D", "")) * 1024, WanMeiSDK.getTotalMemorySize(game));

        channel().showPrivacypolicy(game, map(), null);
        // Both pages use the ZenroVo address plus ?time=, the same form WebPagesTest checks in
        // full.
        assertTrue(shadowOf(game).getNextStartedActivity().getStringExtra("webUrl").startsWith(ZenroVo.privacyPrivacypolicy + "?time="));
        channel().showUserAgreement(game, map(), null);
        assertTrue(shadowOf(game).getNextStartedActivity().getStringExtra("webUrl").startsWith(ZenroVo.privacyUseragreement + "?time="));

        // keyEventCount is static, so the check counts from its value before exit.
        int keys = Cocos2dxRenderer.keyEventCount;
        channel().exit(game, new Rec());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(keys + 1, Cocos2dxRenderer.keyEventCount);
        assertEquals(KeyEvent.KEYCODE_BACK, Cocos2dxRenderer.lastKeyCode);
        // Exit sends one back key to the renderer, ending with its release, once the looper has
        // run.
        assertFalse(Cocos2dxRenderer.lastKeyPressed);

        controller.newIntent(new Intent("wm.test")).pause().stop().destroy();
        // Each Game8USDK lifecycle log line starts with its method name before the colon; onStart
        // and onResume come from the setup in start.
        List<String> calls = ShadowLog.getLogsForTag("Game8USDK").stream().map(l -> l.msg.split(":")[0]).collect(Collectors.toList());
        assertTrue(calls.toString(), calls.containsAll(List.of("onStart", "onResume", "onNewIntent", "onPause", "onStop", "onDestroy")));

        channel().requestReviewInApp(game, map(), null);
        Intent review = shadowOf(game).getNextStartedActivity();
        // Falls back to the store's web page for the game's package.
        assertEquals("https://play.google.com/store/apps/details?id=com.talsaren.game", review.getDataString());
        assertNull("the web fallback must not stay pinned to the missing store app", review.getPackage());
    }
}
