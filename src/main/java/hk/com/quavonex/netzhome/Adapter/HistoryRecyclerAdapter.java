/*
 * Binds a list of DeviceHistoryRecord entries into history_list_item rows of a RecyclerView, one
 * row per record. For each row, onBindViewHolder first uses checkStatus and checkTime to decide
 * which views show. It then picks the label and dot from the record's status and a two-character
 * code cut from deviceId. Last, it formats the record's date as a time and, for the first record
 * of each calendar day, as a group header. Whether a header shows depends on the record above it,
 * so the order of the list decides where day groups break.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hk.com.quavonex.netzhome.Model.DeviceHistoryRecord;
import hk.com.quavonex.netzhome.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryRecyclerAdapter extends RecyclerView.Adapter<HistoryRecyclerAdapter.ViewHolder>  {
    private Context mContext;
    private String deviceId;

    /**
     * The list is stored as given, so changes the caller makes to it show only after the caller
     * notifies the adapter.
     */
    private List<DeviceHistoryRecord> histories;

    public HistoryRecyclerAdapter(Context context, String deviceId , List<DeviceHistoryRecord> histories ) {
        mContext = context;
        this.histories = histories;
        this.deviceId = deviceId;
    }
    // 全部行數
    @Override
    public int getItemCount() {
        return histories.size();
    }
    // 建立新View
    @Override
    public HistoryRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType ) {
        //填充Layout
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.history_list_item, parent,false);
        return new HistoryRecyclerAdapter.ViewHolder(view);
    }

    /**
     * True when a record exists at position and has a non-empty status; it decides whether the dot
     * and label show.
     */
    private boolean checkStatus(int position){
        return histories.size() > position && histories.get(position).getStatus() != null && !histories.get(position).getStatus().isEmpty();
    }
    /**
     * True when the record has a date and a time that is neither null nor zero; only then are the
     * time and day header filled.
     */
    private boolean checkTime(int position){
        return histories.size() > position && histories.get(position).getTime() != null && histories.get(position).getTime() != 0 && histories.get(position).getDate() != null;
    }
    //set data to item
    @Override
    public void onBindViewHolder(HistoryRecyclerAdapter.ViewHolder holder, int position ) {
        // Visibility is set on every bind because rows are reused, so a row that showed a status
        // must be cleared when it next shows a record without one; the header layout uses GONE so
        // a row with no time takes no header space.
        holder.image.setVisibility(checkStatus(position)?View.VISIBLE:View.INVISIBLE);
        holder.alert_type.setVisibility(checkStatus(position)?View.VISIBLE:View.INVISIBLE);
        holder.group_date.setVisibility(checkTime(position)?View.VISIBLE:View.INVISIBLE);
        holder.time.setVisibility(checkTime(position)?View.VISIBLE:View.INVISIBLE);
        holder.group_date_layout.setVisibility(checkTime(position)?View.VISIBLE:View.GONE);

        if(histories.get(position).getStatus() != null && histories.get(position).getStatus().isEmpty() == false)
            switch (deviceId.substring(5, 7)) {
                case "06":
                    switch (histories.get(position).getStatus()) {
                        case "OFF":
                            holder.alert_type.setText(R.string.history_close);
                            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dot_green));
                            break;
                        case "ON":
                            holder.alert_type.setText(R.string.history_open);
                            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dot_red));
                            break;
                        default:
                            holder.alert_type.setText(R.string.Alert);
                            break;
                    }
                    break;
                // For this code, ON and OFF both use the red dot and differ only in label text.
                case "1A":
                    switch (histories.get(position).getStatus()) {
                        case "ON":
                            holder.alert_type.setText(R.string.wt21_one_click);
                            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dot_red));
                            break;
                        case "OFF":
                            holder.alert_type.setText(R.string.wt21_double_click);
                            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dot_red));
                            break;
                        default:
                            holder.alert_type.setText(R.string.Alert);
                            break;
                    }
                    break;
                // Any other code shows the generic alert label with a green dot, whatever the
                // status.
                default:
                    holder.alert_type.setText(R.string.Alert);
                    holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dot_green));
                    break;
            }

        if(histories.get(position).getTime() != null && histories.get(position).getTime() != 0 && histories.get(position).getDate() != null ) {
            Date date = histories.get(position).getDate();
            SimpleDateFormat timeDateFormat;
            // The time follows the device's 24-hour setting, so 13:05:09 shows as "13:05:09" or as
            // "01:05:09 PM".
            timeDateFormat = getIs24Format() ? new SimpleDateFormat("HH:mm:ss", Locale.US) : new SimpleDateFormat("hh:mm:ss aa", Locale.US);
            String time = timeDateFormat.format(date);
            holder.time.setText(time);

            // The header shows on the first row and on any row whose day differs from the row
            // above, so records from one day sorted together share one header.
            if(position == 0 || checkPreviousDate(position)){
                SimpleDateFormat groupDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
                String groupDate = groupDateFormat.format(date);
                // Comparing the formatted "dd MMM yyyy" strings matches on calendar day and
                // ignores time of day, so a record from earlier today reads as today.
                if (groupDateFormat.format(new Date()).equals(groupDate))
                    holder.group_date.setText(R.string.today);
                else
                    holder.group_date.setText(groupDate);
            } else {
                // A row on the same day as the row above drops its header entirely, overriding the
                // VISIBLE set earlier for records with a time.
                holder.group_date_layout.setVisibility(View.GONE);
            }
        }

        Log.v("getItemCount" , "" + histories.size());
    }

    private Boolean getIs24Format(){
        return DateFormat.is24HourFormat(mContext);
    }

    /**
     * Compares the calendar day of this record and the one above it by formatting both as "dd MMM
     * yyyy". It returns true when they differ and false when either date is null, which hides the
     * header.
     */
    private boolean checkPreviousDate(int position) {
        if(position==0) return true;
        Date previous = histories.get(position -1).getDate();
        Date current = histories.get(position).getDate();

        SimpleDateFormat groupDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        if(previous==null|| current==null) return false;
        String previousDate = groupDateFormat.format(previous);
        String currentDate = groupDateFormat.format(current);
        return !previousDate.equals(currentDate);
    }


    /**
     * Returns the base value, so every row uses the single layout from onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    /**
     * Holds the row's views, looked up once when the row is created so that binding does not
     * search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView group_date ;
        private ImageView image ;
        private TextView alert_type;
        private TextView time;
        private RelativeLayout group_date_layout;
        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.history_listitem_image);
            alert_type =  (TextView) itemView.findViewById(R.id.history_listitem_status);
            time = (TextView) itemView.findViewById(R.id.history_listitem_date);
            group_date = itemView.findViewById(R.id.history_listitem_group_date);
            group_date_layout = itemView.findViewById(R.id.history_listitem_group_date_layout);
        }

    }
}
