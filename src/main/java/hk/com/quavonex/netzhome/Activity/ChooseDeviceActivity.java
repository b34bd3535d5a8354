/*
 * Lists the devices held by the shared DeviceManager in three collapsible groups (sockets, lights
 * and sensors) so the user can pick one device. On a tap it either opens the next screen or
 * creates a rule unit directly. The mode comes from the intent extras isCreateRuleUnit and
 * isCreateRuleAction; when neither is set, it works on a scene given by scene_id. onResume fills
 * the lists and starts a main-thread Runnable that asks the manager to update and reloads the
 * lists every 7 seconds. onPause stops that loop. The list instances are created once and given to
 * the adapters, and getDevices refills those same instances.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.Adapter.RecyclerAdapter_filter;
import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;

public class ChooseDeviceActivity extends LocalizationActivity implements View.OnClickListener
        ,RecyclerAdapter_filter.OnItemClickListener{
	Context mContext;

	/**
	 * Mode flags read from the extras, where both false means scene mode. If both are true,
	 * onCreate applies the rule-action visibility last, but item taps take the rule-unit path.
	 */
	boolean isCreateRuleUnit;
	boolean isCreateRuleAction;

	/**
	 * Each id stays null unless the extras carry it, and is passed on unchanged to the next
	 * screen.
	 */
	String scene_id,rule_id;

	ViewHolder viewHolder;

	/**
	 * getDevices clears and refills this list and its two siblings in place, then notifies the
	 * adapters built on them in initRecyclerView.
	 */
	ArrayList<NexusDevice> sockets;
	RecyclerView.LayoutManager layoutManager_socket;
	RecyclerAdapter_filter recyclerAdapter_socket;
	ArrayList<NexusDevice> lights;
	RecyclerView.LayoutManager layoutManager_light;
	RecyclerAdapter_filter recyclerAdapter_light;
	ArrayList<NexusDevice> sensors;
	RecyclerView.LayoutManager layoutManager_sensor;
	RecyclerAdapter_filter recyclerAdapter_sensor;

	/**
	 * Bound to the main looper, so the refresh runs on the UI thread and may touch views directly.
	 */
	Handler handler;
	/**
	 * Reschedules itself every 7000 ms. Removing pending callbacks before postDelayed keeps at
	 * most one refresh queued on this handler, even when onResume also posts it.
	 */
	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// Asks the manager to update first, then rebuilds the three lists from whatever the
			// manager currently holds.
			DeviceManager.getSharedManager().updateDeviceList();
			getDevices();
			if (handler != null) {
				handler.removeCallbacks(refreshRunnable);
				handler.postDelayed(refreshRunnable, 7000);
			}
		}
	};

	/**
	 * Views found in initView and initRecyclerView. Any of them can be null if the layout lacks
	 * the id, which is why most uses are null-checked.
	 */
	private class ViewHolder {
		public TextView title,socket_num,light_num,sensor_num;
		public ImageView backBtn,AddBtn;
		public LinearLayout socketTextLayout,lightTextLayout,sensorTextLayout;
		public RecyclerView socketRecyclerView,lightRecyclerView,sensorRecyclerView;
		public ImageView socket_arrow,light_arrow,sensor_arrow;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_device_to_scene);

		// Creates the shared manager from the application if none exists yet. The following call
		// and the rest of the class dereference it without a further check.
		if(DeviceManager.getSharedManager() == null ){
			DeviceManager.getSharedManager(getApplication());
		}

		DeviceManager.getSharedManager().updateDeviceList();
		mContext = this;
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}


		// finish() only schedules the close, so when reading an extra throws, the rest of onCreate
		// still runs with the flags parsed so far.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			try{
				if(bundle.getString("scene_id") != null){
					scene_id = bundle.getString("scene_id");
				}

				if(bundle.getString("rule_id") != null){
					rule_id = bundle.getString("rule_id");
				}

				isCreateRuleUnit = bundle.getBoolean("isCreateRuleUnit", false);
				isCreateRuleAction = bundle.getBoolean("isCreateRuleAction", false);

			}catch (Exception e){
				e.printStackTrace();
				finish();
			}
		}

		// initView must run first, because it creates viewHolder and initRecyclerView writes the
		// RecyclerViews into it.
		initView();
		initRecyclerView();

		// Rule-unit mode shows only the sensor group. getDevices later hides the empty socket and
		// light headers by their size of 0.
		if(isCreateRuleUnit) {
			viewHolder.socketRecyclerView.setVisibility(View.GONE);
			viewHolder.socketTextLayout.setVisibility(View.GONE);
			viewHolder.lightRecyclerView.setVisibility(View.GONE);
			viewHolder.lightTextLayout.setVisibility(View.GONE);
			viewHolder.sensorRecyclerView.setVisibility(View.VISIBLE);
			viewHolder.sensorTextLayout.setVisibility(View.VISIBLE);
		}

		// Rule-action mode shows sockets and lights and hides sensors, matching the lists
		// getDevices loads in this mode.
		if(isCreateRuleAction) {
			viewHolder.socketRecyclerView.setVisibility(View.VISIBLE);
			viewHolder.socketTextLayout.setVisibility(View.VISIBLE);
			viewHolder.lightRecyclerView.setVisibility(View.VISIBLE);
			viewHolder.lightTextLayout.setVisibility(View.VISIBLE);
			viewHolder.sensorRecyclerView.setVisibility(View.GONE);
			viewHolder.sensorTextLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Loads the lists at once. Posting the runnable without delay then triggers a manager update
	 * and a second reload shortly after, followed by one reload every 7 s until onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getDevices();
		DeviceManager.getSharedManager().clearAllSharedFlag();
		if (handler != null) {
			handler.removeCallbacks(refreshRunnable);
			handler.post(refreshRunnable);
		}
	}

	/**
	 * Hides AddBtn even though it keeps a listener, and wires the back button and the three group
	 * headers to onClick.
	 */
	private void initView(){
		if(viewHolder == null){
			viewHolder = new ViewHolder();
		}

		viewHolder.backBtn = findViewById(R.id.add_device_to_group_backBtn);
		viewHolder.AddBtn = findViewById(R.id.add_device_to_group_AddBtn);
		if(viewHolder.AddBtn != null) {
			viewHolder.AddBtn.setOnClickListener(this);
			viewHolder.AddBtn.setVisibility(View.GONE);
		}

		if(viewHolder.backBtn != null)
			viewHolder.backBtn.setOnClickListener(this);

		viewHolder.socketTextLayout = findViewById(R.id.add_device_to_group_socket_layout);
		viewHolder.lightTextLayout = findViewById(R.id.add_device_to_group_light_layout);
		viewHolder.sensorTextLayout = findViewById(R.id.add_device_to_group_sensor_layout);
		if(viewHolder.socketTextLayout != null)
			viewHolder.socketTextLayout.setOnClickListener(this);
		if(viewHolder.lightTextLayout != null)
			viewHolder.lightTextLayout.setOnClickListener(this);
		if(viewHolder.sensorTextLayout != null)
			viewHolder.sensorTextLayout.setOnClickListener(this);

		viewHolder.title = findViewById(R.id.add_device_to_group_title);


		viewHolder.socket_num = findViewById(R.id.add_device_to_group_socket_num);
		viewHolder.light_num = findViewById(R.id.add_device_to_group_light_num);
		viewHolder.sensor_num = findViewById(R.id.add_device_to_group_sensor_num);

		viewHolder.socket_arrow = (ImageView) findViewById(R.id.socket_recyclerView_arrow);
		viewHolder.light_arrow = (ImageView) findViewById(R.id.light_recyclerView_arrow);
		viewHolder.sensor_arrow = (ImageView) findViewById(R.id.sensor_recyclerView_arrow);

	}

	/**
	 * Each group gets its own vertical LinearLayoutManager and adapter, but all three share one
	 * DividerItemDecoration instance drawing R.drawable.divider.
	 */
	private void initRecyclerView(){
		layoutManager_socket = new LinearLayoutManager(mContext , LinearLayout.VERTICAL, false);

		layoutManager_light = new LinearLayoutManager(mContext , LinearLayout.VERTICAL, false);

		layoutManager_sensor = new LinearLayoutManager(mContext , LinearLayout.VERTICAL, false);

		// Lists are created here only if missing. The adapters are built on these instances, which
		// is why getDevices never reassigns them.
		if(sockets == null){
			sockets = new ArrayList<>();
		}

		if(lights == null){
			lights = new ArrayList<>();
		}

		if(sensors == null){
			sensors = new ArrayList<>();
		}

		recyclerAdapter_socket = new RecyclerAdapter_filter(mContext, sockets,this);
		recyclerAdapter_light = new RecyclerAdapter_filter(mContext, lights,this);
		recyclerAdapter_sensor = new RecyclerAdapter_filter(mContext, sensors,this);

		viewHolder.socketRecyclerView = findViewById(R.id.add_device_to_group_recyclerView_socket);
		viewHolder.lightRecyclerView = findViewById(R.id.add_device_to_group_recyclerView_light);
		viewHolder.sensorRecyclerView = findViewById(R.id.add_device_to_group_recyclerView_sensor);

		DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
				DividerItemDecoration.VERTICAL);
		itemDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.divider));


		if(viewHolder.socketRecyclerView != null){
			viewHolder.socketRecyclerView.setLayoutManager(layoutManager_socket);
			viewHolder.socketRecyclerView.setScrollContainer(false);
			viewHolder.socketRecyclerView.setNestedScrollingEnabled(false);
			viewHolder.socketRecyclerView.setAdapter(recyclerAdapter_socket);
			viewHolder.socketRecyclerView.addItemDecoration(itemDecoration);
		}

		if(viewHolder.lightRecyclerView != null){
			viewHolder.lightRecyclerView.setLayoutManager(layoutManager_light);
			viewHolder.lightRecyclerView.setScrollContainer(false);
			viewHolder.lightRecyclerView.setNestedScrollingEnabled(false);
			viewHolder.lightRecyclerView.setAdapter(recyclerAdapter_light);
			viewHolder.lightRecyclerView.addItemDecoration(itemDecoration);
		}

		if(viewHolder.sensorRecyclerView != null){
			viewHolder.sensorRecyclerView.setLayoutManager(layoutManager_sensor);
			viewHolder.sensorRecyclerView.setScrollContainer(false);
			viewHolder.sensorRecyclerView.setNestedScrollingEnabled(false);
			viewHolder.sensorRecyclerView.setAdapter(recyclerAdapter_sensor);
			viewHolder.sensorRecyclerView.addItemDecoration(itemDecoration);
		}

	}

	/**
	 * Back closes the screen. A tap on a group header flips that group's list between VISIBLE and
	 * GONE, then picks the arrow from the new state. For example, a visible socket list becomes
	 * GONE and its arrow becomes room_collapse; tapping again restores VISIBLE and room_expand.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.add_device_to_group_backBtn:
				finish();
				break;

			case R.id.add_device_to_group_socket_layout:
				viewHolder.socketRecyclerView.setVisibility(viewHolder.socketRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				viewHolder.socket_arrow.setImageResource(viewHolder.socketRecyclerView.getVisibility() != View.VISIBLE
						? R.drawable.room_collapse
						: R.drawable.room_expand);
				break;

			case R.id.add_device_to_group_light_layout:
				viewHolder.lightRecyclerView.setVisibility(viewHolder.lightRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				viewHolder.light_arrow.setImageResource(viewHolder.lightRecyclerView.getVisibility() != View.VISIBLE
						? R.drawable.room_collapse
						: R.drawable.room_expand);
				break;

			case R.id.add_device_to_group_sensor_layout:
				viewHolder.sensorRecyclerView.setVisibility(viewHolder.sensorRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				viewHolder.sensor_arrow.setImageResource(viewHolder.sensorRecyclerView.getVisibility() != View.VISIBLE
						? R.drawable.room_collapse
						: R.drawable.room_expand);
				break;

		}
	}

	/**
	 * Rebuilds the three lists in place for the current mode. Rule unit mode loads sensors only,
	 * and rule action mode loads sockets and lights filtered by rule_id. Scene mode uses
	 * SceneUndefined when QuavonexAPI.sceneActions has entries, and otherwise all wp, wl and wt
	 * devices.
	 */
	private void getDevices(){

		if(sockets == null ){
			sockets = new ArrayList<>();
		}

		if(lights == null ){
			lights = new ArrayList<>();
		}

		if(sensors == null ){
			sensors = new ArrayList<>();
		}

		// With no manager, the lists keep their earlier content and are not re-notified, but the
		// headers and counts below are still updated from them.
		if(DeviceManager.getSharedManager() != null ){

			// Clearing before each fill makes every refresh replace the content instead of
			// appending duplicates.
			sockets.clear();
			lights.clear();
			sensors.clear();

			if(isCreateRuleUnit || isCreateRuleAction) {
				//for rule use
				if(isCreateRuleUnit){
					sensors.addAll(DeviceManager.getSharedManager().wtDevices_without_wt21_wt19());
				}

				if(isCreateRuleAction){
					sockets.addAll(DeviceManager.getSharedManager().devices_filter_rule(rule_id, NexusDevice.DeviceType.DeviceSocket));
					lights.addAll(DeviceManager.getSharedManager().devices_filter_rule(rule_id, NexusDevice.DeviceType.DeviceLight));
				}
			}else {
				//for scene use
				if (QuavonexAPI.sceneActions != null && !QuavonexAPI.sceneActions.isEmpty()) {
					sockets.addAll(DeviceManager.getSharedManager().SceneUndefined(NexusDevice.DeviceType.DeviceSocket, QuavonexAPI.sceneActions));
					lights.addAll(DeviceManager.getSharedManager().SceneUndefined(NexusDevice.DeviceType.DeviceLight, QuavonexAPI.sceneActions));
					sensors.addAll(DeviceManager.getSharedManager().SceneUndefined(NexusDevice.DeviceType.DeviceSensor, QuavonexAPI.sceneActions));

					Log.v("getDevices", "sceneAction not empty");

				} else {
					sockets.addAll(DeviceManager.getSharedManager().wpDevices());
					lights.addAll(DeviceManager.getSharedManager().wlDevices());
					sensors.addAll(DeviceManager.getSharedManager().wtDevices_without_wt21_wt19());

				}
			}

			// The adapters are notified only after all three lists are refilled, so each shows a
			// complete set.
			if(recyclerAdapter_socket != null){
				recyclerAdapter_socket.notifyDataSetChanged();
			}

			if(recyclerAdapter_light != null){
				recyclerAdapter_light.notifyDataSetChanged();
			}

			if(recyclerAdapter_sensor != null){
				recyclerAdapter_sensor.notifyDataSetChanged();
			}

		}

		// This is true unless both flags are set, so headers and counts are refreshed in every
		// single mode and in scene mode. A group whose list is empty has its header hidden.
		if(!isCreateRuleUnit || !isCreateRuleAction) {

			if (viewHolder.socketTextLayout != null)
				viewHolder.socketTextLayout.setVisibility(sockets.size() == 0 ? View.GONE : View.VISIBLE);

			if (viewHolder.lightTextLayout != null)
				viewHolder.lightTextLayout.setVisibility(lights.size() == 0 ? View.GONE : View.VISIBLE);

			if (viewHolder.sensorTextLayout != null)
				viewHolder.sensorTextLayout.setVisibility(sensors.size() == 0 ? View.GONE : View.VISIBLE);

			if (viewHolder.socket_num != null) {
				// For example, 3 sockets gives the text "3 " followed by the room_detail_devices
				// string.
				String text03 = sockets.size() + " " + getResources().getText(R.string.room_detail_devices);
				viewHolder.socket_num.setText(text03);
			}

			if (viewHolder.light_num != null) {
				String text03 = lights.size() + " " + getResources().getText(R.string.room_detail_devices);
				viewHolder.light_num.setText(text03);
			}

			if (viewHolder.sensor_num != null) {
				String text03 = sensors.size() + " " + getResources().getText(R.string.room_detail_devices);
				viewHolder.sensor_num.setText(text03);
			}
		}


	}

	/**
	 * The sn from the adapter is looked up as a user device id, and an unknown id does nothing. In
	 * rule-unit mode, a sensor whose getRuleUnitOptionsIndex is above 1 (for example 2) goes to
	 * CreateRuleUnitActivity. An index of 0 or 1 creates a "CHANGED" rule unit at once, without
	 * further options.
	 */
	@Override
	public void onItemClicked(String sn) {
		NexusDevice nexusDevice = DeviceManager.getSharedManager().getDeviceByUserDeviceId(sn);
		if(nexusDevice == null) return;

		if(isCreateRuleUnit){
			if (NexusDevice.getRuleUnitOptionsIndex(nexusDevice.sensorType) > 1) {
				Intent intent = new Intent(mContext, CreateRuleUnitActivity.class);
				intent.putExtra("isCreate", true);
				intent.putExtra("user_device_id", nexusDevice.user_device_id);
				intent.putExtra("device_name", nexusDevice.title);
				intent.putExtra("rule_id", rule_id);
				startActivity(intent);


				finish();
			}else{
				// This screen closes only on success. On failure it stays open with a toast, so
				// the user can pick again.
				RetrofitAPI.createRuleUnit(rule_id, nexusDevice.user_device_id, "CHANGED", null, null, new RetrofitAPI.RetrofitCallback<String>() {
					@Override
					public void onSuccess(String response) {

						finish();
					}

					@Override
					public void onFail(String error) {

						// An error of "422" shows the over-limit message; any other error shows
						// the generic failure message.
						if(error.equals("422")) {
							Toast.makeText(mContext, R.string.rule_unit_create_over_limit, Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(mContext, R.string.rule_unit_create_fail, Toast.LENGTH_LONG).show();
						}
					}
				});
			}

		}else{
			// Rule-action mode hands the device and rule_id to SceneActionActivity. Scene mode
			// instead sends isCreate, device_id and scene_id. Both close this screen after
			// starting the next one.
			if(isCreateRuleAction){
				Intent intent = new Intent(mContext, SceneActionActivity.class);
				intent.putExtra("isCreateRuleAction", true);
				intent.putExtra("user_device_id", nexusDevice.user_device_id);
				intent.putExtra("device_name", nexusDevice.title);
				intent.putExtra("rule_id", rule_id);
				startActivity(intent);

				finish();
			}else {
				Intent intent = new Intent(mContext, SceneActionActivity.class);
				intent.putExtra("isCreate", true);
				intent.putExtra("user_device_id", nexusDevice.user_device_id);
				intent.putExtra("device_id", nexusDevice.id);
				intent.putExtra("device_name", nexusDevice.title);
				intent.putExtra("scene_id", scene_id);
				startActivity(intent);

				finish();
			}

		}

	}


	/**
	 * Mirrors onResume: clears the shared flags and cancels any queued refresh, so nothing reloads
	 * while the screen is not in front.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		DeviceManager.getSharedManager().clearAllSharedFlag();
		if (handler != null) {
			handler.removeCallbacks(refreshRunnable);
		}
	}

}
