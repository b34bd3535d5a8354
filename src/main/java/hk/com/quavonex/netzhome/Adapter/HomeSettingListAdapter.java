/*
 * Backs a RecyclerView of homes followed by one last row that adds a new home. Each PlaceGroup row
 * can be swiped to show a delete button, tapped to edit, or dragged into a new order.
 * setIsDragging switches every row between tap mode, which shows an arrow, and reorder mode, which
 * shows a drag handle; taps are ignored while dragging. A touch on a drag handle asks the
 * OnStartDragListener to begin a drag, after which onItemMove reorders the shared list in place.
 * Stable ids come from each home's id, so rows keep their identity while moving.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.content.Intent;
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

import hk.com.quavonex.netzhome.Activity.AddHomeActivity;
import hk.com.quavonex.netzhome.Model.PlaceGroup;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.Untils.OnSingleClickListener;
import hk.com.quavonex.netzhome.utils.DeleteDialog;
import hk.com.swipeLayout.SwipeLayout;

import java.util.ArrayList;
import java.util.Collections;

public class HomeSettingListAdapter extends RecyclerView.Adapter<HomeSettingListAdapter.ViewHolder>implements SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {
    ArrayList<PlaceGroup> list;
    Context mContext;
    private OnStartDragListener mDragStartListener;
    /**
     * Every row's click listener reads this field when clicked, not when bound.
     */
    boolean isDragging = false;

    /**
     * Rebinds all rows so the arrows and drag handles swap for the new mode.
     */
    public void setIsDragging(boolean isDragging) {
        this.isDragging = isDragging;
        notifyDataSetChanged();
    }

    public HomeSettingListAdapter(Context context, ArrayList<PlaceGroup> list , OnStartDragListener dragStartListener){
        // Stable ids must be set before the adapter is attached; getItemId supplies them.
        setHasStableIds(true);
        this.mDragStartListener = dragStartListener;
        this.list = list;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        // The extra row is the add-home row; with two homes, position 2 is that row.
        return list == null ? 1: list.size() + 1;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position ) {
        // The add row shows only the add icon, opens AddHomeActivity with isEdit false, and cannot
        // be swiped.
        if (position == list.size()){
            holder.addBtn.setVisibility(View.VISIBLE);
            if (holder.arrow != null)
                holder.arrow.setVisibility(View.GONE);
            if (holder.drag_handle != null)
                holder.drag_handle.setVisibility(View.GONE);
            holder.home_name.setVisibility(View.GONE);
            holder.linearLayout.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (!isDragging) {
                        Intent intent = new Intent(mContext, AddHomeActivity.class);
                        intent.putExtra("isEdit", false);
                        mContext.startActivity(intent);
                    }
                }
            });
            holder.swipeLayout.setSwipeEnabled(false);
        }else{
            holder.swipeLayout.setSwipeEnabled(true);
            holder.addBtn.setVisibility(View.GONE);
            if (holder.arrow != null)
                holder.arrow.setVisibility(isDragging ? View.GONE: View.VISIBLE);
            if (holder.drag_handle != null)
                holder.drag_handle.setVisibility(isDragging ? View.VISIBLE : View.GONE);
            holder.home_name.setVisibility(View.VISIBLE);
            holder.home_name.setText( list.get(position).getName() );

            // Opens AddHomeActivity in edit mode for this home, passing its id as groupID.
            holder.linearLayout.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (!isDragging) {
                        Intent intent = new Intent(mContext, AddHomeActivity.class);
                        intent.putExtra("isEdit", true);
                        intent.putExtra("groupID", list.get(position).getId());
                        mContext.startActivity(intent);
                    }
                }
            });

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's current position at click time rather than the bound one,
                    // so after a drag the dialog names the home now shown. It stops on NO_POSITION
                    // and on the add row.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION || pos >= list.size()) return;
                    final PlaceGroup group = list.get(pos);
                    DeleteDialog deleteDialog = new DeleteDialog(mContext ,group.getId() , group.getName()
                            , DeleteDialog.DELETE_TYPE.PlaceGroup, new DeleteDialog.DialogInterface(){

                        @Override
                        public void onDelete() {
                            // Removes the exact group object captured before the dialog opened, so
                            // the right home goes even if positions changed meanwhile.
                            list.remove(group);
                            notifyDataSetChanged();
                        }
                    });
                    deleteDialog.show();
                }
            });

            holder.drag_handle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.v("onStartDrag", "onTouch");
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        Log.v("onStartDrag", "onStartDrag");
                        mDragStartListener.onStartDrag(holder);
                    }
                    // Returning false leaves the touch unconsumed, so the row still receives the
                    // event.
                    return false;
                }
            });
        }
    }

    @Override
    public HomeSettingListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType ) {
        //填充Layout
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.bubble_homesetting_listitem_cell, parent,false);
        return new HomeSettingListAdapter.ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder{
        TextView home_name;
        ImageView addBtn, arrow,drag_handle;
        LinearLayout linearLayout;
        SwipeLayout swipeLayout;
        ImageView delete;
        public ViewHolder(View itemView) {
            super(itemView);
            home_name = (TextView) itemView.findViewById(R.id.homeSetting_listitem_home_name);
            addBtn = (ImageView) itemView.findViewById(R.id.homeSetting_listitem_add );
            arrow = (ImageView)itemView.findViewById(R.id.home_setting_arrow);
            linearLayout = (LinearLayout)itemView.findViewById(R.id.homeSetting_listitem_itemView);
            drag_handle = (ImageView)itemView.findViewById(R.id.drag_handle);
            delete = (ImageView)itemView.findViewById(R.id.home_setting_listitem_delete);
            swipeLayout=  (SwipeLayout) itemView.findViewById(R.id.home_setting_listitem_swipe_layout);
        }


        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {
        }
    }

    /**
     * Removes the home at position and animates only that row out.
     */
    @Override
    public void onItemDismiss(int position) {
        list.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Moves into the add row's position are refused, so the add row always stays last.
        if (toPosition < list.size()) {
            // Swapping neighbours one step at a time shifts the rows in between. Moving from 0 to
            // 2 swaps 0 with 1, then 1 with 2, so the item from 0 ends at 2 and the other two move
            // up by one.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(list, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(list, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition,toPosition);
            return true;
        }
        return false;
    }

    @Override
    public long getItemId(int position) {
        // The id is the last eight characters of the home id read as hexadecimal, so an id ending
        // in "00ff00aa" gives 16711850. The id must have at least eight characters, all hex
        // digits, or this throws. The add row gets id 0.
        if (position < list.size()) {
            String id = list.get(position).getId();
            String sub = id.substring(id.length() - 8);
            return Long.parseLong(sub, 16);
        } else {
            return 0;
        }
    }

    /**
     * Called with a row's holder when that row's drag handle is pressed down.
     */
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Hooks a holder implements for when its row is picked up and released; this adapter's holder
     * leaves both empty.
     */
    public interface ItemTouchHelperViewHolder {
        void onItemSelected();
        void onItemClear();
    }
}
