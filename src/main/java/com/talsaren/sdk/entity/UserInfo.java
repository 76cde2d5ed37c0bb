/*
 * Holds a user's account result: status, uid, uname, token, several int counters and times, and an
 * optional raw JSONObject, each with a plain getter and setter. The constructor sets status to -1
 * and uname and token to "". The remaining ints start at 0 and jsonObject at null. toString
 * renders everything as a JSON-shaped string.
 */
package com.talsaren.sdk.entity;

import org.json.JSONObject;

public final class UserInfo {

    public int status;
    public int uid;
    public String uname;
    public String token;
    public int failTime;
    public int fcm;
    public int gid;
    public int time;
    public int regTime;
    /**
     * Stays null until setJsonObject. The getter and setter pass the same reference through, so
     * later changes made through that object are visible here.
     */
    public JSONObject jsonObject;
    /**
     * Leaves failTime, fcm, gid, time, regTime and uid at 0, so a fresh instance reads as status
     * -1 with uid 0.
     */
    public UserInfo() {
        this.status = -1;
        this.uname = "";
        this.token = "";
    }

    public int getFailTime() {
        return failTime;
    }

    public int getFcm() {
        return fcm;
    }

    public int getGid() {
        return gid;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public int getRegTime() {
        return regTime;
    }

    public int getStatus() {
        return status;
    }

    public int getTime() {
        return time;
    }

    public String getToken() {
        return token;
    }

    public int getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public void setFailTime(int failTime) {
        this.failTime = failTime;
    }

    public void setFcm(int fcm) {
        this.fcm = fcm;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setRegTime(int regTime) {
        this.regTime = regTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    @Override
    public String toString() {
        // Numbers are inserted bare, while uname and token are placed inside quotes as given.
        // jsonObject appears through its own toString, or as the literal null when unset. A fresh
        // instance therefore begins {"status":-1,"uid":0,"uname":"","token":"" and ends
        // "jsonObject":null}.
        return "{" +
                "\"status\":" + status +
                "," + "\"uid\":" + uid +
                "," + "\"uname\":" + "\"" + uname + "\"" +
                "," + "\"token\":" + "\"" + token + "\"" +
                "," + "\"failTime\":" + failTime +
                "," + "\"fcm\":" + fcm +
                "," + "\"gid\":" + gid +
                "," + "\"time\":" + time +
                "," + "\"regTime\":" + regTime +
                "," + "\"jsonObject\":" + (jsonObject == null ? "null" : jsonObject) +
                "}";
    }
}
