package com.solrinor.bean;

import org.json.JSONObject;

/**
 * Connection details the business server hands out for one session: the NAT detection servers,
 * the link (direct) and transit (relay) servers, the relay time limit in minutes and the video
 * status it agreed to. getInstance() is the set received last.
 */
public class ServerInfoBean {

    private static ServerInfoBean instance = new ServerInfoBean(new JSONObject());

    private final JSONObject json;

    public ServerInfoBean(JSONObject json) {
        this.json = json;
        instance = this;
    }

    public static ServerInfoBean getInstance() {
        return instance;
    }

    public String getFirstDetectionIP() {
        return json.optString("firstDetectionIP");
    }

    public int getFirstDetectionPortTcp() {
        return json.optInt("firstDetectionPortTcp");
    }

    public int getFirstDetectionPortUdp() {
        return json.optInt("firstDetectionPortUdp");
    }

    public String getSecondDetectionIP() {
        return json.optString("secondDetectionIP");
    }

    public int getSecondDetectionPortUdp() {
        return json.optInt("secondDetectionPortUdp");
    }

    public int getTransVideoLong() {
        return json.optInt("transVideoLong");
    }

    public String getVideoStatus() {
        return json.optString("videoStatus");
    }

    public String getLinkIP() {
        return json.optString("linkIP");
    }

    public int getLinkPort() {
        return json.optInt("linkPort");
    }

    public String getTranIP() {
        return json.optString("tranIP");
    }

    public int getTranPortTcp() {
        return json.optInt("tranPortTcp");
    }

    public int getTranPortUdp() {
        return json.optInt("tranPortUdp");
    }
}
