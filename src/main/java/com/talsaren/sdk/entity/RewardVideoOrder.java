/*
 * Holds the identifiers of one reward video order: role id, CP order number, billno, notify
 * callback address, server id, uid, tgid and scene. They are public fields with plain accessors.
 * No constructor assigns them, so every String starts as null and scene as 0, and each setter
 * stores whatever it receives.
 */
package com.talsaren.sdk.entity;

public class RewardVideoOrder {
    //角色ID
    public String playerId;
    //CP传入的订单号
    public String cpOrderId;
    public String billno;
    //通知回调地址
    public String notifyUrl;
    //区服ID
    public String serverId;
    public String uid;
    //渠道号
    public String tgid;
    /**
     * An int that stays 0 until setScene is called; no range is enforced.
     */
    public int scene;
    public String getBillno() {
        return billno;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getPlayerId() {
        return playerId;
    }

    public int getScene() {
        return scene;
    }

    public String getServerId() {
        return serverId;
    }

    public String getTgid() {
        return tgid;
    }

    public String getUid() {
        return uid;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setTgid(String tgid) {
        this.tgid = tgid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Quotes every String field and prints scene bare. An unset field therefore shows as, for
        // example, uid='null', and scene 3 shows as scene=3.
        return "RewardVideoOrder{" +
                "playerId='" + playerId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", billno='" + billno + '\'' +
                ", notifyUrl='" + notifyUrl + '\'' +
                ", serverId='" + serverId + '\'' +
                ", uid='" + uid + '\'' +
                ", tgid='" + tgid + '\'' +
                ", scene=" + scene +
                '}';
    }
}
