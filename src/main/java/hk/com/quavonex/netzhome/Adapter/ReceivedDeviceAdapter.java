/*
 * Lists pending device IDs, one row per string, each with accept and reject buttons, a text label
 * and an icon. getView builds a row or reuses one, binds both buttons to the row's position, and
 * fills the label and icon from the two characters at indices 5 and 6 of the ID. A tap sends that
 * ID to RetrofitAPI's accept or reject call, but only while the device is online. After a success
 * reply, the ID is removed from mDeviceIDs, the list the superclass also serves rows from. The
 * list view is then invalidated so the row goes away.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import java.util.List;

import org.json.JSONObject;

public class ReceivedDeviceAdapter extends ArrayAdapter<String> {

    /**
     * Log tag, the runtime simple class name, used when binding a row fails.
     */
    final String TAG = this.getClass().getSimpleName();
    /**
     * Same list object that was handed to the superclass, so removing an ID here also shortens
     * what getItem and getCount see; remove needs a mutable list.
     */
    private List<String> mDeviceIDs;

    private final Context mContext;

    /**
     * resource goes to ArrayAdapter, but getView ignores it and inflates received_device_list_item
     * itself.
     */
    public ReceivedDeviceAdapter(@NonNull Context context, int resource, @NonNull List<String> objects) {
        super(context, resource, objects);
        mDeviceIDs = objects;
        mContext = context;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final String itemData = getItem(position);
        View view = convertView;

        // Views are looked up only when a row is first inflated; a recycled convertView already
        // carries its ViewHolder as its tag.
        if(convertView == null) {
            view = LayoutInflater.from(getContext())
                    .inflate(R.layout.received_device_list_item, null);
            ViewHolder holder = new ViewHolder();

            holder.Accept = (ImageView) view.findViewById(R.id.received_devices_accept);
            holder.Reject = (ImageView) view.findViewById(R.id.received_devices_reject);
            holder.thumbnail = (ImageView) view.findViewById(R.id.received_devices_thumbnail);

            holder.DeviceId = (TextView) view.findViewById(R.id.received_devices_id);

            view.setTag(holder);
        }

        // listeners are bound on every call so recycled rows act on their current position
        ViewHolder listenerHolder = (ViewHolder) view.getTag();
        // The position captured here is turned back into an ID only when the button is tapped,
        // inside ReplyReceivedDeviceViaInternet.
        listenerHolder.Accept.setOnClickListener(new View.OnClickListener() {                     //add listener
            @Override
            public void onClick(View v) {
                ReplyReceivedDeviceViaInternet(true, position);
            }
        });
        listenerHolder.Reject.setOnClickListener(new View.OnClickListener() {                     //add listener
            @Override
            public void onClick(View v) {
                ReplyReceivedDeviceViaInternet(false, position);
            }
        });

        try{
            ViewHolder tag = (ViewHolder) view.getTag();


            // Labels get a title line only when Common.AppID is "200"; otherwise the bare ID is
            // shown.
            if (Common.AppID.equals("200")) {

                String subString = "04";

                // IDs of 7 characters or fewer keep the "04" code; longer ones use indices 5 and
                // 6, so an ID such as "ABCDE05XY" yields "05".
                if (itemData.length() > 7) {
                    subString = itemData.substring(5, 7);
                }

                String deviceTitle = "";

                // Maps the two-character code to a default name string; any code not listed falls
                // back to the "04" name.
                switch (subString) {
                    case "04" :
                        deviceTitle = mContext.getString(R.string.device_default_name_04);
                        break;
                    case "05" :
                        deviceTitle = mContext.getString(R.string.device_default_name_05);
                        break;
                    case "06" :
                        deviceTitle = mContext.getString(R.string.device_default_name_06);
                        break;
                    case "07" :
                        deviceTitle = mContext.getString(R.string.device_default_name_07);
                        break;
                    case "08" :
                        deviceTitle = mContext.getString(R.string.device_default_name_08);
                        break;
                    case "09" :
                        deviceTitle = mContext.getString(R.string.device_default_name_09);
                        break;
                    case "10" :
                        deviceTitle = mContext.getString(R.string.device_default_name_10);
                        break;
                    // These six codes all share the _11 name.
                    case "11" :
                    case "91" :
                    case "92" :
                    case "93" :
                    case "94" :
                    case "95" :
                        deviceTitle = mContext.getString(R.string.device_default_name_11);
                        break;
                    case "12" :
                        deviceTitle = mContext.getString(R.string.device_default_name_12);
                        break;
                    case "13" :
                        deviceTitle = mContext.getString(R.string.device_default_name_13);
                        break;
                    case "14" :
                        deviceTitle = mContext.getString(R.string.device_default_name_14);
                        break;
                    case "15" :
                        deviceTitle = mContext.getString(R.string.device_default_name_15);
                        break;
                    case "17" :
                        deviceTitle = mContext.getString(R.string.device_default_name_17);
                        break;
                    case "18" :
                        deviceTitle = mContext.getString(R.string.device_default_name_18);
                        break;
                    case "19" :
                        deviceTitle = mContext.getString(R.string.device_default_name_19);
                        break;
                    case "20" :
                        deviceTitle = mContext.getString(R.string.device_default_name_20);
                        break;
                    // These four codes share the _21 name.
                    case "21" :
                    case "22" :
                    case "24" :
                    case "25" :
                        deviceTitle = mContext.getString(R.string.device_default_name_21);
                        break;
                    case "23" :
                        deviceTitle = mContext.getString(R.string.device_default_name_23);
                        break;
                    // "01" reuses the _05 name rather than having its own.
                    case "01" :
                        deviceTitle = mContext.getString(R.string.device_default_name_05);
                        break;
                    case "1A" :
                        deviceTitle = mContext.getString(R.string.device_default_name_1A);
                        break;
                    default:
                        deviceTitle = mContext.getString(R.string.device_default_name_04);
                        break;
                }
                // Title on the first line, full ID on the second.
                tag.DeviceId.setText(String.format("%s\n%s", deviceTitle, itemData));
            }
            else {
                tag.DeviceId.setText(itemData);
            }


            // Tints the icon with the accent color.
            tag.thumbnail.setColorFilter(ContextCompat.getColor(mContext, R.color.accent));
            // The icon is the placeholder resource NexusDevice.getIconResId picks for the same two
            // characters, taken here without the length check, so an ID under 7 characters throws,
            // the catch logs it, and the label set above stays while no icon is loaded.
            Glide.with(mContext)
                    .load("")
                    .override(200, 200)
                    .centerCrop()
                    .placeholder(NexusDevice.getIconResId(itemData.substring(5, 7)))
                    .into(tag.thumbnail);
        }catch(Exception ex) {
            // A binding failure is only logged at info level; the row is still returned.
            Log.i(TAG, ex.getMessage());
        }

        return view;
    }

    /**
     * Sends the reply for the row at position and, on a success body, drops that ID from the list.
     */
    private void ReplyReceivedDeviceViaInternet(boolean acceptOrNot, final int position){
        // With no connection it returns at once, sending nothing and showing nothing.
        if(!API_Resources.isOnline(mContext)) return;

        // The ID is read at tap time from the index bound in getView, so it matches the row as
        // long as the list has not changed since that bind.
        final String deviceID = mDeviceIDs.get(position);



        if(acceptOrNot){
            // Accept and reject share identical success handling; only the RetrofitAPI call
            // differs.
            RetrofitAPI.acceptReceivedDevice(deviceID, new RetrofitAPI.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // Only a body that API_Resources.checkSuccess approves removes the ID; a
                        // body that is not JSON throws in the JSONObject constructor and is
                        // printed by the catch.
                        if(API_Resources.checkSuccess(object)){
                            // Removes by the ID, not by the index captured when the listeners
                            // were bound.
                            mDeviceIDs.remove(deviceID);
                            // Tells the list view its data is no longer valid, so it rebuilds its
                            // rows from the shortened list.
                            ReceivedDeviceAdapter.this.notifyDataSetInvalidated();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A failed request leaves the list and its rows as they were.
                @Override
                public void onFail(String code) {

                }
            });
        }
        else{
            RetrofitAPI.rejectReceivedDevice(deviceID, new RetrofitAPI.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if(API_Resources.checkSuccess(object)){
                            mDeviceIDs.remove(deviceID);
                            ReceivedDeviceAdapter.this.notifyDataSetInvalidated();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String code) {

                }
            });
        }
    }


    /**
     * Caches a row's four views; stored as the row's tag so a reused row skips findViewById.
     */
    private class ViewHolder {

        ImageView Accept;

        ImageView Reject;

        ImageView thumbnail;

        TextView DeviceId;
    }

}
