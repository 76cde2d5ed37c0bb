/*
 * Base class for channel ad integrations. Subclasses must handle activity creation and
 * reward-video display, and may override onDestroy, which does nothing by default.
 */
package com.talsaren.sdk;

import android.app.Activity;

import com.talsaren.sdk.entity.RewardVideoOrder;
import com.talsaren.sdk.listener.RewardVideoListener;

public abstract class ChannelAdAdapter {
    public ChannelAdAdapter() {
    }

    public abstract void activityCreate(Activity activity);

    public abstract void showRewardVideo(Activity activity, RewardVideoOrder order, RewardVideoListener listener);

    public void onDestroy(Activity activity) {
    }
}
