/*
 * Lists the ids of devices that others have shared with this account, and accepts all of them in
 * one request. onCreate builds the views and an adapter over device_ids, then fetches the ids if
 * the network is online. The fetch reply refills device_ids in place, tells the adapter, and sets
 * a message by whether any ids came back. Accept all joins the ids into one comma-separated
 * request and clears the adapter when the server reports success.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.Adapter.ReceivedDeviceAdapter;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharedDeviceActivity extends LocalizationActivity {

    ReceivedDeviceAdapter receivedDeviceAdapter;
    /**
     * Replaced by a new holder in initViews before any field is read.
     */
    ViewHolder holder = new ViewHolder();
    
    /**
     * The adapter is built on this list, so filling it and notifying the adapter changes the rows
     * shown.
     */
    List<String> device_ids = new ArrayList<>();

	private Context mContext;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shared_device);
		
		mContext = this;

        initViews();

        getReceivedDevicesViaInternet();
	}

	/**
	 * Binds the views and wires Back and Accept all; it must run before
	 * getReceivedDevicesViaInternet, whose reply uses the adapter and holder.message.
	 */
	void initViews() {

        holder = new ViewHolder();
        holder.Back = (ImageView) findViewById(R.id.received_devices_back);
        holder.DevicesListView = (ListView) findViewById(R.id.received_devices_list);
        holder.AcceptAll = (ImageView) findViewById(R.id.received_devices_accept_all);
        holder.message = (TextView) findViewById(R.id.shared_device_message);
        holder.topView = (RelativeLayout) findViewById(R.id.shared_device_topView);

        holder.Back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

		receivedDeviceAdapter = new ReceivedDeviceAdapter(this,R.layout.received_device_list_item,device_ids);

        holder.DevicesListView.setAdapter(receivedDeviceAdapter);
        holder.DevicesListView.setDividerHeight(1);

        holder.AcceptAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // With an empty list the toast is shown and no request is sent.
                if(receivedDeviceAdapter.isEmpty()){
                    Toast.makeText(mContext, "You have no devices", Toast.LENGTH_SHORT).show();
                    return;
                }
                String device_ids_str = "";
                // A comma goes only between ids:
                // ["a","b"] becomes "a,b".
                for(int i = 0 ; i<device_ids.size();i++){
                    device_ids_str += device_ids.get(i);
                    if(i+1< device_ids.size()){
                        device_ids_str += ",";
                    }
                }

                // One request carries all ids; a failure reply is ignored and the list stays as it
                // was.
                RetrofitAPI.acceptReceivedDevice(device_ids_str, new RetrofitAPI.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String jsonString) {
                        try {
                            JSONObject json = new JSONObject(jsonString);
                            // The rows are cleared only when the server reports success; a reply
                            // that fails to parse is printed and leaves them in place.
                            if (API_Resources.checkSuccess(json)) {
                                receivedDeviceAdapter.clear();
                                receivedDeviceAdapter.notifyDataSetInvalidated();
                            }
                        } catch (Exception ex) {

                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {

                    }
                });

            }
        });
	}

    /**
     * When offline it returns without a request or a message, so the list stays empty and the text
     * stays as in the layout.
     */
    void getReceivedDevicesViaInternet(){
        if(!API_Resources.isOnline(mContext)){
            return;
        }
        RetrofitAPI.getReceivedDevices(new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (API_Resources.checkSuccess(json)) {
                        // Expects resData.deviceid to be an array of id strings; a missing key
                        // throws and is only printed.
                        JSONArray array = json.getJSONObject("resData").getJSONArray("deviceid");
                        device_ids.clear();
                        for(int i= 0; i<array.length(); i++){
                            device_ids.add(array.getString(i));
                        }
                        receivedDeviceAdapter.notifyDataSetInvalidated();
                        // The message is chosen by count: one or more ids gives the
                        // accepted-device text, zero gives the no-device text.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(device_ids.size() > 0)
                                    holder.message.setText(R.string.share_accepted_device_message);
                                else
                                    holder.message.setText(R.string.share_no_device_message);
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFail(String errorMsg) {

            }
        });
    }
    /**
     * Resets the window background to white on every resume.
     */
    @Override
    public void onResume(){
        super.onResume();
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.white));
    }
    /**
     * Views looked up once in initViews and used by the click handlers and the fetch callback.
     */
    class ViewHolder {
        ListView DevicesListView;
        ImageView Back;
        ImageView AcceptAll;
        TextView message;
        RelativeLayout topView;
    }




}
