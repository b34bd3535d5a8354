/*
 * Builds a fixed list of items for the category named in the "url" extra and hands it to
 * YouTubeListAdapter. The public setVideo turns a video id into a YouTube watch link and opens it
 * with an ACTION_VIEW intent, leaving the choice of handling app to the system.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import java.util.ArrayList;

import hk.com.quavonex.netzhome.Adapter.YouTubeListAdapter;
import hk.com.quavonex.netzhome.Model.YouTubeItem;
import hk.com.quavonex.netzhome.R;

/**
 * The help videos of one guide category ("url": sensor, socket, light or camera); a tapped video
 * opens in the phone's video app, as UserInstructionActivity's do.
 */
public class YoutubeActivity extends LocalizationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        findViewById(R.id.youtube_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ArrayList<YouTubeItem> items = new ArrayList<>();
        String category = getIntent().getStringExtra("url");
        // A missing extra becomes "" so the String switch gets no null. "" and any unknown
        // category match no case and leave the list empty.
        switch (category == null ? "" : category) {
            case "sensor":
                // Each category begins with a header item: no video id, the category title, 1 and
                // false. The video rows below it carry an id, 0 and true.
                items.add(new YouTubeItem(null, getString(R.string.youtube_sensor), 1, false));
                items.add(new YouTubeItem("JtxDFEC6auk", getString(R.string.youtube_motion_sensor), 0, true));
                items.add(new YouTubeItem("IfHva4yjotg", getString(R.string.youtube_door_sensor), 0, true));
                break;
            case "socket":
                items.add(new YouTubeItem(null, getString(R.string.youtube_socket), 1, false));
                items.add(new YouTubeItem("mldcKwYMueA", getString(R.string.youtube_socket_setup), 0, true));
                break;
            case "light":
                items.add(new YouTubeItem(null, getString(R.string.youtube_light), 1, false));
                items.add(new YouTubeItem("hgKDR-iWH4Y", getString(R.string.youtube_bulb_setup), 0, true));
                break;
            case "camera":
                items.add(new YouTubeItem(null, getString(R.string.youtube_camera), 1, false));
                items.add(new YouTubeItem("1UJteEEsvSs", getString(R.string.youtube_camera_indoor), 0, true));
                items.add(new YouTubeItem("T484bEIl2tc", getString(R.string.youtube_camera_outdoor), 0, true));
                break;
        }
        ((ListView) findViewById(R.id.youtube_list)).setAdapter(new YouTubeListAdapter(this, items));
    }

    public void setVideo(String videoId) {
        // The id is appended after "v=" as it is, so the motion-sensor row's id is placed directly
        // at the end of the watch link.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
    }
}
