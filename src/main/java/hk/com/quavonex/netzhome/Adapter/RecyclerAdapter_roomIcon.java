/*
 * Shows a fixed grid of room names, one cell per string resource in rooms, each with the icon that
 * PlaceGroupRoom.getRoomIcon returns for the same index, so the two must stay in the same order.
 * Each cell's height is 14% of the screen height. Tapping a cell passes its index to setIcon on a
 * hosting AddRoomActivity or RoomDetailActivity. It then pops the back stack down to and including
 * the entry named after BubbleSelectIconFragment. Moves through the touch-helper hook are
 * declined.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import hk.com.quavonex.netzhome.Activity.AddRoomActivity;
import hk.com.quavonex.netzhome.Activity.RoomDetailActivity;
import hk.com.quavonex.netzhome.Fragment.BubbleSelectIconFragment;
import hk.com.quavonex.netzhome.Model.PlaceGroupRoom;
import hk.com.quavonex.netzhome.R;

public class RecyclerAdapter_roomIcon extends RecyclerView.Adapter<RecyclerAdapter_roomIcon.ViewHolder> implements SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {

    private static int imageHeight;
    private static int imageWidth;
    private Context mContext;
    /**
     * Titles in display order; the array's length is the item count, and each index is also the
     * value passed to setIcon.
     */
    private int[] rooms = {R.string.room_babyRoom,
            R.string.room_basement,
            R.string.room_bathroom,
            R.string.room_bedroom,
            R.string.room_bedroom2,
            R.string.room_entrance,
            R.string.room_garage,
            R.string.room_garden,
            R.string.room_Gate,
            R.string.room_kitchen,
            R.string.room_laundry,
            R.string.room_living_room,
            R.string.room_Office,
            R.string.room_toilet_kitchen,
            R.string.room_toilet,
            R.string.room_tv_corner};

    public interface OnStartDragListener {

        /**
         * Called when a view is requesting a start of a drag.
         *
         * @param viewHolder The holder of the view to drag.
         */
        void onStartDrag(RecyclerView.ViewHolder viewHolder);

    }

    public interface ItemTouchHelperViewHolder {
        void onItemClear();

        void onItemSelected();
    }

    public RecyclerAdapter_roomIcon(Context context) {


        mContext = context;
    }


    @Override
    public void onItemDismiss(int position) {
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return rooms.length;
    }

    /**
     * Delegates to RecyclerView.Adapter, which returns NO_ID because stable ids are not turned on
     * here.
     */
    @Override
    public long getItemId(int position) {

        return super.getItemId(position);
    }

    @Override
    public RecyclerAdapter_roomIcon.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_icon_listitem_grid, parent, false);

        // Uses the system display metrics, so the height follows the whole screen: a
        // 2000-pixel-high screen gives (int)(2000 × 0.14) = 280-pixel cells.
        int cellHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.14F);
        // Layout params exist here because the view was inflated against parent with attachToRoot
        // false.
        v.getLayoutParams().height = cellHeight;

        ViewHolder vh = new ViewHolder(v);

        return vh;

    }

    @Override
    public void onBindViewHolder(final RecyclerAdapter_roomIcon.ViewHolder holder, final int position) {
        try {

            // An int argument is read as a string resource id.
            holder.Title.setText(rooms[position]);



            // The room icon is shown as the placeholder resource for this index.
            Glide.with(mContext)
                    .load("")
                    .placeholder(PlaceGroupRoom.getRoomIcon(position))
                    .into(holder.Thumbnail);


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The context must be an Activity for the cast below; the pop removes every
                    // entry down to and including the one named
                    // BubbleSelectIconFragment.class.toString(), which is "class " plus the full
                    // class name, so the fragment must be put on the back stack under that exact
                    // string.
                    try {

                        // The two host checks are independent; under any other host no icon is
                        // set, but the back stack is still popped.
                        if (mContext instanceof AddRoomActivity) {

                            ((AddRoomActivity) mContext).setIcon(position);
                        }

                        if(mContext instanceof RoomDetailActivity){
                            ((RoomDetailActivity) mContext).setIcon(position);
                        }

                        ((Activity)mContext).getFragmentManager().popBackStack(BubbleSelectIconFragment.class.toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } catch (NullPointerException npe) {
                        // Only a NullPointerException is caught and printed here.
                        npe.printStackTrace();
                    }

                    Log.v("click", "" + position);
                }
            });







        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * refresh, setEdit and normalMode each just rebind every cell; setEdit ignores its flag.
     */
    public void refresh() {
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {

        return super.getItemViewType(position);
    }

    /**
     * Refuses every move and changes nothing, so the grid order stays fixed.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        return false;
    }

    public void setEdit(boolean isEdit) {
        notifyDataSetChanged();
    }

    public void normalMode() {
        notifyDataSetChanged();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {


        private ImageView Thumbnail;
        private TextView Title;


        public ViewHolder(View itemView) {
            super(itemView);


            Thumbnail = (ImageView) itemView.findViewById(R.id.room_lisitem_thumbnail);
            Title = (TextView) itemView.findViewById(R.id.room_lisitem_title);

                // Both views are made visible on creation, whatever the layout itself sets.
                Thumbnail.setVisibility(View.VISIBLE);
                Title.setVisibility(View.VISIBLE);


        }


        @Override
        public void onItemSelected() {
            // Light grey marks the cell while a touch helper holds it; onItemClear sets 0, which
            // is transparent.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);



        }


    }

}
