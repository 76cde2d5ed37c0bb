package com.talsaren.sdk.listener;

/**
 * 带数据的结果监听
 */
public interface Listener<T> {

    /**
     * 成功
     *
     * @param data 数据
     */
    void onSuccess(T data);

    /**
     * 失败
     *
     * @param code 错误码
     * @param msg  错误信息
     * @param data 数据
     */
    void onFailed(int code, String msg, T data);
}
