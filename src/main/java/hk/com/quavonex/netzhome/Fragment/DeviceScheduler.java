/*
 * Shows the timer list for one device, or one plug of a multi-plug device, together with a clock
 * running in the device's own time zone and a DST toggle. onCreateView finds the device from the
 * "deviceID" argument and asks the server for its time zone. It then binds the views and calls
 * initViews, which fills the list from the device model and attaches the adapter. setTimeRunnable
 * reposts itself on a main-thread Handler every second to redraw the clock; onResume starts it and
 * onPause/onDestroy stop it. The static helpers turn a numeric hour offset plus the DST flag into
 * a GMT zone id used for formatting.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.quavonex.netzhome.Adapter.TimerListAdapter;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.Model.NexusWPDevice;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceScheduler extends DeviceSubScreenFragment {
    /**
     * Created once and kept across onCreateView calls; only the views it holds are replaced when
     * the layout is inflated again.
     */
    ViewHolder viewHolder;
    TimerListAdapter timerListAdapter;
    /**
     * Looked up from DeviceManager in onCreateView and again in each initViews call; while it is
     * null, updateView does nothing.
     */
    NexusDevice device;
    /**
     * Index into the NexusWPDevice plugs list for socket and light devices. It comes from the
     * constructor and is restored from saved state.
     */
    int device_sub_id;
    /**
     * Handed to the adapter when the adapter is first built, then cleared and refilled in place by
     * initViews rather than replaced.
     */
    ArrayList list;
    Context mContext;
    /**
     * Last time zone read from checkTimezoneSetting; the clock reads the copy stored in
     * device.timezone, not this field.
     */
    String timezone = null;
    Handler handler;

    /**
     * Redraws the clock and schedules itself again one second later, so one post keeps it ticking
     * until its callbacks are removed.
     */
    Runnable setTimeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                setTimeSting();
                if (handler != null) {
                    // Removing any other queued copy (for example one posted by onResume) before
                    // reposting keeps a single one-second chain instead of several stacked ones.
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    Runnable setDSTRunnable = new Runnable() {
        @Override
        public void run() {
            // An activated button means DST is on, so the request asks for the opposite: activated
            // sends "0", inactive sends "1".
            final String DST = viewHolder.dst_button.isActivated() ? "0" : "1";
            RetrofitAPI.setDeviceDST(device.id, DST, new RetrofitAPI.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject res = jsonObject.getJSONObject("resData");
                        // The button follows the server's "dst" value rather than the click
                        // itself. On onFail or a parse error it keeps its previous state.
                        device.dst = res.getBoolean("dst");
                        viewHolder.dst_button.setActivated(device.dst);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String error) {

                }
            });
        }
    };

    /**
     * Used when the system recreates the fragment; device_sub_id then comes back from the saved
     * Bundle in onCreateView.
     */
    public DeviceScheduler() {
    }

    public DeviceScheduler(int sub_id) {
        device_sub_id = sub_id;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a fragment rebuilt by the no-argument constructor still shows the same plug's
        // timers.
        outState.putInt("device_sub_id", device_sub_id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null)
            device_sub_id = savedInstanceState.getInt("device_sub_id", device_sub_id);
        if (viewHolder == null) viewHolder = new ViewHolder();
        viewHolder.view = inflater.inflate(R.layout.fragment_device_scheduler, container, false);
        mContext = getContext();
        // Bound to the main looper, so setTimeRunnable always runs on the UI thread.
        if (handler == null) handler = new Handler(Looper.getMainLooper());

        try {
            // A missing "deviceID" argument or an unknown id ends in the catch below, and the view
            // is returned inflated but not filled.
            device = DeviceManager.getSharedManager().getDeviceByID(getArguments().getString("deviceID"));
            // Asynchronous: the answer usually arrives after initViews has run, so the clock stays
            // hidden until device.timezone is set here.
            RetrofitAPI.checkTimezoneSetting(device.id, new RetrofitAPI.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Log.i("scheduler", jsonObject.getJSONObject("resData").toString());
                        if (API_Resources.checkSuccess(jsonObject)) {
                            // Read from resData.deviceFeverData.timezone, and only when
                            // API_Resources.checkSuccess accepts the response.
                            timezone = jsonObject.getJSONObject("resData").getJSONObject("deviceFeverData").getString("timezone");
                            if (device != null)
                                device.timezone = timezone;
                        }
                    } catch (JSONException e) {
                        // A malformed reply leaves the time zone unknown, so the timer list is
                        // dimmed and disabled.
                        setMaskVisible();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String error) {

                }
            });
            if (viewHolder.view != null) {
                viewHolder.timerView = (ListView) viewHolder.view.findViewById(R.id.timer_listView);
                viewHolder.dst_time = (TextView) viewHolder.view.findViewById(R.id.dst_time);
                viewHolder.dst_button = (ImageView) viewHolder.view.findViewById(R.id.dst_button);
            }

            initViews();

            // Product codes "97" and "96" hide the clock and DST block and skip the first post
            // here; onResume still posts setTimeRunnable afterwards.
            if (device.productCode.equals("97") || device.productCode.equals("96")) {
                viewHolder.view.findViewById(R.id.timer_topper_items).setVisibility(View.GONE);
            } else {
                if (handler != null) {
                    handler.removeCallbacks(setTimeRunnable);
                    handler.postDelayed(setTimeRunnable, 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewHolder.view;
    }

    /**
     * Reloads the device and copies its timers into list according to deviceType. It also wires
     * the DST button and draws the clock once; updateView calls it again after data changes.
     */
    private void initViews() {
        try {
            device = DeviceManager.getSharedManager().getDeviceByID(getArguments().getString("deviceID"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (device == null)
            return;
        // Only the sensor, socket and light types touch list. Any other type leaves it, and the
        // adapter, as they were.
        switch (device.deviceType) {
            case DeviceSensor:
                if (list == null)
                    list = new ArrayList<>();
                else
                    list.clear();
                // Sensor timers come straight from device.scheduler.
                if (device.scheduler.size() > 0) {
                    list.addAll(device.scheduler);
                }
                // The adapter is built once with the device and plug index; later calls only
                // refill list and leave device and subID as first set.
                if (timerListAdapter == null) {
                    timerListAdapter = new TimerListAdapter(mContext, R.id.timer_listView, list);
                    timerListAdapter.device = device;
                    timerListAdapter.subID = device_sub_id;
                }
                // Attached only when the ListView has no adapter yet, so repeated initViews calls
                // from updateView keep the existing binding.
                if (viewHolder.timerView != null && viewHolder.timerView.getAdapter() == null) {
                    viewHolder.timerView.setAdapter(timerListAdapter);
                }
                break;
            case DeviceSocket:
                if (list == null)
                    list = new ArrayList<>();
                else
                    list.clear();
                // Socket timers belong to the plug at device_sub_id of the NexusWPDevice.
                list.addAll(((NexusWPDevice) device).plugs.get(device_sub_id).timers);
                if (timerListAdapter == null) {
                    timerListAdapter = new TimerListAdapter(mContext, R.id.timer_listView, list);
                    timerListAdapter.device = device;
                    timerListAdapter.subID = device_sub_id;
                }
                if (viewHolder.timerView != null && viewHolder.timerView.getAdapter() == null) {
                    viewHolder.timerView.setAdapter(timerListAdapter);
                }
                break;
            case DeviceLight:
                if (list == null)
                    list = new ArrayList<>();
                else
                    list.clear();

                // A light device with no plugs leaves the list empty.
                if (((NexusWPDevice) device).plugs.size() > 0) {
                    list.addAll(((NexusWPDevice) device).plugs.get(device_sub_id).timers);
                }
                if (timerListAdapter == null) {
                    timerListAdapter = new TimerListAdapter(mContext, R.id.timer_listView, list);
                    timerListAdapter.device = device;
                    timerListAdapter.subID = device_sub_id;
                }
                if (viewHolder.timerView != null && viewHolder.timerView.getAdapter() == null) {
                    viewHolder.timerView.setAdapter(timerListAdapter);
                }
                break;
        }
        // The listener is installed again on each call, and the button's state is reset from
        // device.dst.
        if (viewHolder.dst_button != null) {
            viewHolder.dst_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDSTRunnable.run();
                }
            });
            viewHolder.dst_button.setActivated(device.dst);
        }
        // Draws the clock right away instead of waiting for the first one-second tick.
        setTimeSting();
    }

    private static Boolean getIs24Format(Context context){
        return DateFormat.is24HourFormat(context);
    }

    /**
     * mContext must be an Activity for the cast. The text is set even while hidden, in which case
     * it shows GMT+0 time.
     */
    private void setTimeSting(){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (viewHolder.dst_time != null) {
                    if (device.timezone == null) {
                        viewHolder.dst_time.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.dst_time.setVisibility(View.VISIBLE);
                    }
                    viewHolder.dst_time.setText(getTimeWithTZOffset(mContext, device.timezone, device.dst));
                }
            }
        });
    }

    /**
     * Formats the current instant in the zone built from tz and dst. For example, "8" without DST
     * in 24-hour mode uses GMT+8 with "HH:mm:ss"; a null tz falls back to "GMT+0".
     */
    public static String getTimeWithTZOffset(Context context, String tz, boolean dst){
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat;
        if (getIs24Format(context)) {
            // Locale.ENGLISH keeps the digits and the AM/PM marker the same whatever the phone's
            // language.
            dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        }else{
            dateFormat = new SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH);
        }
        String tzStr = tz != null ? getTimezoneString(tz, dst) : "GMT+0";
        dateFormat.setTimeZone(TimeZone.getTimeZone(tzStr));
        return dateFormat.format(date);
    }

    /**
     * Fractional offsets keep their minutes, and DST adds one hour. For example, "8" with dst gives "GMT+9",
     * and "-5" with dst gives -4, which becomes "GMT-4".
     */
    public static String getTimezoneString(String tz, boolean dst){
        // A non-numeric string throws NumberFormatException. For example, "5.5" without DST
        // becomes 330 minutes, then "GMT+5:30".
        double tzNum = Float.parseFloat(tz);
        int minutes = (int) Math.round(tzNum * 60) + (dst ? 60 : 0);
        // Integer division and remainder truncate toward zero. For "-3.5": minutes is -210, hour
        // is -3 and the remainder is -30, whose absolute value gives "GMT-3:30".
        int hour = minutes / 60;
        Log.v("timezone", hour + "");
        String mins = minutes % 60 != 0 ? String.format(Locale.ENGLISH, ":%02d", Math.abs(minutes % 60)) : "";
        // Zero minutes, such as "-1" with DST, takes this branch and gives "GMT+0".
        if (minutes >= 0) {
            return "GMT+" + hour + mins;
        }else{
            return "GMT-" + Math.abs(hour) + mins;
        }
    }

    @Override
    public String getTitle() {
        // Needs mContext, which is set only in onCreateView.
        return mContext.getResources().getString(R.string.off_time);
    }

    @Override
    public SubScreenType getType() {
        return SubScreenType.SubScreenScheduler;
    }

    /**
     * Does nothing until onCreateView has loaded a device; after that it refills list and tells
     * the adapter to redraw.
     */
    @Override
    public void updateView() {
        super.updateView();
        if (device == null) return;
        initViews();
        if (timerListAdapter != null) {
            timerListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Has effect only while device.timezone is still null; it greys the timer list to 30% opacity
     * and stops touches on it.
     */
    public void setMaskVisible() {
        if (device.timezone == null) {
            if (viewHolder != null) {
                Log.v("timezone", device.id + "null");
                if (viewHolder.timerView != null) {
                    viewHolder.timerView.setEnabled(false);
                    viewHolder.timerView.setClickable(false);
                    viewHolder.timerView.setAlpha(0.3f);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the clock with a one-second delay; the removal first prevents a second chain.
        if (handler != null){
            handler.removeCallbacks(setTimeRunnable);
            handler.postDelayed(setTimeRunnable, 1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // If onCreateView never created the handler, the NullPointerException is caught here.
            handler.removeCallbacks(setTimeRunnable);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            handler.removeCallbacks(setTimeRunnable);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void becomeActive() {
        super.becomeActive();
        // Sets the same flag the superclass method already sets.
        isActivate = true;
    }

    @Override
    public void becomeInactive() {
        super.becomeInactive();
        isActivate = false;
    }

    /**
     * Holds the inflated root view and the three child views found in it.
     */
    private class ViewHolder {
        View view;

        ListView timerView;
        TextView dst_time;
        ImageView dst_button;
    }
}
