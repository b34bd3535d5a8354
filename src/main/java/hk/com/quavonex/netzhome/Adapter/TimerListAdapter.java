/*
 * Fills an AdapterView list with one row per timer of a device: its number, its start and end
 * times in 24-hour form or converted to 12-hour form, the weekday letters colored by the low seven
 * bits of dayFlag, and an on/off switch image. The public device and subID fields must be set
 * before the first row is built, because getView reads device.deviceType and a row tap reads
 * device.id. Each row's switch keeps the timer bound to it in its tag; tapping the switch runs
 * toggleEnable, which flips bit 0x80 of dayFlag right away, sends the change to the device, and
 * flips the bit back if the device reports failure. Tapping the rest of the row opens
 * RuleTimerActivity for that timer.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hk.com.quavonex.netzhome.Activity.RuleTimerActivity;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.Model.NexusWPDevice;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;

public class TimerListAdapter extends ArrayAdapter<NexusWPDevice.Timer> {

    Context context;
    /**
     * Holds the same list given to the ArrayAdapter superclass, so indexes here match the rows the
     * adapter reports.
     */
    private ArrayList<NexusWPDevice.Timer> timers = null;
    public int subID;
    public NexusDevice device;
    /**
     * Set in getView from the device type when a row is first inflated; for types other than
     * sensor, socket and light they stay at their initial 0.
     */
    private int buttonOnResID;
    private int buttonOffResID;


    public TimerListAdapter(Context context, int resource, ArrayList timers) {
        super(context, resource, timers);
        this.timers = timers;
        this.context = context;
    }

    private class ViewHolder {
        TextView timerID;
        TextView timerDetail;
        TextView timerDesctiption;
        ImageView btnSwitch;

        LinearLayout linearLayout;
    }
    /**
     * Follows the phone's 12/24-hour setting, read on every bind, so a change shows the next time
     * a row is bound.
     */
    private Boolean getIs24Format() {
        return DateFormat.is24HourFormat(context);
    }

    private void updateCell(final ViewHolder holder, final int position) {
        // 7f = 01111111, the low 7 bits are the weekday flags

        NexusWPDevice.Timer timer = this.timers.get(position);
        // The compound AND keeps temp a byte; for example dayFlag 0x85 becomes 0x05, which marks
        // Sunday and Tuesday, since bit 0 maps to weekString[0].
        byte temp = Byte.valueOf(timer.dayFlag);
        temp &= 0x7f;

        // Index order matches the bit order tested below: Sunday is bit 0 and Saturday is bit 6.
        String weekString[] = {
                this.getContext().getResources().getString(R.string.weekdays_sun_1digit),
                this.getContext().getResources().getString(R.string.weekdays_mon_1digit), 
                this.getContext().getResources().getString(R.string.weekdays_tue_1digit), 
                this.getContext().getResources().getString(R.string.weekdays_wed_1digit), 
                this.getContext().getResources().getString(R.string.weekdays_thu_1digit), 
                this.getContext().getResources().getString(R.string.weekdays_fri_1digit), 
                this.getContext().getResources().getString(R.string.weekdays_sat_1digit)
        };
        String dayFlagString = "";
        for(int i = 0; i < 7; i++) {
            if (((temp >> i) & 0x1) == 1) {
                // Masking drops the alpha byte so the color fits "#RRGGBB", for example 0xFF336699
                // gives "#336699"; the font tags are turned into styled text by Html.fromHtml
                // further down.
                dayFlagString += "<font color=" + String.format("#%06X", this.getContext().getResources().getColor(R.color.detail_activity_dayflag_colorActive) & 0xFFFFFF) + ">" + weekString[i] + "</font> ";
            } else {
                dayFlagString += "<font color=" + String.format("#%06X", this.getContext().getResources().getColor(R.color.detail_activity_dayflag_colorInactive) & 0xFFFFFF) + ">" + weekString[i] + "</font> ";
            }
        }

        // Numbers rows from 1, so position 0 shows "1.".
        holder.timerID.setText(String.format("%d.", position + 1));
        if (getIs24Format()) {
            holder.timerDetail.setText(String.format("%s - %s", timer.start.debugString(), timer.end.debugString()));
        }
        else {
            String startString = timer.start.debugString();
            // A string containing "-" is shown unchanged; otherwise its first two characters are
            // read as the hour. For example "00:30" gives "12:30 AM", "12:05" gives "12:05 PM",
            // "13:45" gives "1:45 PM", and "09:15" gives "9:15 AM", since parseInt drops the
            // leading zero.
            if (!startString.contains("-")) {
                switch (Integer.parseInt(startString.substring(0, 2))) {
                    case 0:
                        startString = "12" + startString.substring(2) + " AM";
                        break;
                    case 12:
                        startString = "12" + startString.substring(2) + " PM";
                        break;
                    default:
                        if (Integer.parseInt(startString.substring(0, 2)) > 12) {
                            startString = (Integer.parseInt(startString.substring(0, 2)) % 12) + startString.substring(2) + " PM";
                        } else {
                            startString = (Integer.parseInt(startString.substring(0, 2))) + startString.substring(2) + " AM";
                        }
                        break;
                }
            }

            String endString = timer.end.debugString();
            // Same conversion as the start time, applied to the end time.
            if (!endString.contains("-")) {
                switch (Integer.parseInt(endString.substring(0, 2))) {
                    case 0:
                        endString = "12" + endString.substring(2) + " AM";
                        break;
                    case 12:
                        endString = "12" + endString.substring(2) + " PM";
                        break;
                    default:
                        if (Integer.parseInt(endString.substring(0, 2)) > 12) {
                            endString = (Integer.parseInt(endString.substring(0, 2)) % 12) + endString.substring(2) + " PM";
                        } else {
                            endString = (Integer.parseInt(endString.substring(0, 2))) + endString.substring(2) + " AM";
                        }
                        break;
                }
            }

            holder.timerDetail.setText(String.format("%s - %s", startString, endString));
        }

        holder.timerDesctiption.setText(Html.fromHtml(dayFlagString));

        // The enabled state picks between the device-type images chosen in getView; an enabled
        // switch is tinted with the accent color except when AppID is "200", and a disabled one
        // has its tint cleared.
        holder.btnSwitch.setImageResource(timer.getIsEnable() ? buttonOnResID : buttonOffResID);
        if (timer.getIsEnable()) {
            // only apply the color filter when the AppID is not "200"
            if (!Common.AppID.equals("200")) {
                holder.btnSwitch.setColorFilter(ContextCompat.getColor(context, R.color.accent));
            }
        }
        else {
            holder.btnSwitch.setColorFilter(null);
        }


        // The tag is how both click listeners find this row's current timer after the view is
        // recycled for another position.
        holder.btnSwitch.setTag(timer);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // Views, click listeners and the on/off image ids are set up only when a row is inflated;
        // recycled rows reuse them through the holder stored in the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.timer_cell, parent, false);
            holder = new ViewHolder();
            holder.timerID = (TextView) convertView.findViewById(R.id.lblTimerID);
            holder.timerDetail = (TextView) convertView.findViewById(R.id.lblDetail);
            holder.timerDesctiption = (TextView) convertView.findViewById(R.id.lblDesctiption);
            holder.btnSwitch = (ImageView) convertView.findViewById(R.id.btnSwitch);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.timer_cell_linearLayout);
            // the timer currently bound to the cell is kept in the switch's tag, as cells are recycled
            holder.btnSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleEnable((NexusWPDevice.Timer) v.getTag());
                }
            });

            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NexusWPDevice.Timer timer = (NexusWPDevice.Timer) holder.btnSwitch.getTag();
                    Intent intent = new Intent(context, RuleTimerActivity.class);
                    intent.putExtra("isDeviceTimer", true);
                    intent.putExtra("timerId", timer.id);
                    // Passes the device id, the timer's id and string form, and subID, so the
                    // timer screen can find and edit this exact timer.
                    intent.putExtra("id", device.id);
                    intent.putExtra("timerString", timer.toString());
                    intent.putExtra("deviceSubId", subID);
                    context.startActivity(intent);
                }
            });

            convertView.setTag(holder);
            // The image ids live in adapter fields, not the holder, so all rows share the pair
            // chosen for the device's type.
            switch (device.deviceType) {
                case DeviceSensor:
                    if (Common.AppID.equals("200")) {
                        buttonOnResID = R.drawable.cross_red;
                    }
                    else {
                        buttonOnResID = R.drawable.cross_on;
                    }

                    buttonOffResID = R.drawable.cross_off;
                    break;
                case DeviceSocket:
                    buttonOnResID = R.drawable.tick;
                    buttonOffResID = R.drawable.cross;
                    break;
                case DeviceLight:
                    buttonOnResID = R.drawable.tick;
                    buttonOffResID = R.drawable.cross;
                    break;
                default:
                    break;
            }

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        // Sizes each row to 24.5% of the list's measured height, so about four rows fill it: a
        // 1000 px list gives 245 px rows. Before the list is measured h is 0 and the row keeps its
        // inflated height.
        int h = (int)(parent.getMeasuredHeight() * 0.245f);
        if(h != 0) {
            params.height = h;
            convertView.setLayoutParams(params);
        }

        // Binding runs for new and recycled rows alike, so every visible row reflects the current
        // timer list.
        updateCell(holder, position);

        return convertView;
    }

    private void toggleEnable(final NexusWPDevice.Timer timer) {
        // Sets bit 0x80 when the timer is off and clears it when it is on, keeping the low seven
        // day bits: 0x05 becomes 0x85, and 0x85 becomes 0x05.
        timer.dayFlag = (byte) (((byte) (timer.getIsEnable() ? 0 : 0x80)) | (byte)(timer.dayFlag & 0x7f));
        // update device scheduler

        switch (device.deviceType) {
            // Sockets and lights send their timers for subID; sensors send the whole scheduler;
            // other types change only locally. On failure the local flag is restored.
            case DeviceSocket:
            case DeviceLight:
                ((NexusWPDevice) device).setTimers(this.subID, new NexusWPDevice.SetTimerInterface() {
                    @Override
                    public void onSuccess() {
                        notifyDataSetChanged();
                    }
                    @Override
                    public void onFail() {
                        // XOR with 0x80 undoes exactly the flip made above, leaving the day bits
                        // as they were.
                        timer.dayFlag = (byte) (timer.dayFlag ^ 0x80);
                        notifyDataSetChanged();
                    }
                });
                break;
            case DeviceSensor:
                this.device.setScheduler(new NexusDevice.SetTimerInterface() {
                    @Override
                    public void onSuccess() {
                        notifyDataSetChanged();
                    }
                    @Override
                    public void onFail() {
                        timer.dayFlag = (byte) (timer.dayFlag ^ 0x80);
                        notifyDataSetChanged();
                    }
                });
                break;
        }

        // Redraws right away so the switch shows the new state before the device replies.
        this.notifyDataSetChanged();
    }
}
