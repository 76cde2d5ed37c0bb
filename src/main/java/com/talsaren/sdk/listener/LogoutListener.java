package com.talsaren.sdk.listener;

/**
 * 登出监听
 */
public interface LogoutListener {

    /**
     * 已登出
     */
    void callback();
}
