package com.talsaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talsaren.sdk.entity.ReportingLogInfo;
import com.talsaren.stub.StandInServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;

import pelletix.pelletix.pelletix.SdkHelper;

/** ZenroVo.gameLog keeps the role, sends "log" and sets the 8U role; both reportEvent forms post it in a JSON event. */
@RunWith(RobolectricTestRunner.class)
public class RoleLogTest {

    /** Waits for the event with this key at the report url and returns its JSON. */
    static JSONObject reportedEvent(StandInServer server, String key) {
        // The lambda below can only write to an effectively final holder, so a one-element array
        // carries the match out.
        JSONObject[] found = new JSONObject[1];
        TestEnv.waitFor(() -> {
            // Every poll scans all recorded requests again. If the same key was posted twice, the
            // later request overwrites the earlier one.
            for (StandInServer.Request r : server.requests()) {
                try {
                    if ("https://capi.gamesdk.example/publish/publish/public/report".equals(r.originalUrl)
                            && key.equals(new JSONObject(r.body).optString("event_key"))) {
                        found[0] = new JSONObject(r.body);
                    }
                } catch (JSONException ignored) {
                    // not an event
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The player name "Hero" and level "12" are the same in every call; only the type and ids
     * vary.
     */
    private static void gameLog(Activity activity, int type, String roleId, String serverId) {
        ReportingLogInfo info = new ReportingLogInfo();
        info.setType(type);
        info.setPlayerId(roleId);
        info.setPlayerName("Hero");
        info.setServerId(serverId);
        info.setLevel("12");
        ZenroVo.gameLog(activity, info);
    }

    @Test
    public void gameLogKeepsTheRoleSendsLogAndSetsThe8uRoleWithTheMappedType() {
        StandInServer server = TestEnv.server();
        Activity activity = SdkInitTest.initedActivity();
        // Role type 2 is passed in; the assertions below show which type each side receives.
        gameLog(activity, 2, "r77", "s9");
        assertEquals("r77", SdkHelper.getInstance().getRoleInfo().roleId);
        assertEquals("s9", SdkHelper.getInstance().getRoleInfo().serverId);
        // The channel log shows type 3 for gameLog type 2, so the SDK maps the type before calling
        // setRoleInfo.
        assertTrue(ShadowLog.getLogsForTag("Game8USDK").stream()
                .anyMatch(l -> l.msg.equals("setRoleInfo: type=3, roleId=r77, serverId=s9")));
        TestEnv.waitFor(() -> server.requests().stream().anyMatch(r -> r.path.equals("/log")));
        Map<String, String> log = server.requests().stream().filter(r -> r.path.equals("/log")).findFirst().get().form();
        // The "/log" form carries the unmapped type, 2.
        assertEquals("2", log.get("type"));
        assertEquals("r77", log.get("playerId"));
        assertEquals("Hero", log.get("playerName"));
        assertEquals("s9", log.get("serverId"));
    }

    @Test
    public void bothReportEventFormsPostRoleKeyNameValuesAndIsoTime() throws Exception {
        StandInServer server = TestEnv.server();
        Activity activity = SdkInitTest.initedActivity();
        // gameLog runs first because both events take role_id and server_id from the role it
        // stores.
        gameLog(activity, 4, "r88", "s3");
        ZenroVo.reportEvent("k.one", "first");
        ZenroVo.reportEvent("k.two", "second", 7, "seven");
        JSONObject one = reportedEvent(server, "k.one");
        JSONObject two = reportedEvent(server, "k.two");
        for (JSONObject e : List.of(one, two)) {
            assertEquals("r88", e.getString("role_id"));
            assertEquals("s3", e.getString("server_id"));
            assertEquals(1001, e.getInt("tgid"));
            assertEquals(2002, e.getInt("gid"));
            // 18 is the channelId read from the manifest.
            assertEquals(18, e.getInt("cid"));
            // event_time must be an ISO-8601 timestamp with an offset; the 60-second window allows
            // for time spent in the test while still catching a wrong clock or zone.
            Instant time = OffsetDateTime.parse(e.getString("event_time")).toInstant();
            assertTrue(Duration.between(time, Instant.now()).abs().getSeconds() < 60);
        }
        assertEquals("first", one.getString("event_name"));
        assertEquals("second", two.getString("event_name"));
        // Only the four-argument form adds event_val_int and event_val_str.
        assertEquals(7, two.getInt("event_val_int"));
        assertEquals("seven", two.getString("event_val_str"));
    }
}
