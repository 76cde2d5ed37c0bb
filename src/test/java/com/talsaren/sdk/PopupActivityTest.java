/*
 * Covers the popup shown after login, from PopupActivityHelper.queryPopupActivity to the
 * PopupDialogFragment added through ZenroVo.fragmentManager. PopupQueryListener turns the server
 * reply into the fragment. The fragment downloads its main and close images, posts show and click
 * reports keyed by checkKey, and opens its link with ACTION_VIEW. While it is up, the host window
 * is dimmed to alpha 0.3. The second test covers a finished host, a reply missing image data and
 * an image that fails to download, none of which may leave a popup on screen.
 */
package com.talsaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.talsaren.sdk.entity.RespInfo;
import com.talsaren.sdk.listener.CallBackListener;
import com.talsaren.stub.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdk.internal.core.helper.PopupActivityHelper;
import sdk.internal.core.helper.PopupQueryListener;
import zenrovo.core.internal.dialog.PopupDialogFragment;

/** Popup activity after login: query, PopupDialogFragment with downloaded images, show/click reports, link. */
@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {

    /**
     * The activity hosting the popup; setUpHost replaces it for each test.
     */
    private Activity host;

    private PopupDialogFragment popup() {
        return (PopupDialogFragment) host.getFragmentManager().findFragmentByTag("zenrovo_popup_fragment");
    }

    private void setUpHost() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The popup is added through this static manager, so it must point at the current host
        // before any query.
        ZenroVo.fragmentManager = host.getFragmentManager();
    }

    @Test
    public void popupShowsDownloadedImagesReportsShowAndClickAndOpensTheLink() throws Exception {
        StandInServer server = TestEnv.server();
        setUpHost();
        PopupActivityHelper helper = PopupActivityHelper.getInstance();
        boolean[] answered = new boolean[1];
        // Calls super to keep the helper's own handling, and only flags that a reply arrived.
        PopupQueryListener listener = new PopupQueryListener(helper) {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                answered[0] = true;
            }
        };
        helper.queryPopupActivity(host, listener, new JSONObject().put("uid", 10001));
        // The fragment appears before its images have downloaded, so the wait also covers both
        // bitmaps.
        TestEnv.waitFor(() -> popup() != null && popup().mainBitmap != null && popup().closeBitmap != null);
        PopupDialogFragment popup = popup();
        assertEquals(10001, new JSONObject(server.received("/game/1001/act/popup/query").get(0)).getInt("uid"));
        // await blocks for up to 5000 ms for the show report, which is posted after the popup
        // appears.
        JSONObject shown = new JSONObject(server.await("/game/1001/act/popup/show", 5000));
        assertEquals(7, shown.getInt("pullId"));
        assertEquals(popup.popupInfo.checkKey, shown.getString("checkKey"));
        // Widths 60 and 8 are the sizes of the images the server serves, so these checks show the
        // downloads were decoded.
        assertEquals(60, popup.mainBitmap.getWidth());
        assertEquals(8, popup.closeBitmap.getWidth());
        // The host window stays dimmed to 0.3 while the popup is showing.
        assertEquals(0.3f, host.getWindow().getAttributes().alpha, 0.001f);

        // A second query while the popup is up does not stack another one.
        answered[0] = false;
        helper.queryPopupActivity(host, listener, new JSONObject());
        TestEnv.waitFor(() -> answered[0]);
        // The manager still holds a single fragment, so the second reply did not stack a popup.
        assertEquals(1, host.getFragmentManager().getFragments().size());

        ViewGroup body = (ViewGroup) popup.getView();
        // Child 1 of the body is the clickable image that opens the link; child 0 holds the close
        // control clicked later.
        body.getChildAt(1).performClick();
        Intent[] opened = new Intent[1];
        // The assignment inside the lambda keeps the started intent for the checks below.
        TestEnv.waitFor(() -> (opened[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals(server.baseUrl() + "popup/detail", opened[0].getDataString());
        assertEquals(popup.popupInfo.checkKey,
                new JSONObject(server.received("/game/1001/act/popup/click").get(0)).getString("checkKey"));

        ((ViewGroup) body.getChildAt(0)).getChildAt(0).performClick();
        TestEnv.waitFor(() -> popup() == null);
        // Closing the popup restores the window to full alpha.
        assertEquals(1.0f, host.getWindow().getAttributes().alpha, 0.001f);
    }

    @Test
    public void invalidHostBadDataAndMissingImageShowNoPopup() throws Exception {
        StandInServer server = TestEnv.server();
        setUpHost();
        Object[] failure = new Object[1];
        Activity finished = Robolectric.buildActivity(Activity.class).setup().get();
        finished.finish();
        // A finished activity is refused with code 1008507, and the refusal arrives synchronously
        // because the assertion follows the call directly.
        PopupActivityHelper.getInstance().queryPopupActivity(finished, new CallBackListener<Object>() {
            @Override
            public void onFaild(Object code, Object msg) {
                failure[0] = code;
            }
        }, new JSONObject());
        assertEquals(1008507, failure[0]);

        PopupQueryListener listener = new PopupQueryListener(PopupActivityHelper.getInstance());
        RespInfo reply = new RespInfo();
        // A popupDto carrying only pullId: no popup may appear, and the last line checks that no
        // show report was sent for it.
        reply.setReturnData("{\"code\":0,\"data\":{\"popupDto\":{\"pullId\":7}}}");
        listener.onSuccess(reply);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(popup());

        // A complete dto whose mainImg url points at a path the server does not serve.
        String dto = new JSONObject().put("pullId", 8).put("checkKey", "ck-missing").put("width", 100).put("height", 100)
                .put("mainImg", server.baseUrl() + "img/missing.png").put("mainImgWidth", 50).put("mainImgHeight", 50)
                .toString();
        reply.setReturnData("{\"code\":0,\"data\":{\"popupDto\":" + dto + "}}");
        listener.onSuccess(reply);
        // The popup is shown (and reported), then closes itself when its main image cannot be downloaded.
        TestEnv.waitFor(() -> server.received("/act/popup/show").stream().anyMatch(b -> b.contains("ck-missing")));
        TestEnv.waitFor(() -> popup() == null);
        assertEquals(1.0f, host.getWindow().getAttributes().alpha, 0.001f);
        // No show report carries pullId 7, so the incomplete dto was dropped before anything was
        // reported.
        assertTrue(server.received("/act/popup/show").stream().noneMatch(b -> b.contains("\"pullId\":7")));
    }
}
