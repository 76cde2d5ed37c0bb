/*
 * Holds state for the 8U channel: the app ID read from manifest meta-data when constructed, plus
 * the logged-in user and the pending login listener set later. The ID may be stored in the
 * manifest as a number or as text, so both forms are accepted, and an empty result is logged as an
 * error rather than thrown.
 */
package com.talsaren.sdk.p8u;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralevex.sdk.beans.UserInfo;
import com.talsaren.sdk.ZenroVo;
import com.talsaren.sdk.listener.LoginListener;
import com.talsaren.sdk.utils.LogUtil;

public class P8uParams {

    private static final String TAG = "【P8USDK】P8uParams";
    /**
     * 8U SDK manifest meta-data 参数
     */
    private String game8UAppId;
    /**
     * 登录后接受的参数
     */
    private UserInfo userInfo;
    /**
     * 当前请求的登录回调接口
     */
    private LoginListener currentLoginListener;

    /**
     * Protected, so only this package or subclasses create instances.
     */
    protected P8uParams(Context context) {
        // 根据 manifest 中的参数装配具体值
        Bundle metaData = ZenroVo.getApplicationMataData(context);
        // Without meta-data the ID stays null and the error below is logged.
        if (null != metaData) {
            Object value = metaData.get("P8U_APP_ID");
            // Numeric manifest values arrive as Integer, so 12345 becomes "12345".
            if (value instanceof Integer) {
                game8UAppId = String.valueOf(value);
            } else if (value instanceof String) {
                game8UAppId = (String) value;
            } else {
                // For any other type getString yields null, leaving the ID empty.
                game8UAppId = metaData.getString("P8U_APP_ID");
            }
        }
        if (TextUtils.isEmpty(game8UAppId)) {
            LogUtil.e(TAG + ": P8U_APP_ID is null or empty, check AndroidManifest.xml");
        }
    }


    public String getGame8UAppId() {
        return game8UAppId;
    }

    public void setGame8UAppId(String game8UAppId) {
        this.game8UAppId = game8UAppId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * 登录之后接收的用户信息
     *
     * @param userInfo 用户信息
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public LoginListener getCurrentLoginListener() {
        return currentLoginListener;
    }

    /**
     * Replaced on each login request; the stored listener is the one for the latest call.
     */
    public void setCurrentLoginListener(LoginListener currentLoginListener) {
        this.currentLoginListener = currentLoginListener;
    }

    @Override
    public String toString() {
        // The login listener is left out of this text.
        return "P8uParams{" +
                "game8UAppId='" + game8UAppId + '\'' +
                ", userInfo='" + userInfo + '\'' +
                '}';
    }
}
