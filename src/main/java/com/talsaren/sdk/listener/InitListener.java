package com.talsaren.sdk.listener;

/**
 * SDK 初始化监听
 */
public interface InitListener {

    /**
     * 初始化成功
     *
     * @param description 描述
     */
    void success(String description);

    /**
     * 初始化失败
     *
     * @param code        错误码
     * @param description 描述
     */
    void failed(int code, String description);
}
