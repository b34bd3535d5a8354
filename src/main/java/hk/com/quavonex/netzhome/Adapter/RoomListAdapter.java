/*
 * A RecyclerView adapter that shows rooms as fixed-height grid cells and runs in one of three
 * modes set by its two flags. In normal mode a tap opens RoomDetailActivity for that room; in edit
 * mode a drag handle appears, and pressing it asks the host to start a drag that ends in
 * onItemMove reordering the list; in delete mode a tap toggles a tick and getSelectedRooms
 * collects the ticked ids. setEdit and setDelete each clear the other flag, and normalMode clears
 * both.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import hk.com.quavonex.netzhome.Activity.RoomDetailActivity;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.PlaceGroupRoom;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;
import java.util.Collections;

public class RoomListAdapter extends RecyclerView.Adapter<RoomListAdapter.ViewHolder>
        implements SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {

    /**
     * Overwritten on every bind, so it holds whichever room was bound last, not the room of any
     * particular row.
     */
    PlaceGroupRoom room = null;
    private ArrayList<PlaceGroupRoom> Rooms;
    private Context mContext;
    private OnStartDragListener mDragStartListener;
    /**
     * At most one of these two flags is set by setEdit, setDelete and normalMode; onBindViewHolder
     * and the click handler read them to pick the mode.
     */
    private boolean isEditing;
    private boolean isDeleting;

    public RoomListAdapter(Context mContext, ArrayList<PlaceGroupRoom> rooms,
                           OnStartDragListener dragListener) {
        super();
        // Without stable ids, RecyclerView tracks rows only by position through the notify calls
        // below.
        setHasStableIds(false);
        Rooms = new ArrayList<>();
        // The adapter keeps the caller's list object, so removals and reorders here change that
        // same list, and getRooms returns it.
        Rooms = rooms;
        this.mContext = mContext;
        mDragStartListener = dragListener;
    }

    @Override
    public void onItemDismiss(final int position) {
        // The position must be valid; the removal happens before the notify so the change matches
        // the data.
        Rooms.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps shift the rows in between by one and keep their order; moving 1 to 3
        // swaps (1,2) then (2,3), so the old item 1 lands at 3 and items 2 and 3 move up.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(Rooms, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(Rooms, i, i - 1);
            }
        }
        Log.v("toPosition", toPosition + "");

        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of failing.
        if (Rooms == null) {
            return 0;
        }
        {
            return Rooms.size();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_listitem_grid, parent,
                false);

        // The height comes from the whole screen, not the parent, so it is 14% of the display
        // height; a 2000-pixel-tall screen gives 280-pixel rows.
        int rowHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.14F);
        v.getLayoutParams().height = rowHeight;

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        try {

            room = Rooms.get(position);
            viewHolder.Title.setText(room.getName());

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps do nothing in edit mode, where the row is moved only through its
                    // handle.
                    if (isEditing)
                        return;
                    // The position is read when the click happens, not when the row was bound,
                    // because drags and removals can shift it; NO_POSITION means the row no longer
                    // maps to data.
                    int pos = viewHolder.getLayoutPosition();
                    if (pos == RecyclerView.NO_POSITION)
                        return;
                    if (isDeleting) {
                        Log.v("click", pos + "");
                        PlaceGroupRoom room = Rooms.get(pos);
                        // Only the flag changes here; the full refresh redraws the tick.
                        room.setSelected(!Rooms.get(pos).isSelected);
                        notifyDataSetChanged();
                    } else {
                        Log.v("click", pos + "");
                        Intent intent = new Intent(mContext, RoomDetailActivity.class);
                        // The detail screen receives the room id under the "roomId" extra.
                        intent.putExtra("roomId", Rooms.get(pos).getId());
                        mContext.startActivity(intent);
                    }
                }
            });

            if (isEditing) {
                viewHolder.drag.setVisibility(View.VISIBLE);
            } else {
                viewHolder.drag.setVisibility(View.GONE);
            }

            if (isDeleting) {
                viewHolder.tick.setVisibility(View.VISIBLE);
                if (Rooms.get(position).isSelected) {
                    viewHolder.tick.setImageResource(R.drawable.select_tick);
                } else {
                    viewHolder.tick.setImageResource(R.drawable.select_blank);
                }
            } else {
                viewHolder.tick.setVisibility(View.GONE);
            }

            // The drag starts as soon as the handle is pressed. Returning false leaves the event
            // unconsumed.
            viewHolder.drag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(viewHolder);
                    }

                    return false;
                }
            });
            // When the type is null, the thumbnail is left as it was.
            if (room.getType() != null) {
                // Any type code outside "1" to "15" keeps this default icon.
                int iconId = R.drawable.room_babyroom;
                switch (room.getType()) {
                    case "1":
                        iconId = R.drawable.room_basement;
                        break;
                    case "2":
                        iconId = R.drawable.room_bathroom;
                        break;
                    case "3":
                        iconId = R.drawable.room_bedroom;
                        break;
                    case "4":
                        iconId = R.drawable.room_bedroom2;
                        break;
                    case "5":
                        iconId = R.drawable.room_entrance;
                        break;
                    case "6":
                        iconId = R.drawable.room_garage;
                        break;
                    case "7":
                        iconId = R.drawable.room_garden;
                        break;
                    case "8":
                        iconId = R.drawable.room_gate;
                        break;
                    case "9":
                        iconId = R.drawable.room_kitchen;
                        break;
                    case "10":
                        iconId = R.drawable.room_laundry;
                        break;
                    case "11":
                        iconId = R.drawable.room_livingroom;
                        break;
                    case "12":
                        iconId = R.drawable.room_office;
                        break;
                    case "13":
                        iconId = R.drawable.room_toilet;
                        break;
                    case "14":
                        iconId = R.drawable.room_toilet_tab;
                        break;
                    case "15":
                        iconId = R.drawable.room_tv_corner;
                        break;
                }
                // The icon picked above is shown through Glide's placeholder, fitted inside the
                // thumbnail.
                Glide.with(mContext).load("").fitCenter().placeholder(iconId).into(viewHolder.Thumbnail);
            }

        } catch (Exception e) {
            // Any exception during binding is only printed, so the row can be left partly bound.
            e.printStackTrace();
        }
    }

    public void refresh() {
        // While editing, outside refreshes are skipped so rows are not rebound during a reorder.
        if (isEditing) {
            return;
        }
        notifyDataSetChanged();
    }

    /**
     * Entering or leaving edit mode always turns delete mode off, and rebinding every row shows or
     * hides the handles.
     */
    public void setEdit(boolean isEdit) {
        isEditing = isEdit;
        isDeleting = false;
        notifyDataSetChanged();
    }

    /**
     * Entering or leaving delete mode always turns edit mode off. Selection flags already set on
     * the rooms are kept.
     */
    public void setDelete(boolean isDelete) {
        isDeleting = isDelete;
        isEditing = false;
        notifyDataSetChanged();
    }

    public void normalMode() {
        if (isEditing || isDeleting) {
            // The shared manager is told to clear its flags only when leaving edit or delete mode,
            // not when already in normal mode.
            DeviceManager.getSharedManager().clearAllSharedFlag();
        }
        isEditing = false;
        isDeleting = false;
        notifyDataSetChanged();
    }

    public ArrayList<PlaceGroupRoom> getRooms() {
        return Rooms;
    }

    /**
     * Returns the ids of the selected rooms in their current list order; with no selection the
     * list is empty.
     */
    public ArrayList<String> getSelectedRooms() {
        ArrayList<String> ids = new ArrayList<>();
        for (PlaceGroupRoom room : Rooms) {
            if (room.isSelected) {
                ids.add(room.getId());
            }
        }
        return ids;
    }


    /**
     * Called by the drag handle's touch listener with the holder whose handle was pressed.
     */
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Lets a row change its look when a drag starts on it and again when the drag ends.
     */
    public interface ItemTouchHelperViewHolder {
        void onItemSelected();

        void onItemClear();
    }

    /**
     * Finds and keeps the four child views once, so binding only updates their content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        private ImageView Thumbnail, drag, tick;
        private TextView Title;

        public ViewHolder(View view) {

            super(view);

            Thumbnail = (ImageView) view.findViewById(R.id.room_lisitem_thumbnail);
            drag = (ImageView) view.findViewById(R.id.room_listitem_drag);
            Title = (TextView) view.findViewById(R.id.room_lisitem_title);
            tick = (ImageView) view.findViewById(R.id.room_listitem_tick);
            // New rows start in normal-mode form: thumbnail and title visible, handle and tick
            // hidden until a bind shows them.
            Thumbnail.setVisibility(View.VISIBLE);
            Title.setVisibility(View.VISIBLE);
            drag.setVisibility(View.GONE);
            tick.setVisibility(View.GONE);
        }

        // When an item is selected. we set its color to light gray
        @Override
        public void onItemSelected() {
            // change the color of the item to light gray
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        // When an item has been cleared. we set its color to transparent
        @Override
        public void onItemClear() {
            // reset the color of the item to transparent
            itemView.setBackgroundColor(0);
        }
    }
}
