/*
 * Drives ZenroVo.gameLogin end to end under Robolectric against the server from TestEnv.server(),
 * checking what reaches the game's callback. The login helper first clears appLogoutListener and
 * calls gameLogout, so each run starts logged out. It then fills and confirms the account dialog
 * and waits for the callback's UserInfo. The tests read back the requests the server recorded: the
 * form of the "login" request, the single "yxq/get" call and the reported success event. Static
 * state such as ZenroVo.infoBean.sdkUrl and ChannelAdapters.channelAdapter is swapped and restored
 * in finally blocks, so later tests see the originals.
 */
package com.talsaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.talsaren.sdk.entity.LoginInfo;
import com.talsaren.sdk.entity.UserInfo;
import com.talsaren.sdk.listener.LoginListener;
import com.talsaren.sdk.p8u.Adapter;
import com.talsaren.stub.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import pelletix.pelletix.pelletix.ChannelAdapters;
import sdk.internal.core.helper.YxqHelper;

/** ZenroVo.gameLogin runs the 8U account dialog, "login", game-circle data and the login event into the UserListener. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Logs the 8U account out (so the next one is a login), runs gameLogin and answers the account dialog. */
    private static UserInfo login(Activity activity, String account) {
        // Reset before logging out, so no listener left set by an earlier test is in place during
        // this run.
        ZenroVo.appLogoutListener = null;
        ZenroVo.gameLogout(activity, null);
        // A one-slot array lets the lambda hand the UserInfo back, because a lambda can only
        // capture effectively final locals.
        UserInfo[] got = new UserInfo[1];
        ZenroVo.gameLogin(activity, userInfo -> got[0] = userInfo);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(account);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks the click posted; waitFor then polls until the callback has
        // filled the slot.
        ShadowLooper.idleMainLooper();
        TestEnv.waitFor(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void channelAccountLogsInThroughTheServerIntoTheUserListener() throws Exception {
        StandInServer server = TestEnv.server();
        Activity activity = SdkInitTest.initedActivity();
        // Cleared so the yxqInfo assertion below can only pass if this login filled it in again.
        YxqHelper.getHelper().yxqInfo = null;

        UserInfo user = login(activity, "player1");
        assertEquals(0, user.getStatus());
        assertSame(ZenroVo.userInfo, user);
        assertTrue(user.getUid() > 0);
        assertTrue(user.getToken().startsWith("tk"));
        // The login request is form-encoded, and its data field holds a JSON object with the typed
        // account as uid and the app id.
        JSONObject channelData = new JSONObject(StandInServer.form(server.received("login").get(0)).get("data"));
        assertEquals("player1", channelData.getString("uid"));
        assertEquals("8u-demo-app", channelData.getString("appid"));
        // Exactly one yxq/get request was made, and the url it returned resolves against the
        // server's base url.
        assertEquals(1, server.received("yxq/get").size());
        assertEquals(server.baseUrl() + "yxq/page", YxqHelper.getHelper().yxqInfo.getUrl());
        // The success event is reported with the same uid the server issued to the game.
        assertEquals(user.getUid(), RoleLogTest.reportedEvent(server, "pulisher.game_login.success").getInt("uid"));
    }

    @Test
    public void serverRefusalNetworkFailureAndChannelFailureReachTheUserListener() {
        StandInServer server = TestEnv.server();
        Activity activity = SdkInitTest.initedActivity();
        // The server answers the account err1234 with code 1234, and that code must reach the game
        // unchanged as the status.
        assertEquals(1234, login(activity, "err1234").getStatus());

        // Nothing is expected to listen on port 1 of the loopback address, so the request fails
        // and the status is -1; finally restores the working url for the steps after it.
        ZenroVo.infoBean.sdkUrl = "http://127.0.0.1:1/";
        try {
            assertEquals(-1, login(activity, "player2").getStatus());
        } finally {
            ZenroVo.infoBean.sdkUrl = server.baseUrl();
        }

        // A channel that reports a failed login: its status reaches the game, no "login" request.
        int logins = server.received("login").size();
        ChannelAdapter channel = ChannelAdapters.channelAdapter;
        // This Adapter subclass skips the dialog and hands a LoginInfo with status 3 straight to
        // the listener.
        ChannelAdapters.channelAdapter = new Adapter() {
            @Override
            public void gameLogin(Activity a, LoginListener listener) {
                LoginInfo failed = new LoginInfo();
                failed.setStatus(3);
                listener.callback(failed);
            }
        };
        try {
            UserInfo[] got = new UserInfo[1];
            ZenroVo.gameLogin(activity, userInfo -> got[0] = userInfo);
            TestEnv.waitFor(() -> got[0] != null);
            assertEquals(3, got[0].getStatus());
        } finally {
            ChannelAdapters.channelAdapter = channel;
        }
        // The count of login requests is unchanged, so a failed channel login never reaches the
        // server.
        assertEquals(logins, server.received("login").size());
    }
}
