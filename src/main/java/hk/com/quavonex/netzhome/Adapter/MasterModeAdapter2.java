/*
 * Shows a list of mode names with icons in an AdapterView and marks the active one with a tick
 * image, which setActivedItem can move. The row count comes from the list passed to the
 * ArrayAdapter, and the icons come from a two-entry table indexed by position. The last row hides
 * its bottom divider.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.com.quavonex.netzhome.R;

import java.util.List;

public class MasterModeAdapter2 extends ArrayAdapter<String> {
    private int actived;

    List<String> list;

    /**
     * Indexed by row position, so only positions 0 and 1 have an icon; any later row would go past
     * the end.
     */
    private  int[] ModeImage = new int[]{
            R.drawable.mode_setting_off,
            R.drawable.off
    };


    public MasterModeAdapter2(Context context, int resource, List<String> list , int actived) {
        super(context, resource, list);
        this.list = list;
        this.actived = actived;
    }

    /**
     * Changes only which row gets the tick; the caller must refresh the list for rows already
     * shown to update.
     */
    public void setActivedItem(int actived) {
        this.actived = actived;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflator = LayoutInflater.from(getContext());
            convertView = inflator.inflate(R.layout.bubble_notification_listitem_cell, parent, false);
        }

            // A new holder is built on each call and the views are looked up again, since nothing
            // is stored as the view tag.
            ViewHolder holder = new ViewHolder();
            holder.mode_image = ( ImageView )convertView.findViewById(R.id.alarm_mode_image );
            holder.mode_text = ( TextView )convertView.findViewById(R.id.alarm_mode_text );
        holder.tick_image = ( ImageView )convertView.findViewById(R.id.alarm_mode_tick );
            holder.mode_image.setImageDrawable(getContext().getResources().getDrawable(ModeImage[position]));
            if(position != getCount() - 1)
                convertView.findViewById(R.id.bubble_listitem_cell_bottomLine).setVisibility(View.VISIBLE);
            else{
                convertView.findViewById(R.id.bubble_listitem_cell_bottomLine).setVisibility(View.GONE);
            }

            holder.mode_text.setText(list.get(position));
            // Tick visibility is set both ways so that a reused row drops a stale tick.
            if(position == actived )
                holder.tick_image.setVisibility(View.VISIBLE);
        else
            holder.tick_image.setVisibility(View.INVISIBLE);

        return convertView;
    }
    private class ViewHolder {
        TextView mode_text;
        ImageView mode_image;
        ImageView tick_image;
    }
}
