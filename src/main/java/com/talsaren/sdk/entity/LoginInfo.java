/*
 * Carries a login result: an int status that starts at -1, an optional JSONObject payload, and an
 * extended string that starts as "" and has no setter.
 */
package com.talsaren.sdk.entity;

import org.json.JSONObject;

public final class LoginInfo {

    public int status;
    public JSONObject data;
    public String extended;

    public LoginInfo() {
        status = -1;
        extended = "";
    }

    public String getData() {
        // Returns "" when no payload is set, otherwise the JSONObject's own toString; toString
        // reuses this.
        return data != null ? data.toString() : "";
    }

    public String getExtended() {
        return extended;
    }

    public int getStatus() {
        return status;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "LoginInfo{" +
                "status=" + status +
                ", data=" + getData() +
                ", extended='" + extended + '\'' +
                '}';
    }
}
