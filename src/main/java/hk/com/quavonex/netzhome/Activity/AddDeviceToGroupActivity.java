/*
 * onCreate clears every device's tick and then fills the socket, light and sensor lists, each with
 * its count. Clearing first keeps ticks left by another screen out of this request. The add button
 * sends the devices ticked at that moment to the room. Only a successful reply clears the ticks
 * again, reloads the device list and closes the screen; on failure the screen stays open with the
 * ticks kept.
 */
package hk.com.quavonex.netzhome.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import org.json.JSONObject;

import java.util.ArrayList;

import hk.com.quavonex.netzhome.Adapter.RecyclerAdapter_filter;
import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.R;

/**
 * Lists the sockets, lights and sensors that are in no room; the ones the user ticks are added to the
 * room given as "room_id". Ticks live in each device's shared flag, as in ChooseDeviceActivity.
 */
public class AddDeviceToGroupActivity extends LocalizationActivity implements View.OnClickListener,
        RecyclerAdapter_filter.OnItemClickListener, QuavonexAPI.Callback {
    private String roomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the layout for choosing devices for a scene, with its title replaced.
        setContentView(R.layout.activity_choose_device_to_scene);
        // Read once here and sent with the add request.
        roomId = getIntent().getStringExtra("room_id");
        ((TextView) findViewById(R.id.add_device_to_group_title)).setText(R.string.add_device_to_room_title);
        findViewById(R.id.add_device_to_group_backBtn).setOnClickListener(this);
        findViewById(R.id.add_device_to_group_AddBtn).setOnClickListener(this);

        DeviceManager manager = DeviceManager.getSharedManager();
        // Must run before the lists are built, or devices ticked elsewhere would show as ticked
        // and be sent.
        manager.clearAllSharedFlag();
        showList(R.id.add_device_to_group_recyclerView_socket, R.id.add_device_to_group_socket_num, manager.wpUndefined());
        showList(R.id.add_device_to_group_recyclerView_light, R.id.add_device_to_group_light_num, manager.wlUndefined());
        showList(R.id.add_device_to_group_recyclerView_sensor, R.id.add_device_to_group_sensor_num, manager.wtUndefined());
    }

    private void showList(int listId, int countId, ArrayList<NexusDevice> devices) {
        RecyclerView list = findViewById(listId);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives this activity as its item listener.
        list.setAdapter(new RecyclerAdapter_filter(this, devices, this));
        ((TextView) findViewById(countId)).setText(String.valueOf(devices.size()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_device_to_group_backBtn:
                finish();
                break;
            case R.id.add_device_to_group_AddBtn:
                // Takes the ticked devices from the shared manager when tapped, across all three
                // lists.
                new QuavonexAPI(this).addDeviceToRoom(DeviceManager.getSharedManager().getSelectedDevice(), roomId);
                break;
        }
    }

    @Override
    public void onItemClicked(String device) {
    }

    @Override
    public void onSuccess(QuavonexAPI.QuavonexAPICallback quavonexAPICallback) {
        // Clears the ticks so the next screen starts with none, and reloads so the newly placed
        // devices leave the lists of devices in no room.
        DeviceManager.getSharedManager().clearAllSharedFlag();
        DeviceManager.getSharedManager().updateDeviceList();
        finish();
    }

    @Override
    public void onFail(QuavonexAPI.QuavonexAPICallback quavonexAPICallback) {
    }

    @Override
    public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback quavonexAPICallback, JSONObject jsonObject) {
    }
}
