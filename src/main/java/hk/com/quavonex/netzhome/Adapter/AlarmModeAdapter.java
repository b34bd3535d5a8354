/*
 * Binds a list of mode labels to rows, each showing an icon from a fixed four-entry drawable table
 * and the label. The row whose position equals the active index is coloured with the accent colour
 * and every other row dark grey. Rows keep their looked-up views in a holder stored in the view
 * tag.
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

public class AlarmModeAdapter extends ArrayAdapter<String> {

    /**
     * Indexed directly by row position, in the same order as the mode indices noted in the
     * constructor.
     */
    private int[] ModeImage = {
            R.drawable.alert_mode_off,
            R.drawable.chime_mode_off,
            R.drawable.silent_mode_off,
            R.drawable.off_mode_off
    };
    /**
     * Position of the highlighted row; a value outside the list leaves every row grey.
     */
    private int actived;
    List<String> list;
    public AlarmModeAdapter(Context context, int textViewResourceId, List<String> objects, int actived){
        super(context, textViewResourceId, objects);
        this.list = objects;
        this.actived = actived;
        //0 alert, 1 chime, 2 silent, 3 off
    }

    public View getView(final int position, View convertView, ViewGroup parent){
        View listItem = convertView;
        // Views are looked up when a row is first inflated; text, icon and colours are bound on every call.
        ViewHolder holder;
        if(listItem == null) {
            listItem = LayoutInflater.from(getContext()).inflate(R.layout.bubble_listitem_cell,parent,false);

            holder = new ViewHolder();
            holder.mode_image = (ImageView)listItem.findViewById(R.id.alarm_mode_image);
            holder.mode_text = (TextView)listItem.findViewById(R.id.alarm_mode_text);
            listItem.setTag(holder);
        } else {
            holder = (ViewHolder)listItem.getTag();
        }
            if(position != getCount())
                holder.mode_image.setImageDrawable(getContext().getResources().getDrawable(ModeImage[position]));
            else {
                View line = listItem.findViewById(R.id.bubble_listitem_cell_bottomLine);
                line.setVisibility(View.GONE);
            }
            holder.mode_text.setText(list.get(position));
            // Both branches set text and icon colour, so a recycled row that was highlighted
            // before loses the accent colour.
            if(position == actived){
                holder.mode_text.setTextColor(getContext().getResources().getColor(R.color.accent));
                holder.mode_image.setColorFilter(ContextCompat.getColor(getContext(), R.color.accent));
            }
            else{
                holder.mode_text.setTextColor(getContext().getResources().getColor(R.color.darkGrey));
                holder.mode_image.setColorFilter(ContextCompat.getColor(getContext(), R.color.darkGrey));
            }
        return listItem;
    }

    private class ViewHolder{
        ImageView mode_image;
        TextView mode_text;
    }
}
