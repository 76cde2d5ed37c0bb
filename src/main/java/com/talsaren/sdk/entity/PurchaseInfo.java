/*
 * Holds one purchase request as public fields with plain getters and setters, and toString renders
 * them as an ampersand-prefixed query fragment. The constructor sets every String field to "" and
 * amount to 0. The setters store their arguments unchanged, so a null can still enter through
 * them.
 */
package com.talsaren.sdk.entity;

public final class PurchaseInfo {

    public String goodsName;

    public String goodsId;

    public String level;

    public String vipLevel;

    /**
     * Whole-number amount; setAmount stores any int, including zero or negative, without checks.
     */
    public int amount;

    public String playerId;

    public String playerName;

    public String serverId;

    public String serverName;

    public String orderId;

    public String callback;

    public String ext;

    /**
     * These defaults keep toString from printing "null" for fields the caller never sets.
     */
    public PurchaseInfo() {
        this.goodsName = "";
        this.goodsId = "";
        this.level = "";
        this.vipLevel = "";
        this.amount = 0;
        this.playerId = "";
        this.playerName = "";
        this.serverId = "";
        this.serverName = "";
        this.orderId = "";
        this.callback = "";
        this.ext = "";
    }

    public int getAmount() {
        return amount;
    }

    public String getCallback() {
        return callback;
    }

    public String getExt() {
        return ext;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getLevel() {
        return level;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCallback(String callback) {
        // Stores the argument as given; a null here appears as callback=null in toString.
        this.callback = callback;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    @Override
    public String toString() {
        // Each pair starts with "&", so the result can be appended straight after an existing
        // query string. For example, goodsName "g" and goodsId "1" yield
        // "&goodsName=g&goodsId=1...". Values are concatenated as given. The key order differs
        // from the field order: callback comes before orderId.
        return "&goodsName=" + goodsName +
                "&goodsId=" + goodsId +
                "&level=" + level +
                "&vipLevel=" + vipLevel +
                "&playerId=" + playerId +
                "&playerName=" + playerName +
                "&serverId=" + serverId +
                "&serverName=" + serverName +
                "&callback=" + callback +
                "&orderId=" + orderId +
                "&ext=" + ext;
    }
}
