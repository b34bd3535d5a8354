/*
 * Lists the history records of the device in DeviceDetailActivity.device as a sub-screen in a
 * RecyclerView. Each time the screen becomes active it requests the history through RetrofitAPI
 * and reads the resData JSON array with Gson. It then replaces the contents of the list the
 * adapter was built on and notifies the adapter.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.com.quavonex.netzhome.Activity.DeviceDetailActivity;
import hk.com.quavonex.netzhome.Adapter.HistoryRecyclerAdapter;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.DeviceHistoryRecord;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DeviceHistory extends DeviceSubScreenFragment {
	final String Tag = this.getClass().getSimpleName();
	Context mContext;
    RecyclerView recyclerView;
    HistoryRecyclerAdapter historyRecyclerAdapter;

    /**
     * The adapter holds this same list instance, so it is refilled in place rather than
     * reassigned.
     */
    List<DeviceHistoryRecord> histories = new ArrayList<DeviceHistoryRecord>() {
    };


    private void getHistory(){
    	// The request is skipped only when a context is known and reports offline; with a null
    	// context it still goes ahead.
    	if(mContext != null)
        if(!API_Resources.isOnline(mContext))
        	return;

        RetrofitAPI.listDeviceHistory(DeviceDetailActivity.device.id, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    Log.d("History",jsonObject.toString());
                    // Records are read only when checkSuccess accepts the response; otherwise the
                    // shown list stays unchanged.
                    if(API_Resources.checkSuccess(jsonObject)){
                        String jsontext = jsonObject.getString("resData");
                        Log.d("History",jsontext);
                        Gson gson = new Gson();
                        List<DeviceHistoryRecord> getHistories = gson.fromJson(jsontext, new TypeToken< List<DeviceHistoryRecord> >(){}.getType());
                        // A null parse result keeps the previous records; a parse exception is
                        // printed and also leaves the list as it was.
                        if (getHistories != null) {
                            histories.clear();
                            histories.addAll(getHistories);

                            historyRecyclerAdapter.notifyDataSetChanged();
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(String errMessage) {
            }
        });
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) { 		
		View rootView = inflater.inflate(R.layout.fragment_device_history,container,false);
		try {
			mContext = this.getActivity();
			initViews(rootView);
		} catch (Exception ex) { 
			ex.printStackTrace();
		}
		return rootView;
	}

	private void initViews(View rootview) {
        recyclerView = (RecyclerView) rootview.findViewById(R.id.deviceHistory_recyclerView);

        // The adapter receives the device id and the shared histories list.
        historyRecyclerAdapter = new HistoryRecyclerAdapter(mContext,DeviceDetailActivity.device.id,histories);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        recyclerView.setAdapter(historyRecyclerAdapter);
	}
	
	@Override
	public String getTitle() {
		// Requires mContext, which onAttach and onCreateView set.
		return mContext.getString(R.string.History);
	}
	@Override
	public SubScreenType getType() {
		return SubScreenType.SubScreenHistory;
	}
	@Override
    public void onAttach(Context c) {
        super.onAttach(c);
        mContext = c;
    }
	@Override
	public void onDetach() {
		super.onDetach();
	} 


	@Override
	public void becomeActive() {
		super.becomeActive();
		try{
			isActivate = true;
			getHistory();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	@Override
	public void becomeInactive() {
		super.becomeInactive();
		isActivate = false;
	}

}
