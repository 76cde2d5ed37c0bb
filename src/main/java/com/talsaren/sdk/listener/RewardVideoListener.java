package com.talsaren.sdk.listener;

import com.talsaren.sdk.entity.RewardVideoOrder;

/**
 * 激励视频广告回调
 */

public interface RewardVideoListener {

    /**
     * 广告展示
     */
    default void onAdPresent(RewardVideoOrder rewardVideo) {
    }

    /**
     * 奖励条件达到
     */
    default void onAdReward(RewardVideoOrder rewardVideo) {
    }

    /**
     * 视频播放完成
     */
    default void onVideoComplete(RewardVideoOrder rewardVideo) {
    }

    /**
     * 广告被关闭
     */
    default void onAdDismissed(RewardVideoOrder rewardVideo) {
    }

    /**
     * 广告展示失败
     */
    default void onAdFailed(int code, String message, RewardVideoOrder rewardVideo) {
    }

}
