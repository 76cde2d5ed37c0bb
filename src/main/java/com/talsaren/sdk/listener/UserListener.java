package com.talsaren.sdk.listener;

import com.talsaren.sdk.entity.UserInfo;

/**
 * 发行登录监听
 */
public interface UserListener {

    /**
     * 登录结果
     *
     * @param userInfo 用户信息
     */
    void callback(UserInfo userInfo);
}
