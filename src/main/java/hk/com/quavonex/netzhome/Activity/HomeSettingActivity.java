/*
 * Lists the user's place groups and lets them be reordered by drag and drop, then uploads the new
 * order. The edit button turns on drag mode and the text button sends the order and turns it off.
 * The shared isDragging flag holds back every list refresh while a reorder is in progress, so a
 * server reply cannot overwrite it. While the screen is resumed, a main-thread Handler asks the
 * API for the list about every 14 seconds, and onSuccess refills the list in place.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.Adapter.HomeSettingListAdapter;
import hk.com.quavonex.netzhome.Adapter.SimpleItemTouchHelperCallback;
import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.Model.PlaceGroup;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class HomeSettingActivity extends LocalizationActivity implements QuavonexAPI.Callback, HomeSettingListAdapter.OnStartDragListener {

    ViewHolder viewHolder;
    Context mContext;
    Handler handler;
    HomeSettingListAdapter homeSettingListAdapter;
    QuavonexAPI quavonexAPI;
    /**
     * The adapter is given this same instance. onSuccess therefore clears and refills it rather
     * than replacing it, and the upload sends this instance.
     */
    ArrayList<PlaceGroup> homeList = new ArrayList<>();


    SimpleItemTouchHelperCallback mItemTouchHelper ;
    ItemTouchHelper itemTouchHelper;

    /**
     * True from an edit tap until the upload tap or an onUpdatePlaceOrder reply. While it is true,
     * polls are skipped and onListPlace results are dropped.
     */
    boolean isDragging ;

    LinearLayoutManager linearLayoutManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_setting);

        mContext = this;
        if(handler == null){
            handler = new Handler(Looper.getMainLooper());
        }
        quavonexAPI = new QuavonexAPI(this);

        if(homeList == null){
            homeList = new ArrayList<>();
        }
        // Fills the list at once from what the API object already holds, before any listPlaceGroup
        // reply arrives.
        homeList.addAll(quavonexAPI.getPlaceGroups());

        homeSettingListAdapter = new HomeSettingListAdapter(mContext,homeList,this);

        if(viewHolder == null){
            viewHolder = new ViewHolder();
        }
        viewHolder.recyclerView = findViewById(R.id.home_setting_recyclerView);
        viewHolder.editBtn = findViewById(R.id.home_setting_editBtn);
        viewHolder.backBtn = findViewById(R.id.home_setting_backBtn);
        viewHolder.textBtn = findViewById(R.id.home_setting_textBtn);

        //drag n drop
        if(viewHolder.recyclerView != null){
            viewHolder.recyclerView.setHasFixedSize(true);
            linearLayoutManager = new LinearLayoutManager(mContext
                    ,LinearLayoutManager.VERTICAL
                    ,false);

            viewHolder.recyclerView.setLayoutManager(linearLayoutManager);
            // The swipe and drag callback wraps the adapter, and onStartDrag passes drags to the
            // ItemTouchHelper built from it.
            mItemTouchHelper = new SimpleItemTouchHelperCallback(homeSettingListAdapter);

            itemTouchHelper = new ItemTouchHelper(mItemTouchHelper);
            itemTouchHelper.attachToRecyclerView(viewHolder.recyclerView);

            viewHolder.recyclerView.setAdapter(homeSettingListAdapter);

        }

        //button
        if(viewHolder.backBtn != null){
            viewHolder.backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if(viewHolder.editBtn != null){
            viewHolder.editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drag mode shows the upload button in place of the edit button, and the text
                    // button reverses this.
                    isDragging = true;
                    homeSettingListAdapter.setIsDragging(isDragging);
                    Log.v("isDragging",""+isDragging);
                    viewHolder.textBtn.setVisibility(View.VISIBLE);
                    viewHolder.editBtn.setVisibility(View.GONE);
                }
            });
        }
        if(viewHolder.textBtn != null){
            viewHolder.textBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //upload
                    quavonexAPI.updatePlaceGroupOrder(homeList);

                    // Drag mode is cleared here without waiting for the reply; onUpdatePlaceOrder
                    // clears it again and then re-lists.
                    isDragging = false;
                    homeSettingListAdapter.setIsDragging(isDragging);
                    viewHolder.textBtn.setVisibility(View.GONE);
                    viewHolder.editBtn.setVisibility(View.VISIBLE);

                }
            });
        }

    }



    @Override
    public void onSuccess(QuavonexAPI.QuavonexAPICallback code){
        switch (code){
            case onListPlace:{
                // Skipped during a reorder so the list the user is arranging is not replaced by
                // the server's order.
                if(isDragging){
                    break;
                }
                homeList.clear();
                homeList.addAll(quavonexAPI.getPlaceGroups());
                homeSettingListAdapter.notifyDataSetChanged();
                break;
            }
            case onUpdatePlaceOrder: {
                //refresh all
                isDragging = false;
                homeSettingListAdapter.setIsDragging(isDragging);
                // After a saved order, the list is fetched again so it shows the order the server
                // now holds.
                quavonexAPI.listPlaceGroup();
                break;
            }
            default:{
                break;
            }


        }

    }


    @Override
    public void onFail(QuavonexAPI.QuavonexAPICallback code){

    }

    public void startRefresh(){
        if(handler != null){
            // The existing callback is removed before posting, so calling this twice still leaves
            // one polling chain, not two.
            handler.removeCallbacks(refreshHomeListRunnable);
            handler.post(refreshHomeListRunnable);
        }
    }

    public void stopRefresh(){
        if(handler != null){
            handler.removeCallbacks(refreshHomeListRunnable);
        }
    }

    Runnable refreshHomeListRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reschedules itself even when a poll is skipped, so polling keeps going
            // until stopRefresh removes it.
            if(!isDragging){
                quavonexAPI.listPlaceGroup();
            }

            if(handler != null){
                handler.removeCallbacks(refreshHomeListRunnable);
                // 3000 * 4 + 2000 = 14000 ms between polls.
                handler.postDelayed(refreshHomeListRunnable,3000 * 4 + 2000);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The saved language is applied to the default locale and the resources before polling
        // starts. onPause stops polling, so no requests are sent while the screen is in the
        // background.
        Locale locale = getCurrentLanguage();
        Locale.setDefault(locale);
        Configuration conf = new Configuration();
        conf.locale = locale;
        getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
        startRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRefresh();
    }

    private class ViewHolder {
        RecyclerView recyclerView;
        ImageView editBtn,textBtn,backBtn;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called through the OnStartDragListener given to the adapter, and starts a drag on that
        // row.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback code, JSONObject resultJsonOjb){

    }
}
