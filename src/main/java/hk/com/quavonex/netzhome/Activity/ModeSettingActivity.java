/*
 * Shows a two-row list (preset and mute) and lets the user switch the account mode on the server.
 * onCreate shows a progress dialog, builds the list with activatedItem at its default of 0, and
 * calls getMode. That reply, and the reply to each setMode, goes to ModeBubble, which maps the
 * server mode to a row index and tells the adapter which row is active. Only getMode's callbacks
 * dismiss the dialog.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.mobeta.android.dslv.DragSortListView;

import hk.com.quavonex.netzhome.Adapter.MasterModeAdapter2;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class ModeSettingActivity extends LocalizationActivity
{
    Context mContext;
    ImageView backBtn;
    DragSortListView dragSortListView;
    ProgressDialog dialog;
    MasterModeAdapter2 alarmAdapter;
    ImageView preset_tick;
    RelativeLayout presetLayout;
    ImageView mute_tick;
    RelativeLayout muteLayout;
    /**
     * Row index the adapter marks as active: 0 for ALERT, SAFE or SILENT and 1 for OFF; any other
     * mode leaves it unchanged.
     */
    int activatedItem;

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the chosen language to the base context's resources on each resume, so strings
        // loaded afterwards use it.
        Locale current = getCurrentLanguage();
        Locale.setDefault(current);
        Configuration config = new Configuration();
        config.locale = current;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_setting);

        mContext = this;
        backBtn = findViewById(R.id.mode_setting_backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dragSortListView = findViewById(R.id.mode_setting_dragSortListView);

        // Shown before the list is built and the network call is made; getMode's success, failure
        // and exception paths all dismiss it.
        dialog = ProgressDialog.show(mContext, null, null, true);
        dialog.setCancelable(false);
        dialog.setMessage(null);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.progressdialog_trans);

        // initlist must run before getMode, because ModeBubble uses alarmAdapter.
        initlist();

        getMode();



    }

    private void initlist()
    {
        ArrayList<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.mode_setting_preset));
        list.add(getResources().getString(R.string.mode_setting_mute));

        alarmAdapter = new MasterModeAdapter2(mContext,
                R.layout.bubble_notification_listitem_cell,list, activatedItem);

        dragSortListView.setAdapter(alarmAdapter);

        dragSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Log.v("OnItemClick", position + "");
                // Row position maps to a mode: 0 sends SAFE and 1 sends OFF. The active mark moves
                // only after the server confirms.
                switch(position)
                {
                    case 0://set to SAFE
                        setMode("SAFE");
                        break;
                    case 1://set to OFF
                        setMode("OFF");
                        break;
                }
            }
        });
    }

    void setMode(String mode)
    {
        // When offline, the tap is dropped without any message.
        if (!API_Resources.isOnline(mContext)) return;

        RetrofitAPI.updateUserMode(mode, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject resJson = new JSONObject(response);
                    // Replies other than 200, and onFail, leave the marked row unchanged.
                    if(resJson.getString("resCode").equals("200"))
                    {
                        ModeBubble(resJson);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {

            }
        });

    }


    /**
     * Fetches the user's current mode.
     */
    public void getMode()
    {
        RetrofitAPI.getUserMode(new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject resJson = new JSONObject(response);
                    if(resJson.getString("resCode").equals("200"))
                    {
                        ModeBubble(resJson);
                    }
                    dialog.dismiss();
                }
                catch (Exception e) {
                    dialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {
                dialog.dismiss();
            }
        });

    }




    /**
     * Reads resData.mode; any parse error is swallowed, so the list keeps its previous state.
     */
    private void ModeBubble(JSONObject json)
    {
        try
        {
            //parse json
            String mode = json.getJSONObject("resData").getString("mode");

            switch(mode)
            {
                case "ALERT":
                    activatedItem = 0;
                    break;

                case "SAFE":
                    activatedItem = 0;
                    break;

                case "SILENT":
                    activatedItem = 0;
                    break;

                case "OFF":
                    activatedItem = 1;
                    break;

                default:
                    break;
            }

            alarmAdapter.setActivedItem(activatedItem);
            alarmAdapter.notifyDataSetChanged();

        }
        catch (Exception e)
        {

        }

    }
}
