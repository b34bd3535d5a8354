/*
 * Stand-in for the SDK's business-server client. The business server is the camera cloud
 * stand-in in this process (standin.camera.CameraCloud): "partnerCurrent.do" asks it whether the
 * account (uid "<account>_<partner code>") may watch the camera live or play one of its
 * recordings; it answers "ERROR" with the reason or "OK" with fixed server details (this machine,
 * where nothing listens: the picture comes in-process through ControlUdpSocket). The details go
 * in biz as plain JSON with no key sk, and decode reads them back.
 */
package com.solrinor.net;

import android.content.Context;

import com.solrinor.bean.SolrinorJsonBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import standin.camera.CameraCloud;

public class NetRequest {

    private static final String LOCAL = "127.0.0.1";

    /** null when there is no reply. */
    public static SolrinorJsonBean post(Context context, String action, Map<String, String> params) {
        if (!"partnerCurrent.do".equals(action)) {
            return null;
        }
        String uid = params.get("uid");
        String account = uid == null || uid.lastIndexOf('_') < 0 ? null : uid.substring(0, uid.lastIndexOf('_'));
        String play = params.get("play");
        String refusal = CameraCloud.refusal(account, params.get("sid"), play, params.get("date"));
        try {
            JSONObject reply = new JSONObject();
            if (refusal != null) {
                return new SolrinorJsonBean(reply.put("status", "ERROR").put("errorMsg", refusal));
            }
            JSONObject server = new JSONObject()
                    .put("firstDetectionIP", LOCAL).put("firstDetectionPortTcp", 8001).put("firstDetectionPortUdp", 8002)
                    .put("secondDetectionIP", LOCAL).put("secondDetectionPortUdp", 8003)
                    .put("linkIP", LOCAL).put("linkPort", 8010)
                    .put("tranIP", LOCAL).put("tranPortTcp", 8020).put("tranPortUdp", 8021)
                    .put("transVideoLong", 10).put("videoStatus", play);
            return new SolrinorJsonBean(reply.put("status", "OK").put("biz", server.toString()));
        } catch (JSONException e) {
            return null;
        }
    }

    public static SolrinorJsonBean decode(String biz, String sk, String action) {
        try {
            return new SolrinorJsonBean(new JSONObject().put("server", new JSONObject(biz)));
        } catch (JSONException e) {
            return new SolrinorJsonBean(new JSONObject());
        }
    }
}
