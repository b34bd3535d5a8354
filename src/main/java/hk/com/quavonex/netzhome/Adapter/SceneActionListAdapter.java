/*
 * Feeds a RecyclerView with a scene's actions plus one trailing row that opens
 * ChooseDeviceActivity to add an action. Each action row shows the device title and icon, and
 * optionally local-alert text, a power icon, a sensor-mode icon and a color swatch, each chosen by
 * which SceneAction fields are non-null. Tapping a row opens SceneActionActivity with that
 * action's data. A swipe exposes a delete button that confirms through DeleteDialog, and pressing
 * the drag handle asks the OnStartDragListener to begin a drag. While setIsDragging(true) is in
 * force, taps are ignored, rows show the handle instead of the arrow, and onItemMove reorders the
 * list in place.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import hk.com.quavonex.netzhome.Activity.ChooseDeviceActivity;
import hk.com.quavonex.netzhome.Activity.SceneActionActivity;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.Model.SceneAction;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.Untils.OnSingleClickListener;
import hk.com.quavonex.netzhome.utils.CircleTransform;
import hk.com.quavonex.netzhome.utils.DeleteDialog;
import hk.com.swipeLayout.SwipeLayout;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Positions 0 to list.size()-1 map to list entries and position list.size() is the add row; the
 * list passed to the constructor is stored and modified directly, so removals and moves made here
 * change the caller's list.
 */
public class SceneActionListAdapter extends RecyclerView.Adapter<SceneActionListAdapter.ViewHolder> implements SimpleItemTouchHelperCallback.ItemTouchHelperAdapter{

    /**
     * Called from the drag handle's touch listener on ACTION_DOWN with the holder of the touched
     * row.
     */
    private OnStartDragListener mDragStartListener;
    ArrayList<SceneAction> list;
    public SceneActionListAdapter(Context context, ArrayList<SceneAction> list, OnStartDragListener dragListener) {
        // Stable ids come from getItemId, so each action id needs distinct last 8 hex characters
        // for rows to be told apart.
        setHasStableIds(true);
        mDragStartListener = dragListener;
        this.list=list;
        this.mContext = context;
    }
    Context mContext;
    /**
     * Passed as the "scene_id" extra when the add row is tapped; it stays null until setSceneId is
     * called.
     */
    String sceneId;
    /**
     * When true, row taps open nothing and the drag handle is shown in place of the arrow.
     */
    boolean isDragging = false;

    public void setSceneId (String sceneId) {
        this.sceneId = sceneId;
    }

    @Override
    public SceneActionListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scene_action_listitem, parent, false);
        return new SceneActionListAdapter.ViewHolder(itemView);
    }
    public void setIsDragging(boolean isDragging) {
        this.isDragging=isDragging;
        // Rebinding every row flips arrow and handle visibility on all rows together.
        notifyDataSetChanged();
    }
    @Override
    public long getItemId(int position) {
        // The id is the last 8 characters of the action id read as hex, e.g. "...0000001A" gives
        // 26; the add row, at position list.size(), gets 0.
        if (position < list.size()){
            String actionId = list.get(position).getActionId();
            long id = Long.parseLong(actionId.substring(actionId.length() - 8), 16);
            return id;
        } else
            return 0;

    }
    /**
     * Pixel width and height Glide scales a device photo to before cropping it to a circle.
     */
    int imageSize = 150;
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The add row: only the plus icon and the "add action" label are shown.
        if (position == list.size()) {
            holder.icon.setVisibility(View.VISIBLE);
            // Clearing first stops an image load still pending from this holder's earlier use from
            // replacing the plus icon.
            Glide.clear(holder.icon);
            holder.icon.setImageResource(R.drawable.add_circle_stroke);
            holder.description.setVisibility(View.INVISIBLE);
            holder.powerImage.setVisibility(View.GONE);
            holder.mode.setVisibility(View.GONE);
           if (holder.arrow!=null) holder.arrow.setVisibility(View.GONE);
            if (holder.drag_handle!=null) holder.drag_handle.setVisibility(View.GONE);
            holder.scene_action_name.setVisibility(View.VISIBLE);
            holder.linearLayout.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (!isDragging) {
                       Intent intent = new Intent(mContext, ChooseDeviceActivity.class);
                        intent.putExtra("scene_id",sceneId);
                        mContext.startActivity(intent);
                        Log.v("sceneActionList", position + "");
                    }
                }
            });
            // Swipe is off so the add row never exposes the delete button.
            holder.swipeLayout.setSwipeEnabled(false);
            holder.scene_action_name.setText(R.string.scene_setting_add_action);
            holder.color.setVisibility(View.GONE);

        } else {
            // Holders are recycled between the add row and action rows, so every view hidden or
            // disabled above is set again here.
            holder.swipeLayout.setSwipeEnabled(true);
            holder.icon.setVisibility(View.VISIBLE);
            if (holder.arrow!=null) holder.arrow.setVisibility(isDragging?View.GONE:View.VISIBLE);
           if (holder.drag_handle!=null) holder.drag_handle.setVisibility(isDragging?View.VISIBLE:View.GONE);
            holder.scene_action_name.setVisibility(View.VISIBLE);
            holder.scene_action_name.setText(list.get(position).getNexusDevice().title);
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDragging) {
                        Intent intent = new Intent(mContext, SceneActionActivity.class);
                        intent.putExtra("action_id",list.get(position).getActionId());
                        intent.putExtra("actions",list.get(position).getActions());

                        intent.putExtra("scene_id",list.get(position).getSceneId());
                        intent.putExtra("device_id",list.get(position).getNexusDevice().id);
                        intent.putExtra("device_name",list.get(position).getNexusDevice().title);
                        intent.putExtra("user_device_id",list.get(position).getNexusDevice().user_device_id);
                        intent.putExtra("device_name",list.get(position).getNexusDevice().title);

                        Log.v("actions",list.get(position).getActions());

                        mContext.startActivity(intent);
                    }
                }
            });
            // The description is shown only when a local-alert value exists; "01" picks the "on"
            // text, any other value the "off" text.
            if (list.get(position).getLocalAlertString()!=null) {
                holder.description.setVisibility(View.VISIBLE);
                if (list.get(position).getLocalAlertString()!=null && list.get(position).getNexusDevice()!=null) {
                    int text_id = R.string.scene_action_local_alert_on;
                    // Sockets and lights use the local_alert strings, while sensors and all other
                    // types use the set_local_alert strings.
                    switch (list.get(position).getNexusDevice().deviceType) {
                        case DeviceSocket:
                            holder.description.setText(list.get(position).getLocalAlertString().equals("01") ? text_id: R.string.scene_action_local_alert_off);
                            break;
                        case DeviceLight:
                            holder.description.setText(list.get(position).getLocalAlertString().equals("01") ? text_id : R.string.scene_action_local_alert_off);
                            break;
                        case DeviceSensor:
                            holder.description.setText(list.get(position).getLocalAlertString().equals("01") ? R.string.scene_action_set_local_alert_on :R.string.scene_action_set_local_alert_off);
                            break;
                        default:
                            holder.description.setText(list.get(position).getLocalAlertString().equals("01") ? R.string.scene_action_set_local_alert_on :R.string.scene_action_set_local_alert_off);
                            break;
                    }
                }
                else {
                    holder.description.setText("");
                    holder.description.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.description.setText(null);
                holder.description.setVisibility(View.INVISIBLE);
            }
            // "01" shows the power-on icon and any other non-null value shows power-off; null
            // hides the icon.
            if (list.get(position).getPowerString() != null){
                holder.powerImage.setVisibility(View.VISIBLE);
                holder.powerImage.setImageResource(list.get(position).getPowerString().equals("01") ? R.drawable.power_on : R.drawable.power_off);

            } else {
                holder.powerImage.setVisibility(View.GONE);
            }
            if (list.get(position).getSensorModeString()!= null) {
                holder.mode.setVisibility(View.VISIBLE);

                // Unknown mode strings fall back to the alert icon.
                switch (list.get(position).getSensorModeString()) {
                    case "ALERT" :
                        holder.mode.setImageResource(R.drawable.alert);
                        break;
                    case "SAFE" :
                        holder.mode.setImageResource(R.drawable.chime);
                        break;
                    case "SILENT" :
                        holder.mode.setImageResource(R.drawable.silent);
                        break;
                    case "OFF":
                        holder.mode.setImageResource(R.drawable.off);
                        break;
                    default:
                        holder.mode.setImageResource(R.drawable.alert);
                        break;
                }
            } else {
                holder.mode.setVisibility(View.GONE);
            }

            // The swatch source is chosen in order: colorString, then colorRGBString, then
            // colorWhite; with none, the swatch is hidden.
            if (list.get(position).getColorString() != null) {
                holder.color.setVisibility(View.VISIBLE);
                holder.color.setImageResource(R.drawable.circle_with_border);
                // The hex color comes from parseColorString and is applied over the circle
                // drawable as a DST_ATOP color filter.
                holder.color.setColorFilter(Color.parseColor(parseColorString(list.get(position).getColorString())),android.graphics.PorterDuff.Mode.DST_ATOP);
                Log.v("parseColor",list.get(position).getColorString());
                Log.v("parseColor",parseColorString(list.get(position).getColorString()));
            } else if (list.get(position).getColorRGBString()!=null){
                holder.color.setVisibility(View.VISIBLE);
                holder.color.setImageResource(R.drawable.circle_with_border);
                // Hex text is read as an RGB int and 0xFF000000 forces full alpha, e.g. "FF8000"
                // gives 0xFFFF8000.
                int color = (int)Long.parseLong(list.get(position).getColorRGBString(),16);
                holder.color.setColorFilter(0xFF000000 | color,android.graphics.PorterDuff.Mode.DST_ATOP);
            } else if (list.get(position).getColorWhite()!=null) {
                holder.color.setVisibility(View.VISIBLE);
                holder.color.setImageResource(R.drawable.circle_with_border);
                int color = Common.getKelvinDisplayColor(list.get(position).getColorWhite());
                // A pure-white result is drawn as 0xFEF5E7 instead.
                color = (color == 0xFFFFFF) ? 0xFFFEF5E7 : color;
                holder.color.setColorFilter(0xFF000000 | color,android.graphics.PorterDuff.Mode.DST_ATOP);
            } else {
                holder.color.setVisibility(View.GONE);
                // Clearing the filter keeps a recycled holder from carrying an old tint.
                holder.color.setColorFilter(null);
            }

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteDialog deleteDialog = new DeleteDialog(mContext, list.get(position).getActionId(), "", DeleteDialog.DELETE_TYPE.SceneAction, new DeleteDialog.DialogInterface() {
                        @Override
                        public void onDelete() {
                            // Removes the entry at the position captured when this row was bound,
                            // then rebinds all rows because every later position shifts down by
                            // one.
                            list.remove(position);
                            notifyDataSetChanged();
                        }
                    });
                    // DeleteDialog also receives the action's scene id before it is shown.
                    deleteDialog.setSceneId(list.get(position).getSceneId());
                    deleteDialog.show();

                }
            });

            holder.drag_handle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.v("onStartDrag","onTouch");

                    if (MotionEventCompat.getActionMasked(event) ==
                            MotionEvent.ACTION_DOWN) {
                        Log.v("onStartDrag","onStartDrag");

                        mDragStartListener.onStartDrag(holder);

                    }
                    // Returning false leaves the touch unconsumed, so other handling of the event
                    // still runs.
                    return false;
                }
            });
            // Devices with a realPath get that image loaded and cropped to a circle; the rest get
            // their thumbnail resource.
            if (list.get(position).getNexusDevice().realPath != null) {
                Glide.with(mContext).load(list.get(position).getNexusDevice().realPath).asBitmap().override(imageSize, imageSize).transform(new CircleTransform(mContext)).into(holder.icon);
            } else {
                setImageGrid(holder.icon,list.get(position).getNexusDevice());
            }
        }
    }



    /**
     * Loads the device's thumbnail resource through Glide with the same circle crop as photos.
     */
    private void setImageGrid (ImageView imageView, NexusDevice device) {
        Glide.with(mContext).load(device.getThumbnailResId()).transform(new CircleTransform(mContext)).into(imageView);
    }

    /**
     * Expects 22 characters: skips the first 2, reads three 4-digit hex fields as red, green and
     * blue, and scales each by 255/22222 with integer division. For example, a red field of "1000"
     * is 4096, and 4096*255/22222 = 47, written as "2F". Any other length, or all three channels
     * scaling to 0, gives "#FFFFFF".
     */
    private String parseColorString (String colorString) {
        if (colorString.length() == 22) {
            String color = colorString.substring(2, 22);
            String r = color.substring(0,4);
            String g = color.substring(4,8);
            String b = color.substring(8,12);

            int rInt =Integer. parseInt(r, 16) * 255 / 22222;
            int gInt =Integer. parseInt(g, 16) * 255 / 22222;
            int bInt =Integer. parseInt(b, 16) * 255 / 22222;

            String returnColor = "";

            if (rInt == 0 && gInt == 0 && bInt == 0) {
                returnColor = "#FFFFFF";
            } else  {
                returnColor = "#"+ String.format("%02X", rInt) + String.format("%02X", gInt) + String.format("%02X", bInt);
            }
            return returnColor;

        } else
            return "#FFFFFF";


    }

    @Override
    public int getItemCount() {
        // One row more than the list holds, for the add row; a null list still shows that row.
        if (list==null)
            return 1;
        else
            return list.size()+1;
    }



    @Override
    public void onItemDismiss(int position) {
        list.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Moves are accepted only to positions before the add row. Adjacent swaps carry the item step
     * by step, e.g. moving from 0 to 2 in [A,B,C] gives [B,A,C] then [B,C,A]. Returning true tells
     * the caller the move happened.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

            if (toPosition < list.size()) {
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(list, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(list, i, i - 1);
                    }
                }
                notifyItemMoved(fromPosition, toPosition);
                return true;
            }
        return false;

    }

    /**
     * Looks up each row's views once per inflated layout; arrow and drag_handle are null-checked
     * during binding because findViewById returns null when the layout lacks the id.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder{

        TextView scene_action_name;
        ImageView arrow,color,delete,icon;
        LinearLayout linearLayout;
        ImageView drag_handle;
        SwipeLayout swipeLayout;
        TextView description;
        ImageView powerImage;
        ImageView mode;
        public ViewHolder(View itemView) {
            super(itemView);
            scene_action_name = (TextView) itemView.findViewById(R.id.scene_action_listitem_name);
            arrow= (ImageView) itemView.findViewById(R.id.scene_action_arrow);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.scene_action_listitem_itemView);
            drag_handle = (ImageView) itemView.findViewById(R.id.drag_handle);
            delete = (ImageView) itemView.findViewById(R.id.scene_action_listitem_delete);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.scene_action_listitem_swipe_layout);
            icon = (ImageView) itemView.findViewById(R.id.scene_action_imageView);
            description = (TextView) itemView.findViewById(R.id.scene_action_description);

            powerImage = (ImageView) itemView.findViewById(R.id.scene_action_power);

            mode = (ImageView) itemView.findViewById(R.id.scene_action_mode);
            color= (ImageView) itemView.findViewById(R.id.scene_action_color);
        }

        /**
         * Left empty, so a row's look does not change when a drag or swipe starts or ends.
         */
        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }
    }

    /**
     * Implemented by ViewHolder above.
     */
    public interface ItemTouchHelperViewHolder {

        /**
         * Called when an item starts being moved or swiped.
         */
        void onItemSelected();


        /**
         * Called when the move or swipe of an item has completed.
         */
        void onItemClear();
    }
    public interface OnStartDragListener {

        /**
         * Called when a view is requesting a start of a drag.
         *
         * @param viewHolder The holder of the view to drag.
         */
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }
}
