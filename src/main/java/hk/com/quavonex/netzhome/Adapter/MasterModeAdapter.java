/*
 * Shows a list of mode names, each with an icon, in an AdapterView. The active mode's text and
 * icon use the on color and all others the off color. The list goes to the ArrayAdapter as its
 * data, so the row count is the list size, while icons come from a fixed table indexed by row
 * position. Holders are stored as view tags and reused.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hk.com.quavonex.netzhome.R;

import java.util.List;

public class MasterModeAdapter extends ArrayAdapter<String> {
    List<String> list;
    private int actived;
    /**
     * Icons are picked by row position: the first row gets the first icon and the second row the
     * second. A row at position 2 or higher has no entry here and would throw.
     */
    private  int[] ModeImage = new int[]{
            R.drawable.chime_mode_off,
            R.drawable.off_mode_off
    };


    public MasterModeAdapter(Context context, int resource, List<String> list , int actived) {
        super(context, resource, list);
        this.list = list;
        this.actived = actived;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflator = LayoutInflater.from(getContext());
            convertView = inflator.inflate(R.layout.bubble_notification_listitem_cell, parent, false);

            holder = new ViewHolder();
            holder.mode_image = ( ImageView )convertView.findViewById(R.id.alarm_mode_image );
            holder.mode_text = ( TextView )convertView.findViewById(R.id.alarm_mode_text );
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

            holder.mode_image.setImageDrawable(getContext().getResources().getDrawable(ModeImage[position]));
            // The last row hides its bottom divider; the others reset it to visible because rows
            // are reused.
            if(position !=getCount() - 1)
                convertView.findViewById(R.id.bubble_listitem_cell_bottomLine).setVisibility(View.VISIBLE);
            else{
                convertView.findViewById(R.id.bubble_listitem_cell_bottomLine).setVisibility(View.GONE);
            }

            holder.mode_text.setText(list.get(position));
            // The color filter tints the icon to match the text, so one icon serves both states.
            if(position == actived ){
                holder.mode_text.setTextColor(getContext().getResources().getColor(R.color.master_mode_on));
                holder.mode_image.setColorFilter(ContextCompat.getColor(getContext(), R.color.master_mode_on));
            }else{
                holder.mode_text.setTextColor(getContext().getResources().getColor(R.color.master_mode_off));
                holder.mode_image.setColorFilter(ContextCompat.getColor(getContext(), R.color.master_mode_off));
            }

        return convertView;
    }
    private class ViewHolder {
        TextView mode_text;
        ImageView mode_image;
    }
}
