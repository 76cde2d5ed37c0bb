package com.talsaren.sdk.listener;

import com.talsaren.sdk.entity.LoginInfo;

/**
 * 渠道登录监听
 */
public interface LoginListener {

    /**
     * 渠道登录结果
     *
     * @param loginInfo 渠道登录信息
     */
    void callback(LoginInfo loginInfo);
}
