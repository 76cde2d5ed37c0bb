/*
 * Holds one role-level log record: type, role identity and login time, level and VIP level,
 * server, power, recharge amounts and online time. toString renders it as an ampersand-prefixed
 * query fragment. The constructor sets the role, level and server strings to "" and playerTime and
 * power to zero. type, roleOnlineTime, firstAmount, totalAmount and onlineSecond keep Java's
 * default 0. Every setter stores its value unchecked, so null strings or negative numbers pass
 * through.
 */
package com.talsaren.sdk.entity;

public final class ReportingLogInfo {
    /**
     * 日志类型
     */
    public int type;

    /**
     * 游戏角色id
     */
    public String playerId;
    /**
     * 游戏角色名称
     */
    public String playerName;

    /**
     * 游戏角色登录时间
     */
    public long playerTime;
    /**
     * 角色在线时间
     */
    public int roleOnlineTime;

    /**
     * 游戏角色等级
     */
    public String level;

    /**
     * VIP等级
     */
    public String vipLevel;

    /**
     * 区服id
     */
    public String serverId;

    /**
     * 区服名称
     */
    public String serverName;

    /**
     * 战力
     */
    public int power;

    /**
     * 首次充值金额
     */
    public int firstAmount;

    /**
     * 角色累计充值
     */
    public int totalAmount;

    /**
     * 累计在线时长
     */
    public int onlineSecond;

    /**
     * Fields not listed here keep their Java defaults: 0 for the ints and null for nothing else,
     * since every String field is assigned.
     */
    public ReportingLogInfo() {
        this.playerId = "";
        this.playerName = "";
        this.playerTime = 0L;
        this.serverId = "";
        this.serverName = "";
        this.level = "";
        this.vipLevel = "";
        this.power = 0;
    }

    public int getFirstAmount() {
        return firstAmount;
    }

    public String getLevel() {
        return level;
    }

    public int getOnlineSecond() {
        return onlineSecond;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    /**
     * playerTime is the only long field; the other numeric values are int and can hold at most
     * Integer.MAX_VALUE.
     */
    public long getPlayerTime() {
        return playerTime;
    }

    public int getPower() {
        return power;
    }

    /**
     * Reads roleOnlineTime despite the different spelling; callers must use this exact method
     * name.
     */
    public int getRoleOnlieTime() {
        return roleOnlineTime;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public int getType() {
        return type;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setFirstAmount(int firstAmount) {
        this.firstAmount = firstAmount;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setOnlineSecond(int onlineSecond) {
        this.onlineSecond = onlineSecond;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    /**
     * Stores the raw long, with no unit conversion or range check.
     */
    public void setPlayerTime(long playerTime) {
        this.playerTime = playerTime;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setRoleOnlieTime(int roleOnlieTime) {
        this.roleOnlineTime = roleOnlieTime;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    @Override
    public String toString() {
        // Lists every field with a leading "&" per pair. For example, type 1, playerId "p1" and
        // power 0 give "&type=1&playerId=p1...&power=0...". The last pair uses the key
        // roleOnlieTime.
        return "&type=" + type +
                "&playerId=" + playerId +
                "&playerName=" + playerName +
                "&playerTime=" + playerTime +
                "&level=" + level +
                "&vipLevel=" + vipLevel +
                "&serverId=" + serverId +
                "&serverName=" + serverName +
                "&power=" + power +
                "&firstAmount=" + firstAmount +
                "&totalAmount=" + totalAmount +
                "&onlineSecond=" + onlineSecond +
                "&roleOnlieTime=" + roleOnlineTime;
    }
}
