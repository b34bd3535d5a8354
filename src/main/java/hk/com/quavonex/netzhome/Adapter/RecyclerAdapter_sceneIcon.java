/*
 * Shows a fixed grid of eight scene-icon names, each cell also showing the icon Scene.getSceneIcon
 * returns for the same index, so the name list and that lookup must keep the same order. Cells are
 * 14% of the full screen height. Tapping a cell passes its index to setIcon on a hosting
 * CreateSceneActivity or SceneDetailActivity. It then pops the back stack down to and including
 * the entry named after BubbleSelectSceneIconFragment. refresh, setEdit and normalMode all just
 * rebind every cell.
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

import hk.com.quavonex.netzhome.Activity.CreateSceneActivity;
import hk.com.quavonex.netzhome.Activity.SceneDetailActivity;
import hk.com.quavonex.netzhome.Fragment.BubbleSelectSceneIconFragment;
import hk.com.quavonex.netzhome.Model.Scene;
import hk.com.quavonex.netzhome.R;

public class RecyclerAdapter_sceneIcon extends RecyclerView.Adapter<RecyclerAdapter_sceneIcon.ViewHolder> {

    private static int imageHeight;
    private static int imageWidth;
    private Context mContext;
    /**
     * Index order here is the icon index handed to setIcon, and the array's length is the item
     * count.
     */
    private int[] rooms = {
            R.string.scene_icon_arrive_home,
            R.string.scene_icon_leave_home,
            R.string.scene_icon_morning,
            R.string.scene_icon_night,
            R.string.scene_icon_movie,
            R.string.scene_icon_romantic,
            R.string.scene_icon_blue,
            R.string.scene_icon_custom};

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

    public RecyclerAdapter_sceneIcon(Context context) {


        mContext = context;
    }



    @Override
    public int getItemCount() {
        return rooms.length;
    }

    @Override
    public long getItemId(int position) {

        // Delegates to RecyclerView.Adapter, which returns NO_ID since stable ids are not turned
        // on.
        return super.getItemId(position);
    }

    @Override
    public RecyclerAdapter_sceneIcon.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_icon_listitem_grid, parent, false);

        // A 1920-pixel-high screen gives (int)(1920 × 0.14) = 268-pixel cells; the layout params
        // exist because the view was inflated against parent.
        int cellHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.14F);
        v.getLayoutParams().height = cellHeight;

        ViewHolder vh = new ViewHolder(v);

        return vh;

    }

    @Override
    public void onBindViewHolder(final RecyclerAdapter_sceneIcon.ViewHolder holder, final int position) {
        try {

            // An int argument is read as a string resource id.
            holder.Title.setText(rooms[position]);



            // The scene icon is shown as the placeholder resource for this index.
            Glide.with(mContext)
                    .load("")
                    .placeholder(Scene.getSceneIcon(position))
                    .into(holder.Thumbnail);


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The context must be an Activity for the cast below; the pop matches the
                    // back-stack name BubbleSelectSceneIconFragment.class.toString(), "class "
                    // plus the full class name, and removes that entry too.
                    try {

                        if (mContext instanceof CreateSceneActivity) {

                            ((CreateSceneActivity) mContext).setIcon(position);
                            Log.v("instanceof" , "CreateSceneActivity");
                        }

                        // Checked separately from the previous host; under any other host no icon
                        // is set, but the back stack is still popped.
                        if(mContext instanceof SceneDetailActivity){
                            ((SceneDetailActivity) mContext).setIcon(position);
                            Log.v("instanceof" , "CreateSceneActivity");
                        }

                        ((Activity)mContext).getFragmentManager().popBackStack(BubbleSelectSceneIconFragment.class.toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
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

    public void refresh() {
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {

        return super.getItemViewType(position);
    }


    /**
     * The flag is ignored; every cell is simply rebound.
     */
    public void setEdit(boolean isEdit) {
        notifyDataSetChanged();
    }

    public void normalMode() {
        notifyDataSetChanged();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder  implements ItemTouchHelperViewHolder {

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
            // Light grey while a touch helper holds the cell; onItemClear sets 0, which is
            // transparent.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);



        }

    }

}
