/*
 * Opens WebViewActivity with Robolectric and checks what the page gets: the orientation set by the
 * isPortrait query parameter, the load with a Referer header, and the answers from the
 * ZgNativeJsBridge methods. Each bridge method answers by evaluating
 * window.ZgJsBridge.nativeCallBackToJs with the caller's callback id and a JSON string, which
 * answer reads back after running the main looper. Photo saving is checked for bad image data and
 * for the Android 10 and later path without a permission. The older path is checked too, where a
 * refused storage permission is reported and not asked for again.
 */
package com.talsaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JsPromptResult;

import com.talsaren.sdk.activity.WebViewActivity;
import com.talsaren.sdk.entity.UserInfo;
import com.talsaren.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The H5 activity page (WebViewActivity): orientation, JS bridge, photo saving, closePage prompt. */
@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {

    private static WebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        // Without a URL the extra is left out, and the second test expects the activity to finish
        // at once.
        if (url != null) {
            intent.putExtra("webUrl", url);
        }
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** Calls a bridge method and returns the JS the page is answered with. */
    private static String answer(WebViewActivity activity, Runnable call) {
        call.run();
        // Runs queued main-looper work so that an answer queued there has been evaluated before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    private static String reply(String callbackId, String json) {
        // The JSON goes between single quotes unescaped, so expected strings built here must
        // contain no single quote.
        return "window.ZgJsBridge.nativeCallBackToJs('" + callbackId + "', '" + json + "')";
    }

    @Test
    public void pageLoadsWithRefererAndTheBridgeAnswersThePage() {
        // isPortrait=0 asks for landscape; with no parameter, or with 1, the page is portrait.
        String url = "https://h5.example/act?a=1&isPortrait=0";
        WebViewActivity activity = open(url);
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals(url, web.getLastLoadedUrl());
        assertEquals("https://web.example", web.getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Both file-URL access settings must be off.
        assertFalse(activity.webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(activity.webView.getSettings().getAllowUniversalAccessFromFileURLs());

        WebViewActivity.ZgNativeJsBridge bridge =
                (WebViewActivity.ZgNativeJsBridge) web.getJavascriptInterface("ZgNativeJsBridge");
        UserInfo user = new UserInfo();
        user.setToken("tk42");
        ZenroVo.userInfo = user;
        assertEquals(reply("c1", "{\"ticket_token\":\"tk42\"}"), answer(activity, () -> bridge.getTicketToken("c1", "{}")));
        activity.webView.loadUrl("https://other.example/page");
        // Once the web view is on another host, the token comes back as an empty string instead of
        // the user's token.
        assertEquals(reply("c0", "{\"ticket_token\":\"\"}"), answer(activity, () -> bridge.getTicketToken("c0", "{}")));

        // Image data that does not decode as Base64 fails with 1008524.
        assertEquals(reply("c2", "{\"code\":1008524,\"msg\":\"转换成图片格式失败\"}"),
                answer(activity, () -> bridge.savedPhotosAlbum("c2", "{\"image\":\"data:image/png;base64,@@not-base64@@\"}")));

        // NO_WRAP keeps the Base64 text on one line, so it fits inside the JSON string without
        // line breaks.
        String png = "data:image/png;base64," + Base64.encodeToString(StandInServer.png(4, 4, 0x123456), Base64.NO_WRAP);
        String params = "{\"image\":\"" + png + "\"}";
        // Android 10 and later save through MediaStore without the storage permission.
        assertEquals(reply("c3", "{\"code\":0,\"msg\":\"活动页图片保存到相册成功\"}"), answer(activity, () -> bridge.savedPhotosAlbum("c3", params)));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // closePage answers the page and then finishes the activity.
        assertEquals(reply("c4", "{\"code\":0,\"msg\":\"关闭成功\"}"), answer(activity, () -> bridge.closePage("c4", "{}")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void orientationDefaultClosePagePromptAndPermissionRefusal() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, open("https://h5.example/act").getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, open("https://h5.example/act?isPortrait=1").getRequestedOrientation());
        assertTrue(open(null).isFinishing());

        WebViewActivity activity = open("https://h5.example/act");
        String[] confirmed = new String[1];
        // The receiver gets the confirmed result, so the test can read the string the prompt
        // handler confirmed with.
        JsPromptResult result = new JsPromptResult(r -> confirmed[0] = ((JsPromptResult) r).getStringResult());
        assertFalse(activity.isFinishing());
        // A prompt whose message is "closePage" is handled, so onJsPrompt returns true; it is
        // confirmed with "ok" and finishes the activity.
        assertTrue(shadowOf(activity.webView).getWebChromeClient()
                .onJsPrompt(activity.webView, "https://h5.example/act", "closePage", "", result));
        assertEquals("ok", confirmed[0]);
        assertTrue(activity.isFinishing());

        // Storage permission refused (Android 9 and earlier): the page hears 1008525, and within
        // requestPermissionIntervalHour the next save does not ask again.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            activity = open("https://h5.example/act");
            // Sets the interval in this package's manifest metadata to 24 hours.
            shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                    .applicationInfo.metaData.putInt("requestPermissionIntervalHour", 24);
            // This image has no data: prefix, and the expected permission request shows that the
            // bare Base64 form is accepted too.
            String params = "{\"image\":\"" + Base64.encodeToString(StandInServer.png(4, 4, 0x123456), Base64.NO_WRAP) + "\"}";
            WebViewActivity.ZgNativeJsBridge bridge = (WebViewActivity.ZgNativeJsBridge) shadowOf(activity.webView)
                    .getJavascriptInterface("ZgNativeJsBridge");
            bridge.savedPhotosAlbum("c5", params);
            // On this path the save first asks for the storage permission, with request code 2025.
            assertEquals(2025, shadowOf(activity).getLastRequestedPermission().requestCode);
            // activity was reassigned above, so the lambda needs this final copy.
            WebViewActivity denied = activity;
            // Only the start of the answer is matched: callback c5 with code 1008525.
            assertTrue(answer(activity, () -> denied.onRequestPermissionsResult(2025,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED}))
                    .contains("('c5', '{\"code\":1008525,"));
            // A new activity instance, so the remembered refusal outlives the activity that asked
            // for the permission.
            WebViewActivity again = open("https://h5.example/act");
            ((WebViewActivity.ZgNativeJsBridge) shadowOf(again.webView).getJavascriptInterface("ZgNativeJsBridge"))
                    .savedPhotosAlbum("c6", params);
            assertNull(shadowOf(again).getLastRequestedPermission());
        } finally {
            // SDK_INT is static and read by other tests, so it is restored even when an assertion
            // fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
