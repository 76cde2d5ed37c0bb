package com.talsaren.sdk.listener;

import com.talsaren.sdk.entity.RespInfo;

/**
 * 网络请求结果监听
 */
public interface HttpRespListener {

    /**
     * 请求结果
     *
     * @param respInfo 响应信息
     */
    void callback(RespInfo respInfo);
}
