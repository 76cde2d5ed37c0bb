/*
 * Checks that the two privacy calls on ZenroVo start WebViewActivity from the activity registered
 * through SdkHelper. The webUrl extra is the configured address plus a time parameter, and an i
 * parameter carrying thirdSdkList only while that list is non-empty. openedUrl consumes one
 * recorded start per call, so each show call must be followed by exactly one read.
 */
package com.talsaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talsaren.sdk.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Pattern;

import pelletix.pelletix.pelletix.SdkHelper;

/** The privacy policy and user agreement open WebViewActivity on the url with ?time= (and &i=). */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Fails the test when the next recorded start targets any other component.
     */
    private static String openedUrl(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("webUrl");
    }

    @Test
    public void privacyPagesOpenTheWebActivityWithTimeAndSdkList() {
        // Reset so getInstance cannot hand back a helper that an earlier test set up before it is
        // given this activity.
        SdkHelper.instance = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkHelper.getInstance().initScreenInfo(activity);
        String policy = ZenroVo.privacyPrivacypolicy;
        String agreement = ZenroVo.privacyUseragreement;

        ZenroVo.thirdSdkList = "bugly,msa";
        ZenroVo.showPrivacyPrivacypolicy();
        String url = openedUrl(activity);
        // Pattern.quote keeps the dots in the configured address literal. Thirteen digits is the
        // width of a current millisecond timestamp, and the list goes in exactly as set, commas
        // included.
        assertTrue(url, url.matches(Pattern.quote(policy) + "\\?time=\\d{13}&i=bugly,msa"));

        ZenroVo.thirdSdkList = "";
        ZenroVo.showPrivacyPrivacypolicy();
        url = openedUrl(activity);
        // An empty list drops the whole &i= part, not just its value.
        assertTrue(url, url.matches(Pattern.quote(policy) + "\\?time=\\d{13}"));

        ZenroVo.showPrivacyUseragreement();
        url = openedUrl(activity);
        assertTrue(url, url.matches(Pattern.quote(agreement) + "\\?time=\\d{13}"));

        // Without a live current activity nothing is opened.
        activity.finish();
        ZenroVo.showPrivacyUseragreement();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
