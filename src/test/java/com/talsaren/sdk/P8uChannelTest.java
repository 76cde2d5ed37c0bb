/*
 * Runs the 8U Adapter through ZgActivity and ZenroVo and checks what reaches Game8USDK, mostly by
 * reading the messages it logs under the Game8USDK tag. initHost installs an adapter in
 * ChannelAdapters, creates a host activity and waits for init success. login logs the 8U account
 * out, starts gameLogin and types the account into the dialog. PurchaseTest reuses these helpers.
 * The test covers init, the login data posted to the server, how gameLog role types map to
 * setRoleInfo calls, and the back key.
 */
package com.talsaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dralevex.sdk.Game8USDK;
import com.talsaren.sdk.entity.ReportingLogInfo;
import com.talsaren.sdk.entity.UserInfo;
import com.talsaren.sdk.listener.InitListener;
import com.talsaren.sdk.p8u.Adapter;
import com.talsaren.stub.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import pelletix.pelletix.pelletix.ChannelAdapters;

/** The 8U adapter through ZgActivity/ZenroVo: init, login data, role types, back key. */
@RunWith(RobolectricTestRunner.class)
public class P8uChannelTest {

    /** A plain host activity after ZgActivity.onCreate on the given 8U adapter has finished init. */
    static Activity initHost(Adapter adapter) {
        // Set before ZgActivity.onCreate so init runs on this adapter; the field is static and
        // stays set after the method returns.
        ChannelAdapters.channelAdapter = adapter;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] done = {false};
        ZgActivity.onCreate(activity, null, new InitListener() {
            public void success(String description) { done[0] = true; }
            public void failed(int code, String description) { }
        });
        // The failed callback leaves done false, so an init failure shows up as waitFor not ending
        // rather than as a failed assertion.
        TestEnv.waitFor(() -> done[0]);
        return activity;
    }

    /** Types the account into the latest account dialog and confirms it. */
    static void typeAccount(String account) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(account);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the main looper so the work the click posted runs before the caller starts
        // waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through ZenroVo.gameLogin and the 8U account dialog as a fresh 8U account. */
    static UserInfo login(Activity activity, String account) {
        ZenroVo.appLogoutListener = null;
        Game8USDK.getInstance().logout(activity); // the 8U stand-in remembers the last run's account
        UserInfo[] got = {null};
        ZenroVo.gameLogin(activity, user -> got[0] = user);
        typeAccount(account);
        TestEnv.waitFor(() -> got[0] != null);
        return got[0];
    }

    /**
     * Returns the messages ShadowLog captured for one tag, in order; the tests compare these
     * strings exactly, so any change in the logged wording breaks them.
     */
    static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    @Test
    public void initLoginRoleTypesAndBackKeyGoThroughThe8uSdk() throws Exception {
        StandInServer server = TestEnv.server();
        Activity activity = initHost(new Adapter());
        assertTrue(logs("Game8USDK").contains("init: appId=8u-demo-app, initialized=true"));

        assertEquals(0, login(activity, "p8u-player").status);
        JSONObject data = new JSONObject(StandInServer.form(server.received("login").get(0)).get("data"));
        assertEquals("p8u-player", data.getString("uid"));
        // Only checks that a token was sent, not its value.
        assertFalse(data.getString("token").isEmpty());
        assertEquals("8u-demo-app", data.getString("appid"));

        // Reports role types 2 to 5, with roles r2 to r5 on server s1.
        for (int type = 2; type <= 5; type++) {
            ReportingLogInfo role = new ReportingLogInfo();
            role.type = type;
            role.playerId = "r" + type;
            role.serverId = "s1";
            ZenroVo.gameLog(activity, role);
        }
        List<String> roleCalls = new ArrayList<>();
        for (String msg : logs("Game8USDK")) {
            if (msg.startsWith("setRoleInfo")) {
                roleCalls.add(msg);
            }
        }
        // The expected list shows the mapping: type 2 reaches setRoleInfo as 3, type 3 as 2 and
        // type 4 as 4, while type 5 makes no call at all.
        assertEquals(List.of("setRoleInfo: type=3, roleId=r2, serverId=s1", "setRoleInfo: type=2, roleId=r3, serverId=s1",
                "setRoleInfo: type=4, roleId=r4, serverId=s1"), roleCalls);

        // Without an 8U exit dialog the back key is left to the game, whose quit goes through appLogout to the
        // game's own dialog; it is not confirmed, as confirming ends the JVM (System.exit).
        assertFalse(ZgActivity.onKeyDown(activity, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Calls appLogout directly, the path the game's quit takes; the dialog it shows must carry
        // the title 退出 and still be showing.
        ChannelAdapters.getChannelAdapter().appLogout(activity);
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(quit);
        assertEquals("退出", shadowOf(quit).getTitle().toString());
        assertTrue(quit.isShowing());
    }
}
