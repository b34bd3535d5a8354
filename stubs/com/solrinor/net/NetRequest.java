/*
 * Stand-in for the SDK's business-server client. The business server is the camera cloud
 * stand-in in this process (standin.camera.CameraCloud): "partnerCurrent.do" asks it whether the
 * account (uid "<account>_<partner code>") may watch the camera live or play one of its
 * recordings; it answers "ERROR" with the reason or "OK" with the server details (on this
 * machine), encrypted with a per-reply key sk as the SDK's replies are.
 */
package com.solrinor.net;

import android.content.Context;
import android.util.Base64;

import com.solrinor.bean.SolrinorJsonBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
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
            byte[] key = new byte[8];
            new SecureRandom().nextBytes(key);
            String sk = Base64.encodeToString(key, Base64.NO_WRAP);
            return new SolrinorJsonBean(reply.put("status", "OK").put("sk", sk).put("biz", crypt(server.toString(), sk)));
        } catch (JSONException e) {
            return null;
        }
    }

    public static SolrinorJsonBean decode(String biz, String sk, String action) {
        try {
            byte[] plain = xor(Base64.decode(biz, Base64.NO_WRAP), Base64.decode(sk, Base64.NO_WRAP));
            JSONObject server = new JSONObject(new String(plain, StandardCharsets.UTF_8));
            return new SolrinorJsonBean(new JSONObject().put("status", "OK").put("server", server));
        } catch (JSONException | IllegalArgumentException e) {
            return new SolrinorJsonBean(new JSONObject());
        }
    }

    private static String crypt(String text, String sk) {
        byte[] cipher = xor(text.getBytes(StandardCharsets.UTF_8), Base64.decode(sk, Base64.NO_WRAP));
        return Base64.encodeToString(cipher, Base64.NO_WRAP);
    }

    private static byte[] xor(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }
}
