package com.talsaren.sdk.listener;

/**
 * 通用结果回调，子类只需重写关心的方法
 */
public class CallBackListener<T> {

    /**
     * 成功
     *
     * @param result 结果
     */
    public void onSuccess(T result) {
    }

    /**
     * 失败
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    public void onFaild(T code, T msg) {
    }
}
