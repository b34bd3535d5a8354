/*
 * Stand-in for the camera SDK's playback screen: plays one hour's recording of a camera (extras
 * "sid", "title", "date" as yyyyMMdd-HH) in the SDK's video layout, under a title bar with the
 * camera's name and the hour, without the live controls. Back leaves.
 */
package com.solrinor.camera;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrinor.bean.UserInfoBean;
import com.solrinor.util.MResource;
import com.solrinor.util.UtilParam;

public class PlayBackActivity extends MediaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        sid = extras.getString("sid");
        status = "1";
        String title = extras.getString("title");
        String date = extras.getString("date");
        UserInfoBean info = UserInfoBean.getInstance();
        info.setDevName(title);
        info.setDevSid(sid);
        info.setVideoStatus(status);
        info.setPlayBackDate(date);
        initData(1);
        findViewById(id("controlView_LL")).setVisibility(View.GONE);
        findViewById(id("backVideo_LL")).setVisibility(View.GONE);
        findViewById(id("title_right_ll")).setVisibility(View.GONE);
        ((TextView) findViewById(id("title_center_txt"))).setText(title + " " + date);
        findViewById(id("title_left_ll")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        UtilParam.VIDEO_TYPE = 1;
        ((RelativeLayout) findViewById(id("process_view_layout"))).removeAllViewsInLayout();
        proView.setVisibility(View.VISIBLE);
        handler.sendEmptyMessage(id("ITK_MEDIA_CONNECT_YW"));
        new Thread(conn_YWServer).start();
    }

    private int id(String name) {
        return MResource.getIdByName(this, "id", name);
    }

    @Override
    public void MyHandleMessage(Message msg) {
    }

    @Override
    public void showControllerPopWindow() {
    }

    @Override
    public void updateControllerPopWindow() {
    }

    @Override
    public void hideControllerDelay() {
    }

    @Override
    public void scrollBy(int x, int y) {
        if (controlUDPSocket != null) {
            controlUDPSocket.scrollBy(x, y);
        }
    }
}
