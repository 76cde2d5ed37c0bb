// Stand-in for the channel ad network adapter (outside SDK, not served by any registry).
package com.talsaren.sdk.ad;

import android.app.Activity;
import android.util.Log;

import com.talsaren.sdk.ChannelAdAdapter;
import com.talsaren.sdk.ZenroVo;
import com.talsaren.sdk.ZgRewardVideoOrder;
import com.talsaren.sdk.entity.RewardVideoOrder;
import com.talsaren.sdk.listener.Listener;
import com.talsaren.sdk.listener.RewardVideoListener;

/**
 * Reward video without a real ad: the ad counts as watched to the end once the order is created
 * and checked.
 */
public class AdAdapter extends ChannelAdAdapter {

    private static final String TAG = "AdAdapter";

    @Override
    public void activityCreate(Activity activity) {
        Log.i(TAG, "activityCreate: " + activity);
    }

    @Override
    public void showRewardVideo(Activity activity, final RewardVideoOrder order,
                                final RewardVideoListener listener) {
        if (listener == null) {
            Log.e(TAG, "showRewardVideo: listener is null");
            return;
        }
        listener.onAdPresent(order);
        ZenroVo.createRewardVideoOrder(order, new Listener<ZgRewardVideoOrder.OrderContext>() {
            @Override
            public void onSuccess(ZgRewardVideoOrder.OrderContext data) {
                RewardVideoOrder created = data != null && data.order != null ? data.order : order;
                ZenroVo.checkRewardVideoOrder(created);
                listener.onVideoComplete(created);
                listener.onAdReward(created);
                listener.onAdDismissed(created);
            }

            @Override
            public void onFailed(int code, String msg, ZgRewardVideoOrder.OrderContext data) {
                RewardVideoOrder failed = data != null && data.order != null ? data.order : order;
                Log.e(TAG, "showRewardVideo: order failed, code=" + code + ", msg=" + msg);
                listener.onAdFailed(code, msg, failed);
            }
        });
    }
}
