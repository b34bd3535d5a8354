/*
 * Feeds a list of homes to an AdapterView, showing each PlaceGroup's name with a tick on the
 * active one. One extra last row leads to the home settings entry. The count is the list size plus
 * one, and getView treats the position equal to the list size as that extra row.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import hk.com.quavonex.netzhome.Model.PlaceGroup;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;

public class HomeListAdapter extends ArrayAdapter<String> {
    ArrayList<PlaceGroup> list;
    Context mContext;
    private int actived;

    public HomeListAdapter(@NonNull Context context, int resource, ArrayList<PlaceGroup> list , int actived) {
        super(context, resource );
        this.list = list;
        this.actived = actived;
        mContext = context;
    }

    /**
     * Changes only which row gets the tick; the caller must refresh the list view for rows already
     * shown to change.
     */
    public void setActivedItem(int actived) {
        this.actived = actived;
    }

    @Override
    public int getCount() {

        // One extra row is added for the settings entry; with three homes there are four rows, and
        // position 3 is the settings row.
        return list == null ? 1: list.size() + 1;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflator = LayoutInflater.from(getContext());
            convertView = inflator.inflate(R.layout.bubble_homelist_listitem_cell, parent, false);

        }
        // The holder is built fresh on each call and never stored as a tag, so both views are
        // looked up on every bind.
        HomeListAdapter.ViewHolder holder = new HomeListAdapter.ViewHolder();
        holder.mode_text = ( TextView )convertView.findViewById(R.id.home_list_item_text );
        holder.tick_image = ( ImageView )convertView.findViewById(R.id.home_list_item_tick );
        if (position == list.size()){
            holder.mode_text.setText(R.string.homelist_homeSetting );
            holder.tick_image.setVisibility(View.INVISIBLE);
            holder.mode_text.setTextColor(ContextCompat.getColor(mContext, R.color.accent));
        }else {
            holder.mode_text.setText( list.get(position).getName() );
            holder.mode_text.setTextColor(ContextCompat.getColor(mContext, R.color.darkerGrey));
            // The tick follows the index passed as actived, so that index must match the home's
            // position in list.
            if (position == actived)
                holder.tick_image.setVisibility(View.VISIBLE);
            else
                holder.tick_image.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView mode_text;
        ImageView drag , tick_image;
    }
}
