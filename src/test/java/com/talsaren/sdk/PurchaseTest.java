/*
 * Checks that ZenroVo.gamePurchase turns a PurchaseInfo into the order Game8USDK receives, and
 * that onPurchase closes the web view fragment. It reuses P8uChannelTest's initHost and login with
 * a RecordingAdapter, whose calls list records what reached the adapter. Game8USDK's static paid
 * and lastOrder fields are reset before paying. The After method clears
 * ChannelAdapters.channelAdapter so this adapter does not carry over into other tests.
 */
package com.talsaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;

import com.dralevex.sdk.Game8USDK;
import com.dralevex.sdk.beans.OrderInfo;
import com.talsaren.sdk.entity.PurchaseInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelletix.pelletix.pelletix.ChannelAdapters;

/** ZenroVo.gamePurchase builds the 8U order; onPurchase closes the pay view. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @After
    public void forgetAdapter() {
        ChannelAdapters.channelAdapter = null;
    }

    @Test
    public void purchaseBuildsThe8uOrderAndOnPurchaseClosesThePayView() {
        TestEnv.server();
        ChannelBridgeTest.RecordingAdapter adapter = new ChannelBridgeTest.RecordingAdapter();
        Activity activity = P8uChannelTest.initHost(adapter);
        P8uChannelTest.login(activity, "buyer");
        // With paid false the order ends in failure, as the log line checked below shows;
        // lastOrder null lets the test see whether an order was built.
        Game8USDK.paid = false;
        Game8USDK.lastOrder = null;

        PurchaseInfo info = new PurchaseInfo();
        info.setOrderId("cp-1");
        ZenroVo.gamePurchase(activity, info); // amount 0 is refused before an order is built
        assertNull(Game8USDK.lastOrder);

        info.setAmount(600);
        info.setGoodsId("gem60");
        info.setGoodsName("60 gems");
        info.setCallback("cb-data");
        // Seconds since the epoch, the unit of the order's time field, which must lie within 2 s
        // of this.
        long now = System.currentTimeMillis() / 1000;
        ZenroVo.gamePurchase(activity, info);
        OrderInfo order = Game8USDK.lastOrder;
        assertEquals("buyer", order.getUid());
        assertEquals("8u-demo-app", order.getAppId());
        assertEquals("cp-1", order.getCpOrderId());
        // The amount of 600 passes through unchanged as the string "600".
        assertEquals("600", order.getMoney());
        assertEquals("gem60", order.getProductId());
        assertEquals("cb-data", order.getExtString());
        assertTrue(Math.abs(Long.parseLong(order.getTime()) - now) <= 2);
        assertTrue(P8uChannelTest.logs("zenrovo").contains("【8USDK】Sdk8U: pay failed, cpOrderId:cp-1, errMsg:order not paid"));

        // Adds a plain fragment under the web view tag so the test can see onPurchase remove it.
        ZenroVo.fragmentManager.beginTransaction().add(new DialogFragment(), "zenrovo_webview_fragment").commitNow();
        ZenroVo.onPurchase(activity, 600);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ZenroVo.fragmentManager.findFragmentByTag("zenrovo_webview_fragment"));
        // The adapter's last recorded call shows onPurchase was forwarded with the same amount.
        assertEquals("onPurchase 600", adapter.calls.get(adapter.calls.size() - 1));
    }
}
