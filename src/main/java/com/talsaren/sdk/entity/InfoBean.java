/*
 * Holds device, app and session details in public mutable fields, and toString renders them as a
 * JSON-shaped string. Each String setter except setGameVersion turns null or empty input into "",
 * so those fields stay non-null unless the public field is assigned directly. setGameVersion and
 * setMetrics store their argument as given. getEventID and getPreEventID share preEventId: the
 * first replaces it with a fresh random UUID, and the second reads back the last value without
 * changing it.
 */
package com.talsaren.sdk.entity;

import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.UUID;

public final class InfoBean {


    /**
     * There is no setter, so this value only changes through a direct write to the public field.
     */
    public String sdkUrl = "https://cpsdk.sdk.example/";

    /**
     * Starts at -1 and is not touched by the constructor; setOri stores any int unchecked.
     */
    public int ori = -1;
    /**
     * Stays null until setMetrics is called; toString then prints it through
     * DisplayMetrics.toString, or as bare null.
     */
    public DisplayMetrics metrics;
    public String imeiId;
    public String agent;
    public String androidId;
    public String cookieStr;
    public int phoneType;
    public int appVersionCode;
    public String appVersionName;
    public String osSystem;
    public String model;
    public String manufacturer;
    public String network;
    public String gameVersion;
    /**
     * Shared state of getEventID and getPreEventID; it holds "" until the first getEventID call.
     */
    public String preEventId;

    /**
     * Gives every String field a non-null start so getters and toString never yield null before
     * any setter runs. phoneType starts at -1, appVersionCode at 1 and gameVersion at "default",
     * while metrics is left null.
     */
    public InfoBean() {
        imeiId = "";
        agent = "";
        androidId = "";
        cookieStr = "";
        phoneType = -1;
        appVersionCode = 1;
        appVersionName = "";
        osSystem = "";
        model = "";
        manufacturer = "";
        network = "";
        gameVersion = "default";
        preEventId = "";
    }

    public String getAgent() {
        return agent;
    }

    public String getAndroidId() {
        return androidId;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getCookieStr() {
        return cookieStr;
    }

    /**
     * 每次调用生成新的event id，并保存为预加载的event id
     *
     * @return event id
     */
    public String getEventID() {
        // Every call overwrites preEventId, so two calls return two different random (version 4)
        // UUIDs, and only the latest one is kept.
        preEventId = UUID.randomUUID().toString();
        return preEventId;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public String getImeiId() {
        return imeiId;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public DisplayMetrics getMetrics() {
        return metrics;
    }

    public String getModel() {
        return model;
    }

    public String getNetwork() {
        return network;
    }

    public int getOri() {
        return ori;
    }

    public String getOsSystem() {
        return osSystem;
    }

    public int getPhoneType() {
        return phoneType;
    }

    /**
     * 获取预加载的event id
     *
     * @return event id
     */
    public String getPreEventID() {
        // Returns "" if getEventID has never been called, otherwise the value the most recent
        // getEventID call produced.
        return preEventId;
    }

    public String getSdkUrl() {
        return sdkUrl;
    }

    public void setAgent(String agent) {
        // TextUtils.isEmpty is true for both null and "", so either becomes "" here; the same rule
        // applies in the other normalising setters.
        this.agent = TextUtils.isEmpty(agent) ? "" : agent;
    }

    public void setAndroidId(String androidId) {
        this.androidId = TextUtils.isEmpty(androidId) ? "" : androidId;
    }

    public void setAppVersionCode(int appVersionCode) {
        // Stores any int, including zero or negative values, with no check.
        this.appVersionCode = appVersionCode;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = TextUtils.isEmpty(appVersionName) ? "" : appVersionName;
    }

    public void setCookieStr(String cookieStr) {
        this.cookieStr = TextUtils.isEmpty(cookieStr) ? "" : cookieStr;
    }

    public void setGameVersion(String gameVersion) {
        // Unlike the other String setters, this one stores null or "" as given, so toString can
        // print "null" inside the quotes.
        this.gameVersion = gameVersion;
    }

    public void setImeiId(String imeiId) {
        this.imeiId = TextUtils.isEmpty(imeiId) ? "" : imeiId;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = TextUtils.isEmpty(manufacturer) ? "" : manufacturer;
    }

    public void setMetrics(DisplayMetrics metrics) {
        this.metrics = metrics;
    }

    public void setModel(String model) {
        this.model = TextUtils.isEmpty(model) ? "" : model;
    }

    public void setNetwork(String network) {
        this.network = TextUtils.isEmpty(network) ? "" : network;
    }

    public void setOri(int ori) {
        this.ori = ori;
    }

    public void setOsSystem(String osSystem) {
        this.osSystem = TextUtils.isEmpty(osSystem) ? "" : osSystem;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    @Override
    public String toString() {
        // Builds the text by plain concatenation. String fields are wrapped in double quotes
        // as-is, while ints and metrics are inserted bare. For example, the defaults give
        // "ori":-1,"phoneType":-1,"appVersionCode":1 and "gameVersion":"default".
        return "{" +
                "\"sdkUrl\":" + "\"" + sdkUrl + "\"" +
                ",\"ori\":" + ori +
                ",\"metrics\":" + metrics +
                ",\"imeiId\":" + "\"" + imeiId + "\"" +
                ",\"agent\":" + "\"" + agent + "\"" +
                ",\"androidId\":" + "\"" + androidId + "\"" +
                ",\"cookieStr\":" + "\"" + cookieStr + "\"" +
                ",\"phoneType\":" + phoneType +
                ",\"appVersionCode\":" + appVersionCode +
                ",\"appVersionName\":" + "\"" + appVersionName + "\"" +
                ",\"osSystem\":" + "\"" + osSystem + "\"" +
                ",\"model\":" + "\"" + model + "\"" +
                ",\"manufacturer\":" + "\"" + manufacturer + "\"" +
                ",\"network\":" + "\"" + network + "\"" +
                ",\"gameVersion\":" + "\"" + gameVersion + "\"" +
                ",\"preEventID\":" + "\"" + preEventId + "\"" +
                '}';
    }
}
