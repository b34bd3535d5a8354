/*
 * Turns recording time strings into rows showing a date and a 12-hour time. Each string must start
 * with ten digits laid out as year (4), month (2), day (2) and hour (2). The date text is built
 * from the raw digits, and the time is formatted from a Calendar holding the parsed hour with
 * minutes set to zero.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hk.com.quavonex.netzhome.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CameraPlaybackAdapter extends ArrayAdapter<String> {

    ArrayList<String> mData;
    int resource;
    private Context mContext;
    protected LayoutInflater mInflater;

    public class ViewHolder{
        private TextView tvDate;
        private TextView tvTime;

    }
    ViewHolder holder = null;

    public CameraPlaybackAdapter(Context context, int resource, ArrayList<String> feeds){
        super(context, resource, feeds);
        this.mContext = context;
        this.mData = feeds;
        this.resource = resource;
        this.mInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        holder = null;
        View view = convertView;

        if(view == null){
            view = mInflater.inflate(R.layout.camera_playback_listitem_cell, parent, false);
            holder = new ViewHolder();
            holder.tvDate = (TextView) view.findViewById(R.id.playback_listitem_date);
            holder.tvTime = (TextView) view.findViewById(R.id.playback_listitem_time);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }

        // A string shorter than ten characters throws StringIndexOutOfBoundsException, and
        // non-digits throw NumberFormatException in the parsing below.
        String time_item = mData.get(position);
        String year = time_item.substring(0, 4);
        String month = time_item.substring(4, 6);
        String day = time_item.substring(6, 8);
        String hour = time_item.substring(8, 10);

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, Integer.parseInt(year));
        // Only the hour and minute of this Calendar reach the shown text; the date text comes
        // straight from the substrings.
        cal.set(Calendar.MONTH, Integer.parseInt(month));
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));

        Log.v("hour", "" + Integer.parseInt(hour));
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));

        cal.set(Calendar.MINUTE, 0);
        java.util.Date date = cal.getTime();

        String date_text = year + "-" + month +"-" + day;
        // The pattern prints the hour on a 12-hour clock with zero minutes and an English AM/PM
        // marker, e.g. hour digits "14" give "02:00 PM" and "00" give "12:00 AM".
        String time_text = new SimpleDateFormat("hh:00 aa", Locale.ENGLISH).format(date);

        holder.tvDate.setText(date_text);
        holder.tvTime.setText(time_text);

        return view;
    }

}
