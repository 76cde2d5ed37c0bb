/*
 * Covers the game circle helpers before and after YxqHelper fetches circle data from yxq/get, and
 * the errors when no user is logged in or the activity is finished. fetch waits for the helper's
 * callback. ZenroVo.showYxq, getYxqIcon, getYxqInfo and openYxq then work from whatever the helper
 * holds.
 */
package com.talsaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talsaren.sdk.entity.UserInfo;
import com.talsaren.sdk.entity.YxqInfo;
import com.talsaren.sdk.listener.CallBackListener;
import com.talsaren.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdk.internal.core.helper.YxqHelper;

/** Game circle: data from yxq/get, showYxq/getYxqIcon/getYxqInfo, openYxq url and its toasts. */
@RunWith(RobolectricTestRunner.class)
public class GameCircleTest {

    private static Object[] fetch(Activity activity) {
        // A one-slot array lets the anonymous callback hand back its outcome: "ok" on success,
        // otherwise the failure code. waitFor polls until the slot is set, so a failure with a
        // null code would not end the wait.
        Object[] outcome = new Object[1];
        YxqHelper.getHelper().getYxqData(activity, new CallBackListener<Object>() {
            @Override
            public void onSuccess(Object result) {
                outcome[0] = "ok";
            }

            @Override
            public void onFaild(Object code, Object msg) {
                outcome[0] = code;
            }
        });
        TestEnv.waitFor(() -> outcome[0] != null);
        return outcome;
    }

    @Test
    public void circleDataFetchedThenIconInfoAndOpen() {
        StandInServer server = TestEnv.server();
        // Clears the shared helper so the checks start with no circle data left over from an
        // earlier test.
        YxqHelper.instance = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Before any fetch, the circle is hidden, the icon is an empty string, and opening it only
        // shows a toast without starting an activity.
        assertFalse(ZenroVo.showYxq(activity));
        assertEquals("", ZenroVo.getYxqIcon(activity));
        ZenroVo.openYxq(activity);
        assertEquals("无法获取到游戏圈数据，请联系客服", UtilitiesTest.toastText());
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertEquals("ok", fetch(activity)[0]);
        // Exactly one request went to the yxq/get path for game 1001.
        assertEquals(1, server.received("/publish/publish/game/1001/yxq/get").size());
        assertTrue(ZenroVo.showYxq(activity));
        // The icon and page URLs are expected under the server's base URL.
        assertEquals(server.baseUrl() + "img/icon.png", ZenroVo.getYxqIcon(activity));
        YxqInfo info = ZenroVo.getYxqInfo();
        assertEquals(3, info.getId());
        assertEquals("Stand-in circle", info.getTitle());
        ZenroVo.openYxq(activity);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // openYxq starts an ACTION_VIEW intent whose data is the circle page URL.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.baseUrl() + "yxq/page", opened.getDataString());
    }

    @Test
    public void missingLoginOrActivityGivesErrorsAndToasts() {
        TestEnv.server();
        YxqHelper.instance = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // userInfo is static, so it is saved here and put back in finally even if an assertion
        // fails.
        UserInfo saved = ZenroVo.userInfo;
        try {
            ZenroVo.userInfo = null;
            // With no user, the fetch fails with 1008508 and opening the circle shows the login
            // toast.
            assertEquals(1008508, fetch(activity)[0]);
            ZenroVo.openYxq(activity);
            assertEquals("请登录成功后再打开游戏圈", UtilitiesTest.toastText());
        } finally {
            ZenroVo.userInfo = saved;
        }
        // getYxqInfo leaves an empty entry behind; it still counts as no data.
        assertNull(ZenroVo.getYxqInfo().getUrl());
        assertFalse(ZenroVo.showYxq(activity));
        // Finishing the activity changes the failure to 1008507 and the toast to the
        // destroyed-page message.
        activity.finish();
        assertEquals(1008507, fetch(activity)[0]);
        ZenroVo.openYxq(activity);
        assertEquals("当前页面已销毁，无法打开游戏圈", UtilitiesTest.toastText());
    }
}
