/*
 * Checks the privacy dialog that the activity package's SplashActivity shows after its 2 s delay.
 * ZenroVo.showPrivacyList and thirdSdkList are set first. The test collects every TextView in the
 * dialog and finds the list items and the text whose spans are PrivacyClickableSpan links. It
 * clicks each link and reads the url given to the web dialog. Finally it presses the disagree
 * button and confirms the alert, which must finish the splash.
 */
package com.talsaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsaren.game.Launcher;
import com.talsaren.sdk.activity.SplashActivity;
import com.talsaren.sdk.fragment.WebViewDailogFragment;
import com.talsaren.sdk.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import zenrovo.core.internal.dialog.PrivacyDialogFragment;
import zenrovo.core.internal.web.PrivacyClickableSpan;

/** The privacy dialog lists showList items, opens its links in the web dialog, and disagree offers exit. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogTest {

    /**
     * A depth-first walk that collects TextViews in layout order, so list items land in the list
     * in the order they are displayed; buttons are TextViews too and get collected.
     */
    private static void texts(View view, List<TextView> out) {
        if (view instanceof TextView) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Clicks the link span with the given text and returns the url the web dialog was given. */
    private static String openLink(SplashActivity splash, TextView view, String linkText) {
        // Calls onClick on every span whose linkText matches, taking the spans from the view's
        // Spanned text.
        for (PrivacyClickableSpan span : ((Spanned) view.getText()).getSpans(0, view.length(), PrivacyClickableSpan.class)) {
            if (span.linkText.equals(linkText)) {
                span.onClick(view);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        WebViewDailogFragment web = (WebViewDailogFragment) splash.getFragmentManager().findFragmentByTag("zenrovo_webview_fragment");
        // dip2px converts with the emulated screen density, so the expected width uses the same
        // conversion as the SDK.
        assertEquals(CommonUtils.dip2px(320), web.getArguments().getInt("webWidth")); // portrait: the narrow size
        // Dismissed so the next openLink finds the new fragment under the same tag.
        web.dismissAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        return web.getArguments().getString("webUrl");
    }

    @Test
    public void listLinksAndDisagree() {
        // Items are separated by @@@@; the blank middle item gets no text view, since "item two"
        // directly follows "item one" below.
        ZenroVo.showPrivacyList = "item one@@@@ @@@@item two";
        ZenroVo.thirdSdkList = "sdkA";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        DialogFragment privacy = (DialogFragment) splash.getFragmentManager().findFragmentByTag("zenrovo_privacy_fragment");
        assertEquals(CommonUtils.dip2px(320), ((PrivacyDialogFragment) privacy).contentBox.getLayoutParams().width);

        List<TextView> views = new ArrayList<>();
        texts(privacy.getView(), views);
        List<String> shown = new ArrayList<>();
        TextView links = null;
        for (TextView view : views) {
            shown.add(view.getText().toString());
            if (view.getText() instanceof Spanned && view.getText().toString().endsWith("《用户协议》和《隐私政策》")) {
                links = view;
            }
        }
        int first = shown.indexOf("item one");
        // first > 0: other text comes before the list in the dialog.
        assertTrue(first > 0);
        assertEquals("item two", shown.get(first + 1));

        // The agreement url gets ?time= plus digits appended; \Q and \E quote the configured url
        // so its dots and other characters match literally.
        assertTrue(openLink(splash, links, "《用户协议》").matches("\\Q" + ZenroVo.privacyUseragreement + "\\E\\?time=\\d+"));
        // The policy url also carries &i= with the value of thirdSdkList.
        assertTrue(openLink(splash, links, "《隐私政策》").matches("\\Q" + ZenroVo.privacyPrivacypolicy + "\\E\\?time=\\d+&i=sdkA"));

        Launcher.findButton(privacy.getView(), "不同意").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog refuse = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("温馨提示", shadowOf(refuse).getTitle().toString());
        refuse.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the alert's positive button finishes the splash.
        assertTrue(splash.isFinishing());
    }
}
