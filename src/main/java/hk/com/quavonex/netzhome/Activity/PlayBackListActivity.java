/*
 * Builds an initially empty list over the records field, sets a row tap to open the camera SDK's
 * playback view, then asks the SDK for the sid's record list. The SDK listener refills records in
 * place and refreshes the adapter. The list object is shared by the adapter, the tap handler and
 * the listener, so it must be changed in place and never replaced.
 */
package hk.com.quavonex.netzhome.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.solrinor.camera.control.ITHKDataListener;
import com.solrinor.camera.control.ITHKDeviceManager;
import com.solrinor.camera.control.ITHKVideoView;

import hk.com.quavonex.netzhome.Adapter.CameraPlaybackAdapter;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.R;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The recordings on a camera's SD card (extra "sid"), one row per recorded hour; a tap plays
 * that hour.
 */
public class PlayBackListActivity extends LocalizationActivity {

    /**
     * Final and held by the adapter by reference, so assigning a new list here would leave the
     * adapter showing the old one.
     */
    private final ArrayList<String> records = new ArrayList<String>();
    private String sid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_play_back_list);
        // The caller must pass "sid"; the playback call, the device name lookup and the record
        // request all use it.
        sid = getIntent().getExtras().getString("sid");

        ((ImageView) findViewById(R.id.title_left_img)).setImageResource(R.drawable.backward);
        ((TextView) findViewById(R.id.title_center_txt)).setText(R.string.playback_list_title);
        findViewById(R.id.title_left_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final ListView listView = (ListView) findViewById(R.id.play_back_list_list);
        final TextView empty = (TextView) findViewById(R.id.play_back_list_empty);
        empty.setText(R.string.playback_list_empty);
        final CameraPlaybackAdapter adapter = new CameraPlaybackAdapter(this, R.layout.camera_playback_listitem_cell, records);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are yyyyMMddHH; playback takes the hour as yyyyMMdd-HH.
                String hour = records.get(position);
                // The tapped row gives the first eight characters, a hyphen, then characters 8 and
                // 9, so a row must have at least ten characters. The device name is looked up from
                // the same sid.
                new ITHKVideoView(PlayBackListActivity.this).playBackVideoOfDevice(sid,
                        DeviceManager.getSharedManager().getDeviceNameByCameraSid(sid),
                        hour.substring(0, 8) + "-" + hour.substring(8, 10));
            }
        });

        ITHKDeviceManager ithkDeviceManager = new ITHKDeviceManager(this);
        ithkDeviceManager.setGetRecordListListener(new ITHKDataListener() {
            @Override
            public void ithkData(int statusCode, JSONArray data) {
                // Cleared first so that a repeated answer replaces the rows instead of appending
                // to them.
                records.clear();
                // A null data array leaves the list empty, and optString gives each entry as a
                // string.
                for (int i = 0; data != null && i < data.length(); i++) {
                    records.add(data.optString(i));
                }
                adapter.notifyDataSetChanged();
                // The empty view is attached only once an answer has arrived, so the empty text
                // cannot show while the request is still pending.
                listView.setEmptyView(empty);
            }
        });
        // Sent only after the listener is set, so the answer always has a receiver.
        ithkDeviceManager.getRecordListForSid(sid);
    }
}
