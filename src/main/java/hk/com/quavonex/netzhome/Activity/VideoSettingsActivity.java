/*
 * Shows the recording and quality values passed in. Each tap copies them, changes the one tapped,
 * shows a progress dialog and sends both values to the camera. The requested pair waits in
 * requestedStore and requestedQuality until the SDK reports a status. Only status 0 copies it into
 * storeStatus and quality and redraws, so a failed or offline answer leaves the screen as it was.
 */
package hk.com.quavonex.netzhome.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.solrinor.camera.control.ITHKDeviceManager;
import com.solrinor.camera.control.ITHKStatusListener;

import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.MyProgressDialog;

/**
 * A camera's recording to its SD card and its picture quality (extras "sid", "storeStatus" "1" on
 * or "0" off, "quality" "1" smooth, "2" SD or "3" HD). A change is shown once the camera has
 * taken it.
 */
public class VideoSettingsActivity extends LocalizationActivity implements View.OnClickListener {

    private String sid, storeStatus, quality;
    /**
     * Hold the values of the request in flight. A second tap before the answer overwrites them,
     * and that answer then applies the newer pair.
     */
    private String requestedStore, requestedQuality;
    private ImageView record_switch;
    private TextView[] qualityViews;
    private ITHKDeviceManager ithkDeviceManager;
    private MyProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_settings);
        progressDialog = new MyProgressDialog(this);
        Bundle bundle = getIntent().getExtras();
        sid = bundle.getString("sid");
        storeStatus = bundle.getString("storeStatus");
        quality = bundle.getString("quality");

        ((ImageView) findViewById(R.id.title_left_img)).setImageResource(R.drawable.backward);
        ((TextView) findViewById(R.id.title_center_txt)).setText(R.string.video_settings_title);
        findViewById(R.id.title_left_ll).setOnClickListener(this);
        record_switch = (ImageView) findViewById(R.id.video_settings_record_switch);
        findViewById(R.id.video_settings_record_ll).setOnClickListener(this);
        // Index + 1 is the quality code: smooth "1", SD "2", HD "3".
        qualityViews = new TextView[]{(TextView) findViewById(R.id.video_settings_smooth),
                (TextView) findViewById(R.id.video_settings_sd), (TextView) findViewById(R.id.video_settings_hd)};
        qualityViews[0].setText(R.string.camera_info_speed_smooth);
        qualityViews[1].setText(R.string.camera_info_speed_normal);
        qualityViews[2].setText(R.string.camera_info_speed_hd);
        for (TextView view : qualityViews) {
            view.setOnClickListener(this);
        }

        ithkDeviceManager = new ITHKDeviceManager(this);
        ithkDeviceManager.setSetVideoSettingsListener(new ITHKStatusListener() {
            @Override
            public void ithkStatus(int statusCode) {
                // Dismissed for every status, before the outcome is handled.
                progressDialog.dismiss();
                if (statusCode == 0) {
                    storeStatus = requestedStore;
                    quality = requestedQuality;
                    showSettings();
                } else if (statusCode == 7) {
                    Toast.makeText(VideoSettingsActivity.this, R.string.camera_device_offline, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(VideoSettingsActivity.this, R.string.setFail, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Draws the values from the intent before any request is made.
        showSettings();
    }

    private void showSettings() {
        // Only "0" shows as off; any other value, null included, shows as on.
        record_switch.setImageResource("0".equals(storeStatus) ? R.drawable.switch_off : R.drawable.switch_on);
        for (int i = 0; i < qualityViews.length; i++) {
            // A quality outside "1" to "3", or null, leaves all three views grey.
            boolean chosen = String.valueOf(i + 1).equals(quality);
            qualityViews[i].setBackgroundColor(chosen ? Color.rgb(0x20, 0x80, 0xD0) : Color.rgb(0xE8, 0xE8, 0xE8));
            qualityViews[i].setTextColor(chosen ? Color.WHITE : Color.rgb(0x20, 0x20, 0x20));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_ll) {
            finish();
            return;
        }
        // Starts from the confirmed values so that the request changes only the setting tapped.
        requestedStore = storeStatus;
        requestedQuality = quality;
        if (v.getId() == R.id.video_settings_record_ll) {
            // Toggles: "0" becomes "1", and anything else, such as "1" or null, becomes "0".
            requestedStore = "0".equals(storeStatus) ? "1" : "0";
        } else {
            // The quality views are the only other views with this listener. A match sets its
            // code; the HD view at index 2 gives "3".
            for (int i = 0; i < qualityViews.length; i++) {
                if (v == qualityViews[i]) {
                    requestedQuality = String.valueOf(i + 1);
                }
            }
        }
        // Tapping the quality already chosen still sends a request.
        progressDialog.showDialog();
        ithkDeviceManager.setVideoSettings(sid, requestedStore, requestedQuality);
    }
}
