package com.talsaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talsaren.sdk.fragment.WebViewDailogFragment;
import com.talsaren.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import pelletix.pelletix.pelletix.SdkHelper;
import zenrovo.core.internal.web.ZgWebView;

/** WebViewDailogFragment with ZgWebView/ZgWebChromeClient: Referer, close modes, timer, url interception, JS prompts. */
@RunWith(RobolectricTestRunner.class)
public class WebDialogTest {

    /**
     * The host activity is created on the first open() and reused, so every dialog in a test
     * shares one fragment manager and started-activity queue.
     */
    private Activity host;

    private WebViewDailogFragment open(String url, int closeShow, int timer, String safeUrl) {
        if (host == null) {
            host = Robolectric.buildActivity(Activity.class).setup().get();
            // initScreenInfo fills the metrics that the dialog's size depends on.
            SdkHelper.getInstance().initScreenInfo(host);
        }
        Bundle args = new Bundle();
        args.putString("webUrl", url);
        args.putInt("close_show", closeShow);
        args.putInt("isTimer", timer);
        args.putString("safeUrl", safeUrl);
        WebViewDailogFragment dialog = new WebViewDailogFragment();
        dialog.setArguments(args);
        // The dialog is shown under "zenrovo_webview_fragment"; idling the looper then runs the
        // commit and onCreateView.
        dialog.show(host.getFragmentManager(), "zenrovo_webview_fragment");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static boolean closed(WebViewDailogFragment dialog) {
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissal is posted, so the looper is idled before isAdded is checked.
        return !dialog.isAdded();
    }

    private static String prompt(ZgWebView web, String message, String value) {
        String[] answer = new String[1];
        // The callback reads the confirmed string when the prompt is answered; if it is never
        // confirmed, answer[0] stays null.
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        // The client must report the prompt as handled (true) for every command it knows.
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), message, value, result));
        // Commands that go to the server answer later, on the main looper, so the test waits for
        // the answer.
        TestEnv.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void dialogLoadsWithRefererAnswersPromptsAndPaysThroughStartapp() throws Exception {
        StandInServer server = TestEnv.server();
        String page = server.baseUrl() + "pay/page";
        WebViewDailogFragment dialog = open(page, 0, 0, null);
        ZgWebView web = dialog.webView;
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // With no safeUrl the Referer is the origin of the page url, ending in a slash.
        assertEquals(server.baseUrl(), shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));

        ZenroVo.infoBean.setImeiId("did-7");
        assertEquals("did-7", prompt(web, "getDid", ""));
        JsPromptResult refused = new JsPromptResult(r -> { });
        // The same command from a page on another origin is still marked handled, but never
        // confirmed.
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, "https://other.example/x", "getDid", "", refused));
        assertNull(refused.getStringResult());
        // showLoading and hideLoading toggle the web view's progress dialog and answer "ok".
        assertEquals("ok", prompt(web, "hideLoading", ""));
        assertFalse(web.progressDialog.isShowing());
        assertEquals("ok", prompt(web, "showLoading", ""));
        assertTrue(web.progressDialog.isShowing());

        // "@@@" separates the path from the form body: "a=1" is posted to "/path", and the answer
        // is the reply.
        assertEquals("{\"code\":0,\"path\":\"path\"}", prompt(web, "httpPost", "path@@@a=1"));
        assertEquals("1", StandInServer.form(server.received("/path").get(0)).get("a"));

        // pay posts its form to "/pay" and then loads a startapp url with pay_type alipay and the
        // returned billno.
        assertEquals("ok", prompt(web, "pay", "&money=6"));
        assertEquals("6", StandInServer.form(server.received("/pay").get(0)).get("money"));
        String startapp = shadowOf(web).getLastLoadedUrl();
        assertTrue(startapp, startapp.startsWith(server.baseUrl() + "startapp?pay_type=alipay&billno="));
        // When the startapp url is intercepted it is handled, shows the success toast and closes
        // the dialog.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, startapp));
        assertEquals("充值成功", UtilitiesTest.toastText());
        assertTrue(closed(dialog));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void closeModesTimerAndUrlInterception() {
        TestEnv.server();
        // isTimer 2 closes the dialog on its own, and safeUrl replaces the page origin in the
        // Referer.
        WebViewDailogFragment dialog = open("https://web.example/a", 0, 2, "pay.example");
        // No webWidth/webHeight: the window fills the screen and the box loses a sixth of its height.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getDialog().getWindow().getAttributes().height);
        int height = ZenroVo.infoBean.getMetrics().heightPixels;
        // For example, a screen 1200 px high gives a box of 1200 − 200 = 1000 px.
        assertEquals(height - height / 6, dialog.boxLayout.getLayoutParams().height);
        assertEquals("https://pay.example", shadowOf(dialog.webView).getLastAdditionalHttpHeaders().get("Referer"));
        // The close view is the box's last child, and close_show 0 hides it.
        assertEquals(View.GONE, dialog.boxLayout.getChildAt(dialog.boxLayout.getChildCount() - 1).getVisibility());
        // The dialog is still open 1500 ms after it was shown and closed by 2500 ms, which fits a
        // 2-second timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(closed(dialog));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(closed(dialog));
        // An empty url shows a toast and closes the dialog without loading anything.
        dialog = open("", 0, 0, null);
        assertEquals("WebView加载地址为空！", UtilitiesTest.toastText());
        assertTrue(closed(dialog));

        for (int mode = 1; mode <= 2; mode++) {
            dialog = open("https://web.example/a", mode, 0, null);
            TextView close = (TextView) dialog.boxLayout.getChildAt(dialog.boxLayout.getChildCount() - 1);
            assertEquals(View.VISIBLE, close.getVisibility());
            // Mode 1 shows the close glyph and mode 2 shows an empty view that still closes the
            // dialog when clicked.
            assertEquals(mode == 1 ? "\ue69a" : "", close.getText().toString());
            close.performClick();
            assertTrue(closed(dialog));
        }

        dialog = open("https://web.example/a", 1, 0, null);
        ZgWebView web = dialog.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "gotourl://https://out.example/x"));
        Intent out = shadowOf(host).getNextStartedActivity();
        assertEquals("https://out.example/x", out.getDataString());
        assertTrue(out.hasCategory(Intent.CATEGORY_BROWSABLE));
        // An ordinary https url is loaded in the same web view.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://web.example/next"));
        assertEquals("https://web.example/next", shadowOf(web).getLastLoadedUrl());
        // tel: is marked handled but nothing happens: no load, no started activity, and the dialog
        // stays open.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals("https://web.example/next", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(host).getNextStartedActivity());
        assertFalse(closed(dialog));
        // A payment scheme starts an external activity for that url and closes the dialog.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?x=1"));
        assertEquals("weixin://wap/pay?x=1", shadowOf(host).getNextStartedActivity().getDataString());
        assertTrue(closed(dialog));

        // No app for the payment scheme: WeChat asks to install it, Alipay falls back to the QR code notice.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dialog = open("https://web.example/a", 1, 0, null);
        shadowOf(dialog.webView).getWebViewClient().shouldOverrideUrlLoading(dialog.webView, "weixin://wap/pay");
        assertEquals("请安装微信后再支付！", UtilitiesTest.toastText());
        assertTrue(closed(dialog));
        dialog = open("https://web.example/a", 1, 0, null);
        // The Alipay notice is a plain toast, so its text comes from ShadowToast directly.
        shadowOf(dialog.webView).getWebViewClient().shouldOverrideUrlLoading(dialog.webView, "alipays://platformapi/x");
        assertEquals("请安装支付宝后再支付！", ShadowToast.getTextOfLatestToast());
        assertTrue(closed(dialog));
    }
}
