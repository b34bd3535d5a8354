/*
 * Stand-in for the camera SDK's video launcher: opens the SDK's live view (ControlActivity) or
 * the playback of a recording (the stand-in PlayBackActivity) for a camera. Opened from an
 * activity, the live view is started for a result, so that activity hears when it closes.
 */
package com.solrinor.camera.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solrinor.bean.CameraModelBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.camera.ControlActivity;
import com.solrinor.camera.PlayBackActivity;

import org.json.JSONObject;

import standin.camera.CameraCloud;

public class ITHKVideoView {

    private static final int REQUEST_LIVE = 0x4c56;

    private final Context context;

    public ITHKVideoView(Context context) {
        this.context = context;
    }

    public void playRealTimeVideoOfDevice(String sid, String title, CameraModelBean bean) {
        JSONObject camera = CameraCloud.camera(sid);
        UserInfoBean.getInstance().setVersion(camera == null ? null : camera.optString("version"));
        Intent intent = new Intent(context, ControlActivity.class);
        intent.putExtra("status", "0");
        intent.putExtra("sid", sid);
        intent.putExtra("title", title);
        intent.putExtra("cameraModelBean", bean);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_LIVE);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** date: the recording's hour as yyyyMMdd-HH. */
    public void playBackVideoOfDevice(String sid, String title, String date) {
        Intent intent = new Intent(context, PlayBackActivity.class);
        intent.putExtra("sid", sid);
        intent.putExtra("title", title);
        intent.putExtra("date", date);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
