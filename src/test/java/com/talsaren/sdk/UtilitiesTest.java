/*
 * Tests SDK helpers that each behave on their own: the toast and QR-code notices, dp/sp to pixel
 * conversion with and without display metrics, checking whether a fragment tag is free,
 * CommonUtils' fast-click and MD5 rules, JsonUtils parsing, DeviceUtils' blank-id check and the
 * close view from ViewUtil. Static state these tests change (metrics, fragmentManager,
 * lastClickTime) is reset before or after use. toastText() is also used by WebDialogTest.
 */
package com.talsaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaren.sdk.utils.CommonUtils;
import com.talsaren.sdk.utils.JsonUtils;
import com.talsaren.sdk.utils.ViewUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sdk.internal.core.helper.DeviceUtils;

/** Toasts, QR-code notice, dp/sp conversion, fragment tags, CommonUtils, JsonUtils, DeviceUtils, ViewUtil. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /** Text of the latest toast, whether it is the SDK's custom-view toast or a plain one. */
    static String toastText() {
        // The SDK's toast uses a custom view with its TextView as first child. Plain toasts have
        // no ViewGroup view, so ShadowToast's recorded text is used for them.
        Toast toast = ShadowToast.getLatestToast();
        View view = toast == null ? null : toast.getView();
        if (view instanceof ViewGroup) {
            return ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void messagesConversionsAndFragmentTags() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZenroVo.showToast(activity, "已复制");
        assertEquals("已复制", toastText());
        // The weixin scheme gives the WeChat install notice, and the alipays scheme gives the
        // Alipay one even when the third argument is null.
        ZenroVo.showQrCode(activity, "weixin://x", "wx");
        assertEquals("请安装微信后再支付！", ShadowToast.getTextOfLatestToast());
        ZenroVo.showQrCode(activity, "alipays://x", null);
        assertEquals("请安装支付宝后再支付！", ShadowToast.getTextOfLatestToast());

        DisplayMetrics saved = ZenroVo.infoBean.getMetrics();
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.density = 2.75f;
            metrics.scaledDensity = 3.3f;
            ZenroVo.infoBean.setMetrics(metrics);
            // With density 2.75, 10 dp is 27.5 px and comes out as 28; 14 dp is 38.5 px and comes
            // out as 39, so halves round up. sp uses scaledDensity: 10 × 3.3 = 33.
            assertEquals(28, ZenroVo.dip2px(10));
            assertEquals(39, CommonUtils.dip2px(14));
            assertEquals(33, ZenroVo.sp2px(10));
            assertEquals(33, CommonUtils.sp2px(10));
            ZenroVo.infoBean.setMetrics(null);
            // With no metrics, all four methods return 320 whatever the input, even 0.
            assertEquals(320, ZenroVo.dip2px(0));
            assertEquals(320, CommonUtils.dip2px(1));
            assertEquals(320, ZenroVo.sp2px(1));
            assertEquals(320, CommonUtils.sp2px(1));
        } finally {
            ZenroVo.infoBean.setMetrics(saved);
        }

        // With no fragment manager every tag counts as free. Once a fragment is committed under a
        // tag, only that tag is taken.
        ZenroVo.fragmentManager = null;
        assertTrue(ZenroVo.isFragmentTagAvailable("zenrovo_popup_fragment"));
        ZenroVo.fragmentManager = activity.getFragmentManager();
        activity.getFragmentManager().beginTransaction().add(new DialogFragment(), "zenrovo_popup_fragment").commitNow();
        assertFalse(ZenroVo.isFragmentTagAvailable("zenrovo_popup_fragment"));
        assertTrue(ZenroVo.isFragmentTagAvailable("zenrovo_webview_fragment"));

        // fragmentManager is static and would keep this activity alive into later tests, so it is
        // cleared.
        ZenroVo.fragmentManager = null;
    }

    @Test
    public void utilityRules() throws Exception {
        // From lastClickTime 0, the first click is not fast and starts the window; an immediate
        // second click is fast.
        CommonUtils.lastClickTime = 0;
        assertFalse(CommonUtils.isFastClick());
        assertTrue(CommonUtils.isFastClick());
        long now = System.currentTimeMillis();
        // A click 300 ms after the last one is fast and leaves lastClickTime unchanged. One 1500
        // ms after is not fast and moves lastClickTime to now.
        CommonUtils.lastClickTime = now - 300;
        assertTrue(CommonUtils.isFastClick());
        assertEquals(now - 300, CommonUtils.lastClickTime);
        CommonUtils.lastClickTime = now - 1500;
        assertFalse(CommonUtils.isFastClick());
        assertTrue(CommonUtils.lastClickTime >= now);

        // "abc" gives the standard MD5 test value in lowercase hex; empty and null input both give
        // "".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtils.md5("abc"));
        assertEquals("", CommonUtils.md5(""));
        assertEquals("", CommonUtils.md5(null));

        // "channel" is stored as the int 18, a non-numeric "_version" becomes 0, a JSON value
        // becomes an object, and a value is cut only at its first '='. A bare key gets "", while
        // an empty key and null are dropped, which leaves 6 entries.
        JSONObject params = JsonUtils.getJSONParams("id=1", "channel=18", "_version=x", "user={\"name\":\"zs\"}",
                "sign=a=b", "=skip", "flag", null);
        assertEquals("1", params.get("id"));
        assertEquals(18, params.get("channel"));
        assertEquals(0, params.get("_version"));
        assertEquals("zs", params.getJSONObject("user").getString("name"));
        assertEquals("a=b", params.get("sign"));
        assertEquals("", params.get("flag"));
        assertEquals(6, params.length());
        // A numeric string value is read as an int; text that is not JSON gives the default, -1.
        assertEquals(5, JsonUtils.getJSONIntValueByKey("{\"code\":\"5\"}", "code", -1));
        assertEquals(-1, JsonUtils.getJSONIntValueByKey("not json", "code", -1));
        // A value that is not an object gives an empty JSONObject; a missing key gives the default
        // string.
        assertEquals(0, JsonUtils.getJSONObjectByKey("{\"data\":1}", "data").length());
        assertEquals("d", JsonUtils.getJSONStrValueByKey("{}", "k", "d"));

        // Null, empty, " null " with spaces, all zeros, and this fixed id all count as blank.
        // "0010" has a nonzero digit, so it does not.
        for (String blank : new String[] {null, "", " null ", "0000", "9774d56d682e549c"}) {
            assertTrue(blank, DeviceUtils.isBlankOrZero(blank));
        }
        assertFalse(DeviceUtils.isBlankOrZero("a1b2c3"));
        assertFalse(DeviceUtils.isBlankOrZero("0010"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The close view uses a non-default typeface to draw the glyph and is clickable on its
        // own.
        TextView close = ViewUtil.buildCloseView(activity);
        assertNotSame(Typeface.DEFAULT, close.getTypeface());
        assertEquals("\ue69a", close.getText().toString());
        assertTrue(close.isClickable());
    }
}
