// Stand-in for the 8U channel SDK's logged-in user bean (outside SDK, not served by any registry).
package com.dralevex.sdk.beans;

/**
 * Account returned by a channel login or account switch.
 */
public class UserInfo {

    private final String uid;
    private final String token;

    public UserInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        // The token is left out of the string.
        return "UserInfo{uid='" + uid + "'}";
    }
}
