package com.solrinor.bean;

import org.json.JSONObject;

/**
 * A reply of the business server: status "OK" or "ERROR", the per-reply key sk, the encrypted
 * payload biz, the error name, and, once biz is decoded, the server details.
 */
public class SolrinorJsonBean {

    private final JSONObject json;
    private final ServerInfoBean serverBean;

    public SolrinorJsonBean(JSONObject json) {
        this.json = json;
        JSONObject server = json.optJSONObject("server");
        serverBean = server == null ? null : new ServerInfoBean(server);
    }

    public String getStatus() {
        return json.optString("status");
    }

    public String getSk() {
        return json.optString("sk");
    }

    public String getBiz() {
        return json.optString("biz");
    }

    public String getErrorMsg() {
        return json.isNull("errorMsg") ? null : json.optString("errorMsg");
    }

    public ServerInfoBean getServerBean() {
        return serverBean;
    }
}
