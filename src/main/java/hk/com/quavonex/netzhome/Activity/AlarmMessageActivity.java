/*
 * The adapter is bound to the messages list, and each callback refills that list in place before
 * telling the adapter. onCreate registers the callback with the camera manager before it asks for
 * the alarm list, so the answer can't arrive with no listener. Every answer replaces all rows. The
 * empty text is attached only with the first answer, so it shows only after a reply with no rows.
 */
package hk.com.quavonex.netzhome.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.solrinor.camera.control.ITHKDataListener;
import com.solrinor.camera.control.ITHKDeviceManager;

import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The alarm messages of the user's cameras, newest first: the camera's name, when and what.
 */
public class AlarmMessageActivity extends LocalizationActivity {

    /**
     * Shared with the adapter: filled in place, then the adapter is told of the change.
     */
    private final ArrayList<Map<String, String>> messages = new ArrayList<Map<String, String>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android won't accept window features after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alarm_message);

        ((ImageView) findViewById(R.id.title_left_img)).setImageResource(R.drawable.backward);
        ((TextView) findViewById(R.id.title_center_txt)).setText(R.string.alarm_message_title);
        findViewById(R.id.title_left_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final ListView listView = (ListView) findViewById(R.id.alarm_message_list);
        final TextView empty = (TextView) findViewById(R.id.alarm_message_empty);
        empty.setText(R.string.alarm_message_empty);
        // The keys "name" and "detail" fill the first and second text lines of each row.
        final SimpleAdapter adapter = new SimpleAdapter(this, messages, android.R.layout.simple_list_item_2,
                new String[]{"name", "detail"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);

        ITHKDeviceManager ithkDeviceManager = new ITHKDeviceManager(this);
        ithkDeviceManager.setGetAlarmMessageListListener(new ITHKDataListener() {
            @Override
            public void ithkData(int statusCode, JSONArray data) {
                // Each answer replaces the rows; null data leaves the list empty.
                messages.clear();
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject alarm = data.optJSONObject(i);
                    String name = DeviceManager.getSharedManager().getDeviceNameByCameraSid(alarm.optString("sid"));
                    Map<String, String> row = new HashMap<String, String>();
                    // Shows the camera's sid when the manager returns no name for it.
                    row.put("name", name.isEmpty() ? alarm.optString("sid") : name);
                    // The second line is the alarm's time, two spaces, then the motion label.
                    row.put("detail", alarm.optString("time") + "  " + getString(R.string.alarm_message_motion));
                    messages.add(row);
                }
                adapter.notifyDataSetChanged();
                // Attached only now, so the empty text can't show before any answer.
                listView.setEmptyView(empty);
            }
        });
        ithkDeviceManager.getAlarmMessageList();
    }
}
