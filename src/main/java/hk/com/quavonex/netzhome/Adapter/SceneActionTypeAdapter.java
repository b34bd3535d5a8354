/*
 * Lists a fixed set of choices for a scene action, chosen by AdapterType: two power options (on,
 * off) or four sensor modes (alert, chime, silent, off). It keeps one selected index, actived, and
 * shows the tick only on that row. A tap stores the tapped row as the selection, rebinds all rows
 * and then notifies the SceneActionItemSelected listener, which can read the choice through
 * getActived.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hk.com.quavonex.netzhome.Model.PlaceGroup;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;

public class SceneActionTypeAdapter extends RecyclerView.Adapter<SceneActionTypeAdapter.ViewHolder> {
    /**
     * actived is the row index that starts ticked; a value with no matching row leaves every tick
     * hidden.
     */
    public SceneActionTypeAdapter(Context context, int actived, AdapterType adapterType) {
        this.actived = actived;
        this.mContext=context;
        this.adapterType=adapterType;
    }
AdapterType adapterType;
   public enum AdapterType {
        PowerSetting,
        ModeSetting
    }
    ArrayList<PlaceGroup> list;
    Context mContext;
    private int actived;
    /**
     * Optional; when null, taps still change the selection but notify no one.
     */
    SceneActionItemSelected mSceneActionItemSelected;
    @Override
    public SceneActionTypeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        // All rows of one adapter share a layout; the power layout is also the fallback.
        switch (adapterType) {
            case PowerSetting:
                itemView = LayoutInflater.from(mContext)
                        .inflate(R.layout.scene_action_setting_listitem_power, parent, false);
                break;
            case ModeSetting:
                itemView = LayoutInflater.from(mContext)
                        .inflate(R.layout.scene_action_setting_listitem_mode, parent, false);
                break;
            default:
                itemView = LayoutInflater.from(mContext)
                        .inflate(R.layout.scene_action_setting_listitem_power, parent, false);
                break;
        }
       return new SceneActionTypeAdapter.ViewHolder(itemView);
    }

   /**
    * Rebinding every row hides the previous tick and shows the new one.
    */
   public void setActivedItem(int actived) {
        this.actived = actived;
        notifyDataSetChanged();
    }
    public int getActived() {
        return actived;
    }
    @Override
    public void onBindViewHolder(final SceneActionTypeAdapter.ViewHolder holder, final int position) {
        switch (adapterType) {
            case ModeSetting:
                if (holder.mode_image != null && holder.text != null) {
                    // Row order matches the mode icons of the scene action list: 0 alert, 1 chime,
                    // 2 silent, 3 off; any other index falls back to alert.
                    switch (holder.getAdapterPosition()) {
                        case 0:
                            holder.mode_image.setImageResource(R.drawable.alert);
                            holder.text.setText(R.string.scene_action_mode_alert);
                            break;
                        case 1:
                            holder.mode_image.setImageResource(R.drawable.chime);
                            holder.text.setText(R.string.scene_action_mode_chime);
                            break;
                        case 2:
                            holder.mode_image.setImageResource(R.drawable.silent);
                            holder.text.setText(R.string.scene_action_mode_silent);
                            break;
                        case 3:
                            holder.mode_image.setImageResource(R.drawable.off);
                            holder.text.setText(R.string.scene_action_mode_off);
                            break;
                        default:
                            holder.mode_image.setImageResource(R.drawable.alert);
                            holder.text.setText(R.string.scene_action_mode_alert);
                    }
                }
                break;
            case PowerSetting:
                if (holder.text != null) {
                    // Row 0 is power on and row 1 is power off.
                    switch (position) {
                        case 0:
                            holder.text.setText(R.string.scene_action_power_on);
                            break;
                        case 1:
                            holder.text.setText(R.string.scene_action_power_off);
                            break;
                        default:
                            holder.text.setText(R.string.scene_action_power_on);
                    }
                }
                break;
        }
        // The tick is shown only on the row whose bound position equals actived.
        if (holder.tick_image != null)
            if (position == actived) {
                holder.tick_image.setVisibility(View.VISIBLE);
            } else {
                holder.tick_image.setVisibility(View.INVISIBLE);
            }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's position at tap time rather than the one
                // captured when it was bound.
                setActivedItem(holder.getAdapterPosition());
                Log.i("Adapter", "Clicked");
                if (mSceneActionItemSelected!=null) {
                    // Runs after the selection is stored, so getActived already returns the tapped
                    // row's index inside the callback.
                    mSceneActionItemSelected.onSelected();
                    Log.i("Adapter","on selected called");
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        // These counts match the row indices handled in onBindViewHolder.
        switch (adapterType) {
            case PowerSetting:
                return 2;
            case ModeSetting:
                return 4;
            default:
                return 0;
        }

    }
    public void setSceneActionItemSelected(SceneActionItemSelected sceneActionItemSelected) {
        mSceneActionItemSelected = sceneActionItemSelected;
    }
    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView text;
        ImageView tick_image;
        /**
         * drag is never assigned here, so it stays null.
         */
        ImageView drag,mode_image;

        public ViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.scene_action_setting_listitem_text);
            tick_image = (ImageView) itemView.findViewById(R.id.scene_action_setting_listitem_tick);
            mode_image = (ImageView) itemView.findViewById(R.id.scene_action_setting_listitem_image);
        }
    }
}
