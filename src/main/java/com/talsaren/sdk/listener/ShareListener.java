package com.talsaren.sdk.listener;

/**
 * Every callback defaults to a no-op, so implementers override only what they need.
 */
public interface ShareListener {

    /**
     * 分享成功
     */
    default void onShareSuccess() {
    }

    /**
     * 分享失败
     *
     * @param code        错误码
     * @param description 描述
     */
    default void onShareFailed(int code, String description) {
    }

    /**
     * 分享取消
     */
    default void onShareCancel() {
    }

}
